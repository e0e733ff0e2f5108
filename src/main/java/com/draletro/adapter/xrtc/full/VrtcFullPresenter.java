/*
 * Runs one streaming session by joining a signaling client, a WelviLio endpoint and a local decode
 * and render pipeline. initialize builds the pipeline, sinks, factories and signaling client, and
 * queues WelviLio creation; start then opens a wss signaling connection to the session host.
 * Signaling events create or replace the endpoint and feed it remote SDP and ICE candidates, while
 * endpoint callbacks send local SDP and ICE back, report connect state and stats to the
 * StatsListener, and route decoding through a DecodeAdapter. Outgoing control bytes arrive through
 * intercept and are buffered until the "control" data channel opens; incoming bytes go to
 * ControlDataChannel. Every WelviLio call is queued on one static single-thread executor, so
 * endpoint creation, SDP and ICE handling, deletion and dispose run in the order they were queued.
 */
package com.draletro.adapter.xrtc.full;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.xrtc.base.StatsListener;
import com.draletro.adapter.xrtc.base.VRTCConnectionControl;
import com.draletro.adapter.xrtc.base.RtcVideoRenderer;
import com.draletro.adapter.xrtc.base.datachannel.ControlDataChannel;
import com.draletro.adapter.xrtc.base.datachannel.DataInterceptor;
import com.draletro.adapter.xrtc.base.datachannel.LsEventSender;
import com.draletro.adapter.xrtc.base.impl.ProxyVideoSink;
import com.draletro.adapter.xrtc.base.impl.RtcEngineMediator;
import com.draletro.adapter.xrtc.base.signal.RtcSignalClient;
import com.draletro.adapter.xrtc.base.signal.SignalCallback;
import com.draletro.adapter.xrtc.base.stat.StatsSnapshot;
import com.draletro.adapter.xrtc.base.stat.WebRtcStatsParser;
import com.draletro.adapter.xrtc.base.util.DecoderInfoHelper;
import com.draletro.adapter.xrtc.base.util.XRtcLog;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.PendingBuffer;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.record.AudioRecordHelper;
import com.draletro.core.receiver.ReceiverSettingData;
import com.draletro.core.exception.TouchEventMonitor;
import com.draletro.core.utils.TrafficStatsUtils;
import com.draletro.play.binding.audio.AudioStatusManager;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.PlayerControl;

import io.welvilio.AudioRecvStats;
import io.welvilio.CallProfile;
import io.welvilio.DataChannelStats;
import io.welvilio.DefaultVideoDecoderFactory;
import io.welvilio.DefaultVideoEncoderFactory;
import io.welvilio.EglBase;
import io.welvilio.EncodedImage;
import io.welvilio.Endpoint;
import io.welvilio.EndpointObserver;
import io.welvilio.Loggable;
import io.welvilio.Logging;
import io.welvilio.PeerConnectionFactory;
import io.welvilio.RtcNetworkPriority;
import io.welvilio.Stats;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoderCallback;
import io.welvilio.VideoDecoderFactory;
import io.welvilio.VideoDecoderSettings;
import io.welvilio.VideoEncoderFactory;
import io.welvilio.VideoRecvStats;
import io.welvilio.WelviLio;
import io.welvilio.audio.AudioDeviceModule;
import io.welvilio.videodecode.DecodeAdapter;
import io.welvilio.videodecode.DecodeAdapterFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * Bridges the signaling client, the WelviLio endpoint and the local decode/render pipeline for one
 * streaming session; it also intercepts inbound data-channel bytes as a DataInterceptor.
 */
public class VrtcFullPresenter implements VRTCConnectionControl, DataInterceptor<byte[]> {

	private static final String TAG = "VRTCFullPresenter";
	/**
	 * All WelviLio and endpoint work is posted here so creation, SDP/ICE handling, deletion and
	 * dispose run strictly in submission order on one thread; it is static, so every instance
	 * shares the same queue.
	 */
	private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Static pool shared by all instances; it runs the decoder listing at init and each stats
	 * report, so stats parsing never waits behind SDP or ICE tasks on the single executor.
	 */
	private static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
	/**
	 * These codec lists are advertised to each new endpoint before callOrAnswer; the video list
	 * offers H264, H265 and AV1 whatever format the session picks.
	 */
	private int[] audioCodecs = {CallProfile.AUDIO_CODEC_TYPE_OPUS};
	private int[] videoCodecs = {CallProfile.VIDEO_CODEC_TYPE_H264, CallProfile.VIDEO_CODEC_TYPE_H265, CallProfile.VIDEO_CODEC_TYPE_AV1};
	/**
	 * Built and disposed only on the single executor; it is null until the init task runs and
	 * after release, so each task that uses it checks for null first.
	 */
	private WelviLio welviLio;
	private StatsListener presenterCallback;
	private String remotePeer;
	private RtcSignalClient signaling;
	private WebRtcStatsParser statsCollector;
	private VideoEncoderFactory encoderFactory;
	private VideoDecoderFactory decoderFactory;
	private AudioDeviceModule audioDeviceModule;
	private EglBase eglBase;
	private RtcVideoRenderer renderer;
	private RtcEngineMediator videoPipeline;
	private ProxyVideoSink remoteSink;
	private ControlDataChannel dataChannelReceiver;
	private PendingBuffer pendingData;
	private Context appContext;
	/**
	 * Set by onDataOpened, cleared by onDataClosed and resetSession; it decides whether intercept
	 * buffers or sends, and the 2100 ms priority checker takes it as proof that the link came up.
	 */
	private AtomicBoolean dataOpened = new AtomicBoolean(false);
	/**
	 * Set by onSignalConnected: true makes this side the offerer, false the answerer, both when
	 * handling remote SDP and when choosing sendOfferSdp or sendAnswerSdp.
	 */
	private boolean connectedToRoom;
	/**
	 * True from onConnected until onDisconnected or a network change; onSignalError ends the
	 * session only while it is false, and onEvent only while it is true.
	 */
	private AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * Makes start connect signaling at most once until resetSession clears it.
	 */
	private boolean started;
	/**
	 * Set by changeEncodeFormat and cleared by the next onConnected; while it is true,
	 * onDisconnected does not report a session end.
	 */
	private boolean changingEncode;
	/**
	 * Fixed in initialize from orientation mode 0; when false, setRotation is ignored.
	 */
	private boolean rotationEnabled;
	/**
	 * Latch that lets the codec-block report be posted at most once per instance; initialize
	 * presets it when decoding is disabled, so no report is sent then.
	 */
	private boolean codecBlockReported;
	/**
	 * Written from the decode callback on key frames and read by the stats task on the cached
	 * pool, so both size fields are volatile.
	 */
	private volatile int decodedWidth;
	private volatile int decodedHeight;
	/**
	 * Chosen in initialize; when true the remote sink goes to the call profile and the decode
	 * adapter gets none, and when false it is the other way round.
	 */
	private boolean smoothEnabled = false;
	/**
	 * Created only when the traffic-stats tag is non-zero; each allocated socket fd is tagged and
	 * collected here so release can untag it.
	 */
	private Set<Integer> socketFds;
	private DecodeAdapterFactory decodeAdapterFactory;
	private DecodeAdapter decodeAdapter;

