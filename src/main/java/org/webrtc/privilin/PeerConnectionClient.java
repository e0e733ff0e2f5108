package org.webrtc.privilin;

import android.content.Context;
import android.media.AudioAttributes;
import android.view.View;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.log.WebrtcLoggableHelp;
import org.webrtc.privilin.audio.HmAudioManager;
import org.webrtc.privilin.beans.GamePlatformType;
import org.webrtc.privilin.camera.HmCameraManager;
import org.webrtc.privilin.util.RtcProtoBufUtil;

/**
 * Owns the peer connection of one session: the factory, the answer to the streamer's offer, ICE,
 * the command data channel, the input channel and the stats timer. All engine calls run on one
 * executor thread; results go to {@link PeerConnectionEvents} with this client as the sender.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    private static final String COMMAND_CHANNEL_LABEL = "command";
    private static final String STATS_CHANNEL_LABEL = "stats";

    /**
     * The single thread that owns peerConnection, factory, isError, localSdp and the channel
     * objects, so they need no locks. After close() shuts it down, execute throws
     * RejectedExecutionException to any caller; only onIceConnectionChange catches it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private final WebrtcLoggableHelp loggableHelp;
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    private final HmInputHelper inputHelper = new HmInputHelper();
    private final HmRtcCommandChannel commandChannel = new HmRtcCommandChannel();

    public HmRtcCommandListener mCommandListener;

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Assigned on the caller's thread before the create task is queued. Submission to the executor
     * makes the new list visible to onAddTrack's task.
     */
    private List<VideoSink> remoteSinks = new ArrayList<>();
    private HmTransDeviceImpl commandDevice;
    private StreamerStatsCollector streamerStats;
    private SessionDescription localSdp;
    private Timer statsTimer;
    private AudioAttributes audioAttributes;
    private GamePlatformType gamePlatform = GamePlatformType.ARM;
    private GamePlatformType realGamePlatform = GamePlatformType.ARM;
    /**
     * Volatile because isICEConnected reads it from any thread, while only executor tasks write
     * it.
     */
    private volatile boolean iceConnected;
    /**
     * Set once by reportError and never cleared. The create, SDP, ICE and stats tasks check it and
     * then do nothing.
     */
    private boolean isError;
    /**
     * Proxy and network choices made before the peer connection exists are kept here and applied
     * when it is created. A null accProxyIp means no proxy; a null cellularConnection means no
     * choice was made.
     */
    private String accProxyIp;
    private int accProxyPort;
    private String accProxyUser;
    private String accProxyPassword;
    private Boolean cellularConnection;

    /**
     * Immutable once built; the constructor stores every argument as given.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final Object dataChannelParameters;
        public final String cid;
        public final View displayView;
        public final int imageRotation;
        public final boolean useDirectSurfaceView;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        Object dataChannelParameters, String cid, View displayView, int imageRotation,
                                        boolean useDirectSurfaceView) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
            this.cid = cid;
            this.displayView = displayView;
            this.imageRotation = imageRotation;
            this.useDirectSurfaceView = useDirectSurfaceView;
        }
    }

    /**
     * Peer connection events. The last argument names the client that raised the event, so a
     * replaced client can be told apart.
     */
    public interface PeerConnectionEvents {
        void onCreatePeerConnectionSuccess(Object rtcInstance);

        void onLocalDescriptionCreated(SessionDescription sdp, Object rtcInstance);

        void onLocalDescriptionSet(SessionDescription sdp, Object rtcInstance);

        void onIceCandidate(IceCandidate candidate, Object rtcInstance);

        void onIceCandidatesRemoved(IceCandidate[] candidates, Object sender);

        void onIceConnected(Object callBackParam);

        void onIceDisconnected(Object callBackParam);

        void onConnected(Object sender);

        void onReConnected(Object sender);

        void onDisconnected(String error, Object sender);

        void onSwitchToRtmpStreaming(Object sender);

        void onAccProxyConnectStateChange(int code, Object sender);

        void onSwitchConnectionCallback(int code, int networkType, Object sender);

        void onCountlyCallback(int code, long value, String message);

        void onX86DataChannelOpen(Object sender);

        void onX86DataChannelClose(Object sender);

        void onX86DataChannelPong(String payload, long recvTime, Object sender);

        void onMessage(byte[] payload, Object rtcInstance);

        void onDcJsonMessage(byte[] payload, Object rtcInstance);

        void onPeerConnectionStatsReady(StatsReport[] reports, StatsReport.Value[][] streamValues, Object currentPC);

        void onPeerConnectionStatsReady(RTCStatsReport report, Object currentPC);

        void onPeerConnectionError(String description, Object currentPC);

        void onSDPError(String description, Object currentPC);

        void onThrowPeerExceptionMsg(String msg, Object currentPC);

        void onRemoteVideoEncodeAdaptation(String codecName, int fps, int width, int height, Object currentPC);

        void requestKeyFrame();
    }

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events, WebrtcLoggableHelp loggableHelp) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.loggableHelp = loggableHelp;
    }

    public void setGamePlatform(GamePlatformType type) {
        gamePlatform = type;
    }

    public void setRealGamePlatform(GamePlatformType type) {
        realGamePlatform = type;
    }

    public void createPeerConnectionFactory(final PeerConnectionFactory.Options options) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PeerConnectionFactory.initialize(appContext);
                    PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder().setOptions(options);
                    // The module is built once here and handed both to HmAudioManager and to the
                    // factory, so both use the same device.
                    if (HmRtcGlobalConfig.rtc_upload_audio_on) {
                        // the audio device as HmAudioManager sets it up: its record source, and the microphone mute of recording
                        JavaAudioDeviceModule.Builder audioBuilder = JavaAudioDeviceModule.builder(appContext);
                        HmAudioManager.getInstance().prepare(null, audioBuilder);
                        JavaAudioDeviceModule audioDevice = audioBuilder.createAudioDeviceModule();
                        HmAudioManager.getInstance().setAdm(audioDevice);
                        builder.setAudioDeviceModule(audioDevice);
                    }
                    // factory stays null if anything above throws; createPeerConnectionInternal
                    // then logs and returns without an event.
                    factory = builder.createPeerConnectionFactory();
                    Logging.d(TAG, "Peer connection factory created.");
                } catch (Exception e) {
                    reportError("createPeerConnectionFactory-->" + e.toString());
                }
            }
        });
    }

    public void createPeerConnection(List<VideoSink> remoteSinks, List<PeerConnection.IceServer> iceServers) {
        createPeerConnection(null, remoteSinks, null, iceServers);
    }

    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks,
                                     final VideoCapturer videoCapturer, final List<PeerConnection.IceServer> iceServers) {
        this.remoteSinks = remoteSinks;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createPeerConnectionInternal(localRender, videoCapturer, iceServers);
                } catch (Exception e) {
                    reportError("Failed to create peer connection: " + e.toString());
                }
            }
        });
    }

    private void createPeerConnectionInternal(VideoSink localRender, VideoCapturer videoCapturer,
                                              List<PeerConnection.IceServer> iceServers) {
        // No success or error event is raised here, so a caller waiting for
        // onCreatePeerConnectionSuccess gets nothing.
        if (factory == null || isError) {
            Logging.e(TAG, "Peerconnection factory is not created");
            return;
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        if (peerConnection == null) {
            reportError("Failed to create peer connection.");
            return;
        }
        // Applies a proxy requested through ConnectAccProxy before the connection existed.
        if (accProxyIp != null) {
            peerConnection.setProxy(accProxyIp, accProxyPort, accProxyUser, accProxyPassword);
        }
        // Likewise a cellular preference; its onSwitchConnectionCallback is raised now.
        if (cellularConnection != null) {
            switchToCellular(cellularConnection);
        }
        // The command channel is bound before the device opens its data channel, so the first open
        // or message finds it bound. commandChannel gets mCommandListener as it is now, so set the
        // listener before createPeerConnection; CommandObserver reads the field on every event.
        commandDevice = new HmTransDeviceImpl();
        commandChannel.init(commandDevice, mCommandListener);
        commandDevice.init(peerConnection, COMMAND_CHANNEL_LABEL, 0, new CommandObserver());

        // The two-list overload passes a null capturer, so it never adds camera video.
        if (HmRtcGlobalConfig.rtc_upload_video_on && videoCapturer != null) {
            HmCameraManager.getInstance().setEglBase(rootEglBase);
            HmCameraManager.getInstance().setPeerConnectFactory(factory);
            HmCameraManager.getInstance().setVideo(videoCapturer, localRender);
            HmCameraManager.getInstance().addPeerConnectTrack(peerConnection);
        }
        if (HmRtcGlobalConfig.rtc_upload_audio_on) {
            HmAudioManager.getInstance().addPeerConnectTrack(peerConnection, new MediaConstraints(), factory);
        }
        Logging.d(TAG, "Peer connection created.");
        // Raised only after the optional camera and microphone tracks are added.
        events.onCreatePeerConnectionSuccess(this);
    }

    public boolean peerconnectionCreated() {
        return peerConnection != null;
    }

    public boolean isICEConnected() {
        return iceConnected;
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || isError) {
                    return;
                }
                // Checked before setRemoteDescription; the native input channel is made only when
                // the offer carries this attribute.
                String inputVersion = getSdpAttribute(sdp.description, HmInputHelper.SDP_ATTRIBUTE_NAME);
                if (inputVersion != null) {
                    inputHelper.setRemoteVersion(null, inputVersion);
                    try {
                        inputHelper.newInputchannel(null);
                    } catch (UnsatisfiedLinkError e) {
                        // The session goes on without it; sendToRemoteInput then returns -1.
                        Logging.w(TAG, "No native input channel: " + e.getMessage());
                    }
                }
                Logging.d(TAG, "Set remote SDP.");
                // onSetSuccess follows, and because localSdp is still null it creates the answer.
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    peerConnection.removeIceCandidates(candidates);
                }
            }
        });
    }

    /**
     * At most one stats timer exists, because the previous one is always cancelled first. When
     * enabling, periodMs must be positive, since Timer.schedule rejects a period of zero or less
     * with IllegalArgumentException. The first tick runs at once.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (!enable) {
            return;
        }
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the timer thread. getStats is handed to the executor so
                // peerConnection is only touched on its owning thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getStats();
                    }
                });
            }
        }, 0, periodMs);
    }

    private void getStats() {
        if (peerConnection == null || isError) {
            return;
        }
        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                // Stays null until the streamer opens its stats data channel.
                StatsReport.Value[][] streamValues = null;
                if (streamerStats != null) {
                    // A single row holding the collector's current values.
                    streamValues = new StatsReport.Value[][]{streamerStats.getStats()};
                }
                events.onPeerConnectionStatsReady(reports, streamValues, PeerConnectionClient.this);
            }
        }, null);
    }

    public boolean sendData(byte[] data) {
        return commandChannel.sendData(data);
    }

    public boolean sendText(String text) {
        return commandChannel.sendText(text);
    }

    public int sendToRemoteInput(int subType, byte[] data) {
        return inputHelper.sendToRemoteInput(executor, subType, data);
    }

    /**
     * Sends the block over the command channel in one piece and reports it to the listener as
     * sent.
     */
    public int x86SendLargeDataBlcok(byte[] data, PrivilinDataChannel.Listener listener) {
        // isValid is checked first so nothing is sent on a dead channel. On failure the listener
        // is not called.
        if (!commandChannel.isValid() || !commandChannel.sendData(data)) {
            return PrivilinDataChannel.Handler.SEND_RET_FAILED;
        }
        if (listener != null) {
            // The whole length is reported at once because the block goes out in one send; the
            // second argument is always 0.
            listener.onSent(data.length, 0);
        }
        return PrivilinDataChannel.Handler.SEND_RET_OK;
    }

    public HmDCDevice createHmDCDevice(String connectionId) {
        // Always null on this connection; callers must handle that.
        Logging.w(TAG, "createHmDCDevice " + connectionId + ": no data-channel device on this connection.");
        return null;
    }

    /**
     * The connection goes through the acceleration proxy from now on (a live one is moved over); its
     * state comes back as onAccProxyConnectStateChange: 1 connected through it, 0 refused or lost.
     */
    public void ConnectAccProxy(final String ip, final int port, final String username, final String password) {
        Logging.i(TAG, "ConnectAccProxy " + ip + ":" + port);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored even when the connection exists, so a connection created later also uses
                // the proxy.
                accProxyIp = ip;
                accProxyPort = port;
                accProxyUser = username;
                accProxyPassword = password;
                if (peerConnection != null) {
                    peerConnection.setProxy(ip, port, username, password);
                }
            }
        });
    }

    public void DisconnectAccProxy() {
        Logging.i(TAG, "DisconnectAccProxy");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the ip is cleared; a null ip is what createPeerConnectionInternal treats as
                // no proxy.
                accProxyIp = null;
                if (peerConnection != null) {
                    peerConnection.setProxy(null, 0, null, null);
                }
            }
        });
    }

    /**
     * The connection prefers the cellular network (or the default one); the switch comes back as
     * onSwitchConnectionCallback with code 0 and the network type, 1 cellular, 0 default.
     */
    public void SwitchToCellularConnection(final boolean cellular) {
        Logging.i(TAG, "SwitchToCellularConnection " + cellular);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored so a connection created later gets the same preference.
                cellularConnection = cellular;
                if (peerConnection != null) {
                    switchToCellular(cellular);
                }
            }
        });
    }

    private void switchToCellular(boolean cellular) {
        peerConnection.setPreferCellular(cellular);
        // Reported right after the preference is set, with code 0 every time; no result from the
        // engine is waited for.
        events.onSwitchConnectionCallback(0, cellular ? 1 : 0, this);
    }

    public AudioAttributes getInUsedAudioAttributes() {
        return audioAttributes;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
    }

    public boolean isRtcUploadVideoChannelAvailable() {
        return HmRtcGlobalConfig.rtc_upload_video_on && peerConnection != null;
    }

    public boolean isRtcUploadAudioChannelAvailable() {
        return HmRtcGlobalConfig.rtc_upload_audio_on && peerConnection != null;
    }

    /**
     * Stats ticks are cancelled first, on the caller's thread, so no later tick queues getStats.
     * The teardown task runs after every task already queued; shutdown lets it finish and rejects
     * later submissions.
     */
    public void close() {
        enableStatsEvents(false, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "Closing peer connection.");
                // Channels built on the connection are released before it is disposed, and the
                // factory that created it goes last.
                inputHelper.deleteInputchannel(null);
                commandChannel.release();
                if (commandDevice != null) {
                    commandDevice.release();
                    commandDevice = null;
                }
                if (streamerStats != null) {
                    streamerStats.release();
                    streamerStats = null;
                }
                if (peerConnection != null) {
                    peerConnection.dispose();
                    peerConnection = null;
                }
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
                // isICEConnected turns false; isError is left as it was.
                iceConnected = false;
            }
        });
        executor.shutdown();
    }

    private void reportError(final String errorMessage) {
        Logging.e(TAG, "Peerconnection error: " + errorMessage);
        // Only the first error reaches onPeerConnectionError; later ones are only logged.
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(errorMessage, this);
        }
    }

    /**
     * The value of the first "a=name:value" line of the SDP, or null.
     */
    static String getSdpAttribute(String sdp, String name) {
        if (sdp == null) {
            return null;
        }
        String prefix = "a=" + name + ":";
        // Accepts CRLF, which SDP uses, as well as bare LF line ends.
        for (String line : sdp.split("\r?\n")) {
            // The prefix ends with ':', so name "foo" does not match "a=foo-bar:1". The line
            // "a=foo: 2 " yields "2".
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    private class CommandObserver implements HmTransDevice.Observer {
        @Override
        public void onOpen() {
            if (mCommandListener != null) {
                mCommandListener.onAvailable(true);
            }
            // X86 events follow realGamePlatform, not the gamePlatform set by setGamePlatform.
            if (realGamePlatform == GamePlatformType.X86) {
                events.onX86DataChannelOpen(PeerConnectionClient.this);
            }
        }

        @Override
        public void onClose() {
            if (mCommandListener != null) {
                mCommandListener.onAvailable(false);
            }
            if (realGamePlatform == GamePlatformType.X86) {
                events.onX86DataChannelClose(PeerConnectionClient.this);
            }
        }

        @Override
        public void onMessage(byte[] msg, boolean isBinary) {
            // A text message starting with MSG_PONG is consumed here and never reaches
            // commandChannel; the rest of its text goes out with the local receive time. Binary
            // messages are always passed on.
            if (!isBinary && msg != null) {
                String text = new String(msg, Charset.forName("UTF-8"));
                if (text.startsWith(RtcProtoBufUtil.MSG_PONG)) {
                    events.onX86DataChannelPong(text.substring(RtcProtoBufUtil.MSG_PONG.length()),
                            System.currentTimeMillis(), PeerConnectionClient.this);
                    return;
                }
            }
            commandChannel.onMessage(msg, isBinary);
        }
    }

    private class RemoteChannelObserver implements DataChannel.Observer {
        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Copies from the current position to the limit, advancing the buffer.
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            // Messages of these channels go straight to events, never through commandChannel.
            if (buffer.binary) {
                events.onMessage(bytes, PeerConnectionClient.this);
            } else {
                events.onDcJsonMessage(bytes, PeerConnectionClient.this);
            }
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate, PeerConnectionClient.this);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates, PeerConnectionClient.this);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            // State changes can arrive after close() has shut the executor down; those are
            // dropped.
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logging.d(TAG, "IceConnectionState: " + newState);
                        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                            // iceConnected is cleared only on FAILED or close, not on
                            // DISCONNECTED. So CONNECTED after DISCONNECTED counts as a reconnect,
                            // and CONNECTED after FAILED counts as a new connect.
                            boolean reconnected = iceConnected;
                            iceConnected = true;
                            // onIceConnected comes first, then exactly one of onReConnected or
                            // onConnected.
                            events.onIceConnected(PeerConnectionClient.this);
                            if (reconnected) {
                                events.onReConnected(PeerConnectionClient.this);
                            } else {
                                events.onConnected(PeerConnectionClient.this);
                            }
                        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                            events.onIceDisconnected(PeerConnectionClient.this);
                        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                            iceConnected = false;
                            events.onDisconnected("ICE_CONNECTION_FAILED", PeerConnectionClient.this);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                Logging.d(TAG, "IceConnectionState " + newState + " after close, ignored.");
            }
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            Logging.d(TAG, "New data channel " + dc.label());
            // The stats channel goes to the collector only; it gets neither the input helper nor
            // RemoteChannelObserver.
            if (STATS_CHANNEL_LABEL.equals(dc.label())) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        streamerStats = new StreamerStatsCollector(dc);
                    }
                });
                return;
            }
            inputHelper.tryCreateInputChannel(executor, dc);
            dc.registerObserver(new RemoteChannelObserver());
        }

        @Override
        public void onProxyConnectionChange(boolean connected) {
            events.onAccProxyConnectStateChange(connected ? 1 : 0, PeerConnectionClient.this);
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            final MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack) {
                // Sinks are attached on the executor, from the list that is current when the task
                // runs.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (VideoSink sink : remoteSinks) {
                            ((VideoTrack) track).addSink(sink);
                        }
                    }
                });
            }
        }
    }

    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // localSdp stays null until the answer is created; onSetSuccess uses that to tell the
            // remote description being set from the local one.
            localSdp = sdp;
            // Raised before the local description is set; onLocalDescriptionSet follows.
            events.onLocalDescriptionCreated(sdp, PeerConnectionClient.this);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null && !isError) {
                        peerConnection.setLocalDescription(sdpObserver, sdp);
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null || isError) {
                        return;
                    }
                    if (localSdp == null) {
                        Logging.d(TAG, "Remote SDP set, creating answer.");
                        peerConnection.createAnswer(sdpObserver, new MediaConstraints());
                    } else {
                        Logging.d(TAG, "Local SDP set.");
                        events.onLocalDescriptionSet(localSdp, PeerConnectionClient.this);
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // SDP failures go to onSDPError, not reportError, so isError stays false and queued
            // tasks still run.
            events.onSDPError("createSDP error: " + error, PeerConnectionClient.this);
        }

        @Override
        public void onSetFailure(String error) {
            events.onSDPError("setSDP error: " + error, PeerConnectionClient.this);
        }
    }
}