	/**
	 * Forwards SDK log lines to VIULogger at the matching level; LS_NONE and any other severity
	 * fall to the default branch and are dropped.
	 */
	Loggable webrtcLogger = new Loggable() {
		@Override
		public void onLogMessage(String msg, Logging.Severity sev, String tag) {
			// 转换SDK日志tag，以便后续区分SDK日志和业务日志
			String newTag = "RTC." + tag;
			switch (sev) {
				case LS_VERBOSE:
					VIULogger.water(Log.VERBOSE, newTag, msg);
					break;
				case LS_INFO:
					VIULogger.water(Log.INFO, newTag, msg);
					break;
				case LS_WARNING:
					VIULogger.water(Log.WARN, newTag, msg);
					break;
				case LS_ERROR:
					VIULogger.water(Log.ERROR, newTag, msg);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Maps the session encode format to a CallProfile codec: a negative value picks H265 when
	 * isHevc is set and H264 otherwise, 0 gives H264, 1 gives H265 and 5 gives AV1, and any other
	 * value leaves 0. Example: (false, -1) gives H264, and (true, 5) gives AV1 because isHevc is
	 * read only for negative values. Every call also posts the encoder-type report.
	 */
	private static int resolveVideoCodec(boolean isHevc, int codecType) {
		int code = 0;
		if (codecType < 0) {
			// callControl获取不到encodeFormat
			if (isHevc) {
				code = CallProfile.VIDEO_CODEC_TYPE_H265;
			} else {
				code = CallProfile.VIDEO_CODEC_TYPE_H264;
			}
		} else if (codecType == 0) {
			code = CallProfile.VIDEO_CODEC_TYPE_H264;
		} else if (codecType == 1) {
			code = CallProfile.VIDEO_CODEC_TYPE_H265;
		} else if (codecType == 5) {
			code = CallProfile.VIDEO_CODEC_TYPE_AV1;
		}
		AppReportDispatcher.getInstance().postReport(ReportCode.CODE_ENCODER_TYPE, DataCenter.getInstance().getLsSession().getEncoderType());
		return code;
	}

	/**
	 * Enabling installs webrtcLogger at verbose level; disabling removes the injected logger by
	 * passing null with LS_NONE.
	 */
	private void setLoggingEnabled(boolean enable) {
		if (enable) {
			PeerConnectionFactory.injectLoggable(webrtcLogger, Logging.Severity.LS_VERBOSE);
		} else {
			PeerConnectionFactory.injectLoggable(null, Logging.Severity.LS_NONE);
		}
	}


	/**
	 * Copies the bytes into a flipped buffer (position 0, limit equal to the length) and delivers
	 * it on the "control" label of the local endpoint. Null data, a closed channel, a null
	 * WelviLio or a missing endpoint all make it return without sending; TouchEventMonitor sees
	 * only packets that are actually delivered.
	 */
	private void sendControlData(byte[] data, long timestamp, long curTime) {
		if (data == null) {
			return;
		}
		ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
		byteBuffer.put(data);
		byteBuffer.flip();
		if (!dataOpened.get() || welviLio == null) {
			return;
		}
		Endpoint endpoint = welviLio.getEndpoint(signaling.getLocalUid());
		if (endpoint != null) {
			TouchEventMonitor.getInstance().analyzePacket(data);
			endpoint.deliverData("control", byteBuffer, timestamp, curTime);
		}
	}

	/**
	 * Acts only when the network priority is CELLULAR. If priority was requested, a positive
	 * download speed reports success and cancels both checkers, and otherwise a 2000 ms checker is
	 * armed that reports success or failure from the snapshot's speed at timeout. If priority was
	 * not requested, a positive speed cancels the checkers, and otherwise the armed checker resets
	 * the default priority and restarts the connection when the speed is still zero or below.
	 */
	private void checkNetworkPriority(final StatsSnapshot snapshot) {
		if (snapshot == null || !snapshot.isValid()) {
			return;
		}
		long ts = System.currentTimeMillis();
		if (VRtcContext.getNetworkPriority() == RtcNetworkPriority.CELLULAR) {
			int downloadSpeed = snapshot.downloadSpeed;
			if (PlayerControl.getInstance().isPriorityRequested()) {
				if (downloadSpeed > 0) {
					PlayerControl.getInstance().setPriorityChecking(false);
					TimeoutManager.getInstance().unregister("NetworkPriorityFailedChecker");
					TimeoutManager.getInstance().unregister("NetworkPriorityFailedChecker2");
					AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_SUCCESS_STATUS, "星河流量加速成功");
					VIULogger.water(VIULogger.WATER, TAG, 0, "checkReportNetworkPriority1 成功: downloadSpeed = " + downloadSpeed);
				} else if (!TimeoutManager.getInstance().isRegistered("NetworkPriorityFailedChecker")) {
					TimeoutManager.getInstance().register(
							"NetworkPriorityFailedChecker", 2000L, 1, new TimeoutCallback() {
								@Override
								public void onTimeout(String key, long timeout) {
									if (snapshot != null) {
										if (snapshot.downloadSpeed > 0) {
											AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_SUCCESS_STATUS, "星河流量加速成功");
											// downloadSpeed here is the value captured when the
											// checker was armed, logged beside the snapshot's
											// speed read at timeout.
											VIULogger.water(VIULogger.WATER, TAG, 0, "checkReportNetworkPriority2 成功: downloadSpeed = " + downloadSpeed + ", downloadSpeed2 = " + snapshot.downloadSpeed + ", timeout = " + timeout);
										} else {
											AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_FAILED_STATUS, "星河流量加速失败");
											VIULogger.water(VIULogger.WATER, TAG, 0, "checkReportNetworkPriority2 setNetworkPriorityDefault: downloadSpeed = " + downloadSpeed + ", downloadSpeed2 = " + snapshot.downloadSpeed + ", timeout = " + timeout);
										}
									}
									PlayerControl.getInstance().setPriorityChecking(false);
								}
							});
				}
			} else {
				if (downloadSpeed > 0) {
					TimeoutManager.getInstance().unregister("NetworkPriorityFailedChecker");
					TimeoutManager.getInstance().unregister("NetworkPriorityFailedChecker2");
				} else if (!TimeoutManager.getInstance().isRegistered("NetworkPriorityFailedChecker")) {
					TimeoutManager.getInstance().register(
							"NetworkPriorityFailedChecker", 2000L, 1, new TimeoutCallback() {
								@Override
								public void onTimeout(String key, long timeout) {
									if (snapshot != null && snapshot.downloadSpeed <= 0) {
										VRtcContext.setNetworkPriorityDefault();
										PlayerControl.getInstance().setPriorityChecking(false);
										PlayerControl.getInstance().restartConnect();
										AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_RESET_DEFAULT_STATUS, "星河流量加速异常, 导致重置默认设置");
										VIULogger.water(VIULogger.WATER, TAG, 0, "checkReportNetworkPriority3 setNetworkPriorityDefault: downloadSpeed = " + downloadSpeed + ", downloadSpeed2 = " + snapshot.downloadSpeed);
									}
								}
							});
				}
			}
		}
		// The elapsed time of this check is logged only when it exceeds 1 ms.
		ts = System.currentTimeMillis() - ts;
		if (ts > 1) {
			VIULogger.water(VIULogger.DEBUG, TAG, 0, "-------------tracer4821 ts = " + ts);
		}
	}

	/**
	 * Handles signaling events; every endpoint operation it starts is queued on the single
	 * executor, so it runs after WelviLio creation and in arrival order.
	 */
	private SignalCallback signalingEvents = new SignalCallback() {

		@Override
		public void onSignalClosed() {
			XRtcLog.logWarn(TAG, "SignalingEvents.onChannelClose");
		}

		@Override
		public void onSignalError(final String actionId) {
			XRtcLog.logWarn(TAG, "SignalingEvents.onChannelError: " + actionId);
			// After onConnected the signaling socket is closed on purpose and connected is true,
			// so errors from then on no longer end the session.
			if (!connected.get()) presenterCallback.onSessionEnd();
		}

		@Override
		public void onSignalConnected(boolean connectedToRoom) {
			XRtcLog.logWarn(TAG, "SignalingEvents.onConnectedToRoom");
			VrtcFullPresenter.this.connectedToRoom = connectedToRoom;
			// Offerer path: any existing endpoint is replaced and callOrAnswer gets no remote
			// description; the local description it produces is then sent by onLocalDescription
			// with sendOfferSdp.
			if (connectedToRoom) {
				singleExecutor.execute(
						new Runnable() {
							@Override
							public void run() {
								if (welviLio == null) return;
								// Deleting the old endpoint first means a reconnect, such as the
								// one from changeEncodeFormat, builds a new endpoint with the
								// codec resolved again from the session.
								Endpoint endpoint = welviLio.getEndpoint(signaling.getLocalUid());
								if (endpoint != null) {
									welviLio.deleteEndpoint(signaling.getLocalUid());
								}
								endpoint = welviLio.newEndpoint(signaling.getLocalUid(), endpointObserver);
								endpoint.setSupportAudioCodecs(audioCodecs);
								endpoint.setSupportVideoCodecs(videoCodecs);
								// The profile receives encoded video and audio and sends no video;
								// audio is sent only when both the upbound flag and the session
								// allow it, the remote sink is attached only when smoothing is on,
								// and encryption is disabled when RtcConfig.isEnabled() is true.
								CallProfile callProfile = new CallProfile.Builder()
										.setStatsEnable(true, 1000)
										.setUsingStreameBufferContrroler(VrtcConfigHelper.isStreamBufferControllerEnabled())
										.setDataEnable(true)
										.setDataLabel("control")
										.setAudioEnable(true)
										.setAudioSendEnable(VrtcConfigHelper.isAvUpboundEnabled() && DataCenter.getInstance().getLsSession().isAudioUpstreamEnabled())
										.setAudioRecvEnable(true)
										.setAudioCaptureSupport(false)
										.setAudioCodecType(CallProfile.AUDIO_CODEC_TYPE_OPUS)
										.setAudioOptions(true, true, true, true, true)
										.setVideoEnable(true)
										.setVideoSendEnable(false)
										.setVideoSendEncoded(true)
										.setVideoRecvEnable(true)
										.setVideoRecvEncoded(true)
										.setVideoCaptureSupport(false)
										.setVideoPrerendererSmoothing(smoothEnabled)
										.setVideoCodecType(resolveVideoCodec(DataCenter.getInstance().getLsSession().useH265, DataCenter.getInstance().getLsSession().getEncodeFormat()))
										.setVideoLocalSink(null)
										.setVideoRemoteSink(smoothEnabled ? remoteSink : null)
										.setVideoScreencastEnable(true)
										.setDisableEncryption(RtcConfig.isEnabled())
										.setMediaSync(false)
										.setVideoLimitBitrate(130000, -1, -1)
										.setRendererDelayMs(10)
										.build();
								endpoint.callOrAnswer(callProfile, null, null);
							}
						});
			}
			// Checked on every signaling connect, whichever role this side takes, so the 2100 ms
			// data-channel check starts as soon as signaling is up.
			if (NetApiConfig.getInstance().isNetworkPriorityEnabled()) {
				startNetworkPriorityChecker();
			}
		}

		@Override
		public void onRemoteSdp(String action, final String sdp, final String type) {
			XRtcLog.logWarn(TAG, "SignalingEvents.onRemoteDescription remotePeer=" + action + ", type=" + type);
			remotePeer = action;
			// As offerer, the incoming SDP is the answer and goes to the existing endpoint, and an
			// empty type or sdp is dropped. As answerer, the SDP is the remote offer, and a new
			// endpoint answers it through callOrAnswer.
			if (connectedToRoom) {
				if (TextUtils.isEmpty(type) || TextUtils.isEmpty(sdp)) return;
				singleExecutor.execute(
						new Runnable() {
							@Override
							public void run() {
								if (welviLio == null) return;
								Endpoint endpoint = welviLio.getEndpoint(signaling.getLocalUid());
								if (endpoint != null) {
									endpoint.addRemoteDescription(type, sdp);
								}
							}
						});
			} else {
				singleExecutor.execute(
						new Runnable() {
							@Override
							public void run() {
								if (welviLio == null) return;
								Endpoint endpoint = welviLio.getEndpoint(signaling.getLocalUid());
								if (endpoint != null) {
									welviLio.deleteEndpoint(signaling.getLocalUid());
								}
								endpoint = welviLio.newEndpoint(signaling.getLocalUid(), endpointObserver);
								endpoint.setSupportAudioCodecs(audioCodecs);
								endpoint.setSupportVideoCodecs(videoCodecs);
								CallProfile callProfile = new CallProfile.Builder()
										.setStatsEnable(true, 1000)
										.setUsingStreameBufferContrroler(VrtcConfigHelper.isStreamBufferControllerEnabled())
										.setDataEnable(true)
										.setDataLabel("control")
										.setAudioEnable(true)
										.setAudioSendEnable(VrtcConfigHelper.isAvUpboundEnabled() && DataCenter.getInstance().getLsSession().isAudioUpstreamEnabled())
										.setAudioRecvEnable(true)
										.setAudioCaptureSupport(false)
										.setAudioCodecType(CallProfile.AUDIO_CODEC_TYPE_OPUS)
										.setAudioOptions(true, true, true, true, true)
										.setVideoEnable(true)
										.setVideoSendEnable(false)
										.setVideoSendEncoded(true)
										.setVideoRecvEnable(true)
										.setVideoRecvEncoded(true)
										.setVideoCaptureSupport(false)
										.setVideoPrerendererSmoothing(smoothEnabled)
										.setVideoCodecType(resolveVideoCodec(DataCenter.getInstance().getLsSession().useH265, DataCenter.getInstance().getLsSession().getEncodeFormat()))
										.setVideoLocalSink(null)
										.setVideoRemoteSink(smoothEnabled ? remoteSink : null)
										.setVideoScreencastEnable(true)
										.setDisableEncryption(RtcConfig.isEnabled())
										.setMediaSync(false)
										.setVideoLimitBitrate(130000, -1, -1)
										.setRendererDelayMs(10)
										.build();
								endpoint.callOrAnswer(callProfile, type, sdp);
							}
						});
			}
		}

		@Override
		public void onRemoteIceCandidate(final String action, final String sdpMid, final int sdpMLineIndex, final String candidateSdp) {
			XRtcLog.logWarn(TAG, "onRemoteIceCandidate remotePeer=" + action + ", sdpMid=" + sdpMid + ", candidateSdp=" + candidateSdp);
			// Candidates without an sdpMid or candidate text are dropped. Because they share the
			// queue with the SDP tasks, each candidate reaches the endpoint after any SDP task
			// queued before it.
			if (TextUtils.isEmpty(sdpMid) || TextUtils.isEmpty(candidateSdp)) return;
			singleExecutor.execute(
					new Runnable() {
						@Override
						public void run() {
							if (welviLio == null) return;
							Endpoint endpoint = welviLio.getEndpoint(signaling.getLocalUid());
							if (endpoint != null) {
								endpoint.addRemoteIceCandidate(sdpMid, sdpMLineIndex, candidateSdp);
							}
						}
					});
		}
	};

	/**
	 * Receives endpoint callbacks; exceptions in most handlers are passed to
	 * VRtcContext.onException so they do not escape into the SDK.
	 */
	private EndpointObserver endpointObserver = new EndpointObserver() {

		// Records the peer, marks the session connected, ends any encode switch and notifies the
		// listener, then closes signaling; from then on only onDisconnected or a network change
		// ends the session.
		@Override
		public void onConnected(String remotePeer) {
			try {
				XRtcLog.logWarn(TAG, "VRtcObserver.onConnected remotePeer=" + remotePeer);
				VrtcFullPresenter.this.remotePeer = remotePeer;
				connected.set(true);
				changingEncode = false;
				if (presenterCallback != null)
					presenterCallback.onSessionStart();
				if (signaling != null) {
					signaling.disconnect();
				}
				AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_RENDER_TYPE, "RenderType: " + RtcConfig.getDecodeMode());
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		@Override
		public void onDisconnected(String remotePeer) {
			XRtcLog.logWarn(TAG, "VRtcObserver.onDisConnected remotePeer=" + remotePeer + ", mIsChangingEncode = " + changingEncode);
			try {
				connected.set(false);
				// A disconnect caused by changeEncodeFormat's encode switch is not reported as a session
				// end.
				if (presenterCallback != null && !changingEncode)
					presenterCallback.onSessionEnd();
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		// Only reports the error; connection state is left for onDisconnected to change.
		@Override
		public void onError(String remotePeer, int errorno, String error) {
			String errMsg = "remotePeer=" + remotePeer + ", error_code=" + errorno + ", error_message=" + error;
			XRtcLog.logWarn(TAG, "VRtcObserver.onError " + errMsg);
			AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_PEER_ONERROR, "WebRTC onError "+errMsg);
		}

		// The work moves to the cached pool. Raw Stats go to the listener first; the JSON is then
		// parsed into a snapshot whose frame size is replaced by the last key-frame size. The
		// snapshot then feeds either the RTT status listener, when priority is off, or
		// checkNetworkPriority. A JSONException is only printed and leaves the snapshot null, so
		// nothing after it runs.
		@Override
		public void onStatsReady(final String remotePeer, final String jsonStats, final Stats stats) {
			cachedExecutor.execute(
					new Runnable() {
						@Override
						public void run() {
							if (DataCenter.getInstance().getDebugSettings().isStatsLogEnabled()) {
								VideoRecvStats recvStats;
								if ((recvStats = stats.getVideoRecvStats()) != null) {
									VIULogger.water(VIULogger.DEBUG, TAG, recvStats.toDelayString());
									VIULogger.water(VIULogger.DEBUG, TAG, recvStats.toJankString());
									VIULogger.water(VIULogger.DEBUG, TAG, recvStats.toBitrateString());
									VIULogger.water(VIULogger.DEBUG, TAG, recvStats.toFrameRateString());
								}
								DataChannelStats dataStats;
								if ((dataStats = stats.getDataChannelStats()) != null) {
									VIULogger.water(VIULogger.DEBUG, TAG, dataStats.toSendString());
								}
								AudioRecvStats audioStats;
								if ((audioStats = stats.getAudioRecvStats()) != null) {
									VIULogger.water(VIULogger.DEBUG, TAG, audioStats.toString());
								}
								VIULogger.water(VIULogger.DEBUG, TAG, stats.toString());
							}
							presenterCallback.onStats(stats);
							long ts = System.currentTimeMillis();
							try {
								StatsSnapshot statsSnapshot = null;
								try {
									if (statsCollector != null) {
										statsSnapshot = statsCollector.parseStats(jsonStats);
										statsSnapshot.frameWidth = decodedWidth;
										statsSnapshot.frameHeight = decodedHeight;
										if (DataCenter.getInstance().getDebugSettings().isStatsLogEnabled()) {
											VIULogger.water(VIULogger.DEBUG, TAG, statsSnapshot.toString());
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (statsSnapshot != null) {
									presenterCallback.onStats(statsSnapshot);
									if (!NetApiConfig.getInstance().isNetworkPriorityEnabled()) {
										APPListenerHelper.getInstance().dispatchOnPlayStatusListener(
												ReportCode.CODE_RTC_RTT_STAT.errCode(), statsSnapshot.rtt, statsSnapshot.rttDetail, ReportCode.CODE_RTC_RTT_STAT.reportCode(), "RTT Stat");
									} else {
										checkNetworkPriority(statsSnapshot);
									}
									// The parser's description is logged on every blocked report,
									// but the report itself is posted once because of the
									// codecBlockReported latch.
									if (statsSnapshot.codecBlocked) {
										XRtcLog.logDebug(TAG, (statsCollector == null ? "" : statsCollector.describe()));
										if (!codecBlockReported) {
											AppReportDispatcher.getInstance().postReport(ReportCode.CODE_PLAYER_CODEC_BLOCK,
													"WebRTC Codec may be blocked!!!");
											codecBlockReported = true;
										}
									}
								}
							} catch (Exception e) {
								VRtcContext.onException(e);
							}
						}
					});
		}

		// Any label marks the data channel open, but only "control", in any case, sends the
		// handshake. Bytes held in pendingData are not flushed here; the next intercept call sends
		// them.
		@Override
		public void onDataOpened(String remotePeer, String label) {
			XRtcLog.logWarn(TAG, "onDataOpened:" + remotePeer + " lable:" + label);
			dataOpened.set(true);
			if ("control".equalsIgnoreCase(label)) {
				try {
					sendHandshakeMessages();
				} catch (Exception e) {
					VRtcContext.onException(e);
				}
			}
		}

		@Override
		public void onDataClosed(String remotePeer, String label) {
			XRtcLog.logWarn(TAG, "onDataClosed:" + remotePeer + " lable:" + label);
			dataOpened.set(false);
		}

		// connectedToRoom picks the message: offer when this side offered, answer otherwise.
		@Override
		public void onLocalDescription(String remotePeer, String type, String sdp) {
			try {
				XRtcLog.logWarn(TAG, "VRtcObserver.onLocalDescription remotePeer=" + remotePeer + ", type=" + type);
				if (signaling != null) {
					if (connectedToRoom) {
						signaling.sendOfferSdp(remotePeer, sdp, type);
					} else {
						signaling.sendAnswerSdp(remotePeer, sdp, type);
					}
				}
			} catch (Exception e) {
				VRtcContext.onException(e);
			}
		}

		@Override
		public void onIceCandidate(String remotePeer, String sdpMid, int sdpMLineIndex, String sdp) {
			XRtcLog.logWarn(TAG, "VRtcObserver.onIceCandidate remotePeer=" + remotePeer + ", sdpMid=" + sdpMid + ", sdpMLineIndex=" + sdpMLineIndex + ", sdp=" + sdp);
			if (signaling != null) {
				try {
					signaling.sendIceCandidate(remotePeer, sdpMid, sdpMLineIndex, sdp);
				} catch (Exception e) {
					VRtcContext.onException(e);
				}
			}
		}

		// Inbound bytes are copied out and shown to TouchEventMonitor before ControlDataChannel
		// handles them; empty buffers, or a missing receiver, are ignored.
		@Override
		public void onDataMessage(String endpointId, String label, ByteBuffer byteBuffer, boolean binary) {
			if (dataChannelReceiver != null) {
				if (byteBuffer.remaining() > 0) {
					try {
						byteBuffer.clear();
						byte[] recData = new byte[byteBuffer.remaining()];
						byteBuffer.get(recData);
						TouchEventMonitor.getInstance().onDataReceived(recData);
						dataChannelReceiver.handleMessage(recData);
					} catch (Exception e) {
						VRtcContext.onException(e);
					}
				}
			}
		}

		// Only trace events of type "flow" or "1" are reported; others are dropped.
		@Override
		public void onRtcTraceEvent(String eventType, String eventCode, String eventDesc) {
			String str = "eventType: " + eventType + " eventCode: " + eventCode + " eventDesc: " + eventDesc;
			if ("flow".equals(eventType) || "1".equals(eventType)) {
				AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RTC_NATIVE_EVENT, str);
			}
		}

		// Sockets are tagged only when socketFds exists; the thread stats tag is set before each
		// fd is tagged.
		@Override
		public void onSocketAllocated(String url, int fd) {
			XRtcLog.logWarn(TAG, "onSocketAllocated id=" + url + ",fd=" + fd);
			if (socketFds != null) {
				socketFds.add(fd);
				TrafficStatsUtils.setThreadStats(DataCenter.getInstance().getMonitor().getTrafficStatsTag());
				TrafficStatsUtils.tagSocket(fd);
			}
		}

		// Delegates to the decode adapter and then switches the renderer on the main thread
		// according to the codec name; with no adapter it returns OK without setting anything up.
		@Override
		public VideoCodecStatus onVideoDecodeInit(String endpointId, VideoDecoderSettings videoDecoderSettings, VideoCodecInfo videoCodecInfo, VideoDecoderCallback videoDecoderCallback) {
			XRtcLog.logWarn(TAG, "onVideoDecodeInit");
			if (decodeAdapter != null) {
				VideoCodecStatus ret = decodeAdapter.onVideoDecodeInit(endpointId, videoDecoderSettings, videoCodecInfo, videoDecoderCallback);
				// dav1d output clears the renderer's EGL context; other decoders render through the
				// shared EGL context. Both run on the main thread.
				if (decodeAdapter.getCodecName().equals("dav1d")) {
					AppExecutors.mainThread().execute(
							new Runnable() {
								@Override
								public void run() {
									renderer.clearEglCtx();
								}
							});
				} else {
					AppExecutors.mainThread().execute(
							new Runnable() {
								@Override
								public void run() {
									renderer.initEgl(eglBase);
								}
							});
				}
				return ret;
			}
			return VideoCodecStatus.OK;
		}

		// Returns OK when there is no adapter to release.
		@Override
		public VideoCodecStatus onVideoDecodeRelease(String endpointId) {
			XRtcLog.logWarn(TAG, "onVideoDecodeRelease");
			if (decodeAdapter != null) {
				return decodeAdapter.onVideoDecodeRelease(endpointId);
			}
			return VideoCodecStatus.OK;
		}

		// Only key frames update the recorded size; for example, a 1920x1080 key frame makes the
		// next stats snapshot report frameWidth 1920 and frameHeight 1080 until another key frame
		// changes it.
		@Override
		public VideoCodecStatus onVideoDecodeFrame(String endpointId, EncodedImage encodedImage) {
			if (encodedImage.frameType == EncodedImage.FrameType.VideoFrameKey) {
				decodedWidth = encodedImage.encodedWidth;
				decodedHeight = encodedImage.encodedHeight;
			}
			if (decodeAdapter != null) {
				return decodeAdapter.onVideoDecodeFrame(endpointId, encodedImage);
			}
			return VideoCodecStatus.OK;
		}
	};

	/**
	 * Ignored before initialize or when rotation was disabled by the orientation mode.
	 */
	@Override
	public void setRotation(final int angle) {
		XRtcLog.logWarn(TAG, "rotate-> degrees = " + angle);
		if (videoPipeline != null && rotationEnabled) {
			videoPipeline.setRotateDegree(angle);
		}
	}

	/**
	 * Undoes pause in the same order: sink, pipeline foreground flag, then decode adapter.
	 */
	@Override
	public void resume() {
		XRtcLog.logDebug(TAG, "resume->");
		if (remoteSink != null) {
			remoteSink.resumeSink();
		}
		if (videoPipeline != null) {
			videoPipeline.setForeground(true);
		}
		if (decodeAdapter != null) {
			decodeAdapter.onResumed();
		}
	}

	/**
	 * Sets up everything on the caller's thread, then queues WelviLio creation on the single
	 * executor. start and setRenderer rely on the signaling client, sinks and EGL base built here,
	 * so it must come first. Signaling tasks queued before the creation task finds WelviLio null
	 * and do nothing.
	 */
	@Override
	public void initialize(final Context context, StatsListener callback) {
		XRtcLog.logDebug(TAG, "init->");
		cachedExecutor.execute(
				new Runnable() {
					@Override
					public void run() {
						XRtcLog.logDebug(TAG, "Read all decoder: " + DecoderInfoHelper.listCodecs());
					}
				});
		// Presetting the latch means a session with decoding disabled never posts the codec-block
		// report.
		if (VRtcContext.isDisableDecode()) {
			codecBlockReported = true;
		}
		// Socket tagging is turned on only for a non-zero traffic-stats tag; otherwise socketFds
		// stays null and onSocketAllocated skips tagging.
		if (DataCenter.getInstance().getMonitor().getTrafficStatsTag() != 0) {
			socketFds = new HashSet<>();
		}
		appContext = context.getApplicationContext();
		presenterCallback = callback;
		EventBusManager.getInstance().register(NetworkChangeEvent.class, this);
		if (isPtsBizEnabled()) {
			AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_ENABLE_PTS);
		} else {
			AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_DISABLE_PTS);
		}

		videoPipeline = new RtcEngineMediator();
		videoPipeline.registerCallbacks();
		videoPipeline.setContext(appContext);
		videoPipeline.setDumpVideo(DataCenter.getInstance().getDebugSettings().dumpVideo || ReceiverSettingData.getInstance().isDumpVideo());
		videoPipeline.setRenderType(RtcConfig.isEglRender());
		VRtcContext.setShowPts(DataCenter.getInstance().getDebugSettings().showPts);
		VRtcContext.setDumpFrameStat(DataCenter.getInstance().getDebugSettings().dumpFrameStat);
		VRtcContext.setPacingMode(DataCenter.getInstance().getDebugSettings().getPacingMode());
		// The EGL base exists only for EGL rendering; without it, both codec factories and the
		// renderer receive a null context.
		if (RtcConfig.isEglRender()) {
			eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
		}
		// Rotation follows orientation mode 0, starting at 90 degrees when RotationManager asks
		// for rotation and 0 otherwise.
		rotationEnabled = DataCenter.getInstance().getStreamState().getOrientationMode() == 0;
		if (rotationEnabled) {
			videoPipeline.setRotateDegree(shouldRotate() ? 90 : 0);
		}

		signaling = new RtcSignalClient(RtcConfig.isDefaultEnabled(), signalingEvents);

		remoteSink = new ProxyVideoSink();
		// Smoothing needs both the native-smooth config flag and render type 0; either one missing
		// routes frames through the decode adapter's sink.
		smoothEnabled = VrtcConfigHelper.isEglNativeSmoothRendering() && RtcConfig.getRenderType() == 0;
		if (smoothEnabled) {
			AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_ENABLE_RTC_EGL_NATIVE_SMOOTH);
		} else {
			AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_DISABLE_RTC_EGL_NATIVE_SMOOTH);
		}

		// This presenter becomes the interceptor for ControlDataChannel, and LsEventSender is
		// pointed at that channel, so bytes reach intercept before any data channel is open and
		// wait in pendingData.
		pendingData = new PendingBuffer();
		dataChannelReceiver = new ControlDataChannel();
		dataChannelReceiver.setReceiver(this);

		LsEventSender.getInstance().setSink(dataChannelReceiver);

		// The parser is also the pipeline's stat listener, and onFrameRendered counts frames into
		// it.
		statsCollector = new WebRtcStatsParser();
		videoPipeline.setStatListener(statsCollector);

		encoderFactory = new DefaultVideoEncoderFactory(eglBase != null
				? eglBase.getEglBaseContext() : null,
				false,
				true);
		decoderFactory = new DefaultVideoDecoderFactory(eglBase != null
				? eglBase.getEglBaseContext() : null);

		audioDeviceModule = WelviLio.createMediaStreamAudioDevice(
				context,
				AudioRecordHelper.getInstance(),
				AudioRecordHelper.getInstance());

		// The base adapter gets the remote sink only when smoothing is off; the joined decoder
		// wraps it and is what the endpoint callbacks use.
		decodeAdapterFactory = new DecodeAdapterFactory(decoderFactory);
		DecodeAdapter baseDecodeAdapter = decodeAdapterFactory.createDecodeAdapter(RtcConfig.getRenderType(),
				smoothEnabled ? null : remoteSink, DataCenter.getInstance().getSettings().getDecodeOption());
		decodeAdapter = decodeAdapterFactory.createJoinedDecoder(baseDecodeAdapter);

		// WelviLio is built on the single executor, so tasks that check welviLio for null before
		// this runs do nothing.
		singleExecutor.execute(
				new Runnable() {
					@Override
					public void run() {
						setLoggingEnabled(RtcConfig.isWelviLioEnabled());
						CloudJsonEntity.BodyBean bodyBean = VrtcConfigHelper.getCloudBody();
						boolean lowLatencyEnable = VrtcConfigHelper.isRtcLowLatencyAllowed(bodyBean);
						RtcConfig.setLowLatencyEnabled(lowLatencyEnable);
						boolean disableRsFec = VrtcConfigHelper.isRsFecDisabledForDevice(bodyBean);
						AppReportDispatcher.getInstance().postReportDefault(disableRsFec? ReportCode.CODE_DISABLE_RSFEC : ReportCode.CODE_ENABLE_RSFEC);
						VRtcContext.setDecodeHwChangeDoNotReInit(VrtcConfigHelper.isDecodeHwChangeNoReinit());
						VRtcContext.setForceSoftDecode(VrtcConfigHelper.isForceSoftDecoder());
						VRtcContext.setDisableDowngradeStrategy(VrtcConfigHelper.isDecoderDowngradeBlocked());
						// Field trials are joined as Name/Value/ entries. Disabled RS FEC turns
						// FlexFEC RS off, and otherwise RTX for FEC recovery is turned on; AV1
						// adds the generic descriptor. For example, a receive-buffer value of
						// 524288 appends "WebRTC-IncreasedReceivebuffers/524288/", while anything
						// under 262144 appends nothing.
						String fieldTrials = "";
						fieldTrials += (disableRsFec ? "WebRTC-FlexFEC-03-RsCode/Disabled/" : "WebRTC-RtxForFecRecovery/Enabled/");
						fieldTrials += "WebRTC-VideoDecodeQueueSizeAdvertised/Enabled/";
						fieldTrials += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
						fieldTrials += "WebRTC-DataChannel-Dcsctp/Enabled/";
						if (CallProfile.VIDEO_CODEC_TYPE_AV1 == resolveVideoCodec(DataCenter.getInstance().getLsSession().useH265, DataCenter.getInstance().getLsSession().getEncodeFormat())) {
							fieldTrials += "WebRTC-GenericDescriptorAdvertised/Enabled/";
						}
						if (VrtcConfigHelper.isWebRtcFeedbackAckDelayAdvertised()) {
							fieldTrials += "WebRTC-FeedbackAckDelayAdvertised/Enabled/";
						}
						fieldTrials += "WebRTC-SendNackDelayMs/5/";
						fieldTrials += "WebRTC-StartRecordingByApp/Enabled/";

						if (VrtcConfigHelper.getIncreasedReceiveBuffers() >= 262144L) {
							fieldTrials += "WebRTC-IncreasedReceivebuffers/" + VrtcConfigHelper.getIncreasedReceiveBuffers() + "/";
						}
						if (VrtcConfigHelper.isFeatureDisabled()) {
							fieldTrials += "WebRTC-ReceivebuffersUsingSystemDefault/Enabled/";
						}
						XRtcLog.logWarn(TAG, " fieldTrial: " + fieldTrials);

						// Dependencies must be initialized before the WelviLio instance is
						// constructed.
						WelviLio.initDependencies(WelviLio.getDependencies()
								.setFieldTrials(fieldTrials)
								.enableLogThreads()
								.enableLogTimeStamps()
								.enableLoggingSeverity(RtcConfig.isWelviLioEnabled() ? Logging.Severity.LS_VERBOSE : Logging.Severity.LS_NONE)
								.setContext(context)
								.setAudioDeviceModule(audioDeviceModule)
								.setVideoEncoderFactory(encoderFactory)
								.setVideoDecoderFactory(decoderFactory));
						// Created last, after the dependencies, so any task queued after this one
						// sees a ready instance.
						welviLio = new WelviLio();
						VIULogger.water(VIULogger.WATER, TAG, "init: deviceInfoReg = " + VrtcConfigHelper.getDeviceFinger() + ", lowLatencyEnable = " + lowLatencyEnable);
					}
				});
		// Speaker mute follows the audio status on the single executor: enabled false mutes the
		// speaker, and enabled true unmutes it.
		AudioStatusManager.getInstance().setListener(
				new AudioStatusManager.AudioStatusListener() {
					@Override
					public void onEnabledChanged(final boolean enabled) {
						singleExecutor.execute(
								new Runnable() {
									@Override
									public void run() {
										audioDeviceModule.setSpeakerMute(enabled ? false : true);
									}
								});
					}
				});
	}

	/**
	 * With a view, the surface and sink are connected, the renderer is initialized on the main
	 * thread with the EGL base (null unless EGL rendering), and the pipeline targets the view's
	 * holder. With a null view, the sink is detached and the renderer released.
	 */
	@Override
	public void setRenderer(RtcVideoRenderer renderer, SurfaceView renderView) {
		XRtcLog.logWarn(TAG, "setRender->" + renderView);
		this.renderer = renderer;
		// The renderer calls back into this presenter through onFrameRendered.
		renderer.setCallback(this);
		if (renderView != null) {
			this.renderer.setSurface(renderView);
			if (remoteSink != null) {
				remoteSink.setSink(this.renderer.getVideoSink());
			}
			AppExecutors.mainThread().execute(
					new Runnable() {
						@Override
						public void run() {
							// The renderer is set up on the shared EGL context on the
							// main thread.
							VrtcFullPresenter.this.renderer.initRenderer(eglBase);
						}
					});
			SurfaceHolder holder = renderView.getHolder();
			XRtcLog.logWarn(TAG, "setRender-> renderView: " + renderView.getClass().getSimpleName() + ", holder: " + holder);
			if (videoPipeline != null) {
				videoPipeline.setTargetSurface(holder);
			}
		} else {
			remoteSink.setSink(null);
			if (this.renderer != null) {
				this.renderer.release();
			}
		}
	}

	/**
	 * isHevc is only logged; the new endpoint resolves its codec from the session again.
	 * Reconnecting signaling sets off the offer or answer path once more, and changingEncode keeps
	 * the disconnect during the switch from ending the session.
	 */
	@Override
	public void changeEncodeFormat(boolean isHevc) {
		XRtcLog.logWarn(TAG, "changeEncodeFormat-> isHevc = " + isHevc);
		changingEncode = true;
		if (signaling != null) {
			signaling.disconnect();
			signaling.connect(buildSignalUri());
		}
	}

	/**
	 * Closes signaling, queues endpoint deletion behind any pending WelviLio work, and clears the
	 * data-channel flag, sink, parser and started flag so a later start can reconnect.
	 */
	private void resetSession() {
		if (signaling != null) signaling.disconnect();
		singleExecutor.execute(
				new Runnable() {
					@Override
					public void run() {
						if (welviLio == null) return;
						welviLio.deleteEndpoint(signaling.getLocalUid());
					}
				});
		dataOpened.set(false);
		if (remoteSink != null) remoteSink.deactivate();
		if (statsCollector != null) statsCollector.reset();
		started = false;
	}

	@Override
	public boolean intercept(byte[] data, long timestamp, long curTime) {
		if (!dataOpened.get()) {
			XRtcLog.logError(TAG, "mIsDataOpened has not been opened..");
			if (pendingData != null) {
				pendingData.add(data);
			}
			return false;
		}
		if (pendingData != null) {
			while (pendingData.hasNext()) {
				sendControlData(pendingData.next(), timestamp, curTime);
			}
		}
		sendControlData(data, timestamp, curTime);
		return true;
	}

	/**
	 * Sends, in this order: the session-id token (only when the id is non-empty), the handshake
	 * header, then a ping.
	 */
	private void sendHandshakeMessages() {
		// Convert session id as token message and send it.
		String sessionId = DataCenter.getInstance().getLsSession().getSessionId();
		byte[] tokenMessage = TextUtils.isEmpty(sessionId)
				? null : PacketCreator.createStringPacket(sessionId);
		byte[] handShakeMessage = PacketCreator.createHandshakeHeader();
		byte[] pingMessage = PacketCreator.createHeaderPing();
		if (tokenMessage != null) {
			LsEventSender.getInstance().sendBytes(tokenMessage, tokenMessage.length);
		}
		LsEventSender.getInstance().sendBytes(handShakeMessage, handShakeMessage.length);
		LsEventSender.getInstance().sendBytes(pingMessage, pingMessage.length);
	}

	/**
	 * On CELLULAR priority, arms a 2100 ms check unless one is already registered; if the data
	 * channel is still closed when it fires, the default priority is restored and the connection
	 * restarted, with the report chosen by whether priority was requested.
	 */
	private void startNetworkPriorityChecker() {
		if (VRtcContext.getNetworkPriority() == RtcNetworkPriority.CELLULAR) {
			if (!TimeoutManager.getInstance().isRegistered("NetworkPriorityFailedChecker2")) {
				TimeoutManager.getInstance().register(
						"NetworkPriorityFailedChecker2", 2100L, 1, new TimeoutCallback() {
							@Override
							public void onTimeout(String key, long timeout) {
								if (dataOpened.get()) {
									return;
								}
								PlayerControl.getInstance().setPriorityChecking(false);
								VRtcContext.setNetworkPriorityDefault();
								PlayerControl.getInstance().restartConnect();
								if (PlayerControl.getInstance().isPriorityRequested()) {
									AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_FAILED_STATUS, "星河流量加速失败");
								} else {
									AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_RESET_DEFAULT_STATUS, "星河流量加速异常, 导致重置默认设置");
								}
								VIULogger.water(VIULogger.WATER, TAG, 0, "checkReportNetworkPriorityFailed2 setNetworkPriorityDefault: restartWelviLioConnect!");
							}
						});
			}
		}
	}

	/**
	 * True when the session's biz type is in the cloud PTS biz list; a missing config, body or
	 * list, or an empty list, gives false.
	 */
	private boolean isPtsBizEnabled() {
		boolean enabled = false;
		CloudJsonEntity cloudJsonEntity = CloudConfigCenter.getInstance().getCloudConfig();
		if (cloudJsonEntity != null && cloudJsonEntity.getBody() != null) {
			List<Integer> arrayList = cloudJsonEntity.getBody().getPtsBizList();
			if (arrayList != null && arrayList.size() != 0) {
				int biz = DataCenter.getInstance().getLsSession().bizType;
				for (int i = 0; i < arrayList.size(); ++i) {
					if (biz == arrayList.get(i)) {
						enabled = true;
						break;
					}
				}
			}
		}
		return enabled;
	}

	/**
	 * Builds a wss URI from the session host IP and signal port with no path or query; a syntax
	 * error is printed and null is returned, and that null is what connect receives.
	 */
	private URI buildSignalUri() {
		URI uri = null;
		try {
			uri = new URI("wss", null, DataCenter.getInstance().getLsSession().getLsHostIp(),
					DataCenter.getInstance().getLsSession().getSignalPort(), null, null, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}

	@Override
	public void stopAudioRecord() {
		// Audio recording is controlled only when the upbound flag and the session both allow
		// audio upstream; the same condition guards startAudioRecord.
		if (welviLio != null && VrtcConfigHelper.isAvUpboundEnabled() && DataCenter.getInstance().getLsSession().isAudioUpstreamEnabled()) {
			XRtcLog.logDebug(TAG, "stopAudioRecord");
			welviLio.stopRecording();
		}
	}

	@Override
	public void startAudioRecord() {
		if (welviLio != null && VrtcConfigHelper.isAvUpboundEnabled() && DataCenter.getInstance().getLsSession().isAudioUpstreamEnabled()) {
			XRtcLog.logDebug(TAG, "startAudioRecord");
			welviLio.startRecording();
		}
	}

	/**
	 * Called back by the renderer for each rendered frame, so the stats parser can count rendered
	 * frames.
	 */
	@Override
	public void onFrameRendered() {
		if (statsCollector != null) {
			statsCollector.countFrame();
		}
	}

	private static boolean shouldRotate() {
		return RotationManager.getInstance().shouldRotate();
	}

	@Subscribe
	public void onEvent(NetworkChangeEvent event) {
		if (connected.get()) {
			if (presenterCallback != null) {
				presenterCallback.onSessionEnd();
			}
			connected.set(false);
		}
	}

	/**
	 * Pauses the sink, moves the pipeline to background and pauses the decode adapter; resume
	 * reverses each step.
	 */
	@Override
	public void pause() {
		XRtcLog.logDebug(TAG, "pause->");
		if (remoteSink != null) {
			remoteSink.pauseSink();
		}
		if (videoPipeline != null) {
			videoPipeline.setForeground(false);
		}
		if (decodeAdapter != null) {
			decodeAdapter.onPaused();
		}
	}

	@Override
	public void release() {
		XRtcLog.logDebug(TAG, "release->");
		EventBusManager.getInstance().unregister(NetworkChangeEvent.class, this);
		if (renderer != null) {
			renderer.release();
		}
		resetSession();
		if (eglBase != null) {
			eglBase.release();
		}
		singleExecutor.execute(
				new Runnable() {
					@Override
					public void run() {
						if (welviLio != null) {
							welviLio.dispose();
							welviLio = null;
						}
						// Dependencies are released after dispose, mirroring initDependencies,
						// which ran before WelviLio was constructed.
						WelviLio.releaseDependencies();
						if (socketFds != null) {
							Iterator<Integer> iterator = socketFds.iterator();
							while (iterator.hasNext()) {
								int fd = iterator.next();
								XRtcLog.logDebug(TAG, "endTag,fd=" + fd);
								TrafficStatsUtils.untagSocket(fd);
								TrafficStatsUtils.clearThreadStats();
							}
						}
					}
				});

		if (videoPipeline != null) {
			videoPipeline.unregisterCallbacks();
		}
		// Queued control bytes are dropped so nothing left from this session is sent by the next
		// one.
		if (pendingData != null) {
			pendingData.clear();
		}

		setLoggingEnabled(false);
		AudioStatusManager.getInstance().clearListener();
	}

	@Override
	public void start() {
		XRtcLog.logDebug(TAG, "start->");
		if (!started) {
			if (signaling != null) {
				signaling.connect(buildSignalUri());
			}
			started = true;
		}
	}

	@Override
	public void stop() {
		XRtcLog.logDebug(TAG, "stop->");
		resetSession();
	}
}
