package org.webrtc.privilin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.webrtc.Logging;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.privilin.beans.CameraConfig;
import org.webrtc.privilin.countly.HmCountlyCallback;
import org.webrtc.privilin.countly.RtcCountlyUtil;
import org.webrtc.privilin.listeners.HmGSCallback;
import org.webrtc.privilin.listeners.HmPermissionHandler;
import org.webrtc.privilin.listeners.HmProtoCallback;

/**
 * The adapter the player creates: it turns the session {@link Configuration} into the
 * environment and servers the RTC session needs and hands every call on to
 * {@link HmRtcAdapterImpl}.
 */
public class HmRtcAdapter {
    private static final String TAG = "HmRtcAdapter";

    /**
     * One impl per adapter. Every public method below only forwards to it.
     */
    private final HmRtcAdapterImpl mImpl = new HmRtcAdapterImpl();

    /**
     * Folded into the coturn string by buildCoturnServer. An entry with a null or empty url is
     * skipped there.
     */
    public static class TurnIceServer {
        public final String mUrl;
        public final String mUserName;
        public final String mPassword;

        public TurnIceServer(String url, String userName, String password) {
            mUrl = url;
            mUserName = userName;
            mPassword = password;
        }
    }

    /**
     * Fallback for environment keys the configuration has no field for.
     */
    public interface EnvVariableReader {
        String getStringValue(String key, String defaultValue);
    }

    public static class Configuration {
        public String mCoturnServer;
        public String mSignalServer;
        public String mRoomId;
        public TurnIceServer[] mTurnIceServers;
        public String mDeviceOs;
        public String mDeviceBrand;
        public String mDeviceModel;
        public String mDeviceResolution;
        public String mDeviceId;
        public String mUserId;
        /**
         * May stay null and is passed on as is.
         */
        public Boolean mGameTypeIsArm;
        public EnvVariableReader mEnvVariableReader;
    }

    /**
     * Device and user values come from the configuration; any other key goes to its reader.
     */
    static class ConfigurationEnvironment implements HmRtcEnvironment {
        private final Configuration mConfiguration;

        ConfigurationEnvironment(Configuration configuration) {
            mConfiguration = configuration;
        }

        @Override
        public String getStringValue(String key, String defaultValue) {
            // A null key makes the string switch throw NullPointerException, so callers must pass
            // a key.
            String value = null;
            switch (key) {
                case "dev_os":
                    value = mConfiguration.mDeviceOs;
                    break;
                case "dev_model":
                    value = mConfiguration.mDeviceModel;
                    break;
                case "dev_brand":
                    value = mConfiguration.mDeviceBrand;
                    break;
                case "dev_resolution":
                    value = mConfiguration.mDeviceResolution;
                    break;
                case "user_id":
                    value = mConfiguration.mUserId;
                    break;
                case "dev_id":
                    value = mConfiguration.mDeviceId;
                    break;
                default:
                    if (mConfiguration.mEnvVariableReader != null) {
                        // The reader's answer is returned as is, even when null. defaultValue is
                        // only what the reader chooses to use.
                        return mConfiguration.mEnvVariableReader.getStringValue(key, defaultValue);
                    }
                    break;
            }
            // A configuration field left null gives the caller's default.
            return value != null ? value : defaultValue;
        }
    }

    static {
        // Runs once on class load, before any adapter exists, so events recorded from then on
        // reach the impl.
        RtcCountlyUtil.init(new HmCountlyCallback() {
            @Override
            public void callBackToSaasSDK(String eventId, String reason, long dataDelayTime) {
                // The event id must be decimal text, or Integer.parseInt throws
                // NumberFormatException. dataDelayTime is dropped.
                HmRtcAdapterImpl.recordCountlyEvent(Integer.parseInt(eventId), reason);
            }
        });
    }

    public static void enableLogging(boolean enable) {
        // On, info and above go to debug output. Off, nothing is written.
        Logging.enableLogToDebugOutput(enable ? Logging.Severity.LS_INFO : Logging.Severity.LS_NONE);
    }

    public static void setCountlyEventRecorderCallback(HmCountlyEventRecorderCallback callback) {
        HmRtcAdapterImpl.setCountlyEventRecorderCallback(callback);
    }

    /**
     * The coturn list of the configuration plus its TURN servers, as "url@user:password"
     * entries separated by commas.
     */
    static String buildCoturnServer(Configuration configuration) {
        // A null coturn list counts as empty, so the result can start with a TURN entry.
        StringBuilder builder = new StringBuilder(configuration.mCoturnServer == null ? "" : configuration.mCoturnServer);
        if (configuration.mTurnIceServers != null) {
            for (TurnIceServer server : configuration.mTurnIceServers) {
                if (server == null || TextUtils.isEmpty(server.mUrl)) {
                    continue;
                }
                // Commas go only between entries. Coturn "a" plus server (u1, user, pw) gives
                // "a,u1@user:pw".
                if (builder.length() > 0) {
                    builder.append(',');
                }
                // StringBuilder appends a null user name or password as the text "null".
                builder.append(server.mUrl).append('@').append(server.mUserName).append(':').append(server.mPassword);
            }
        }
        return builder.toString();
    }

    public boolean initAdapter(Context context, VideoSink renderer, VideoSink localRenderer, String signalV2Url,
                               String version, String instanceIP, SocketIORTCClient.HmSocketIOOptions options,
                               WebSocketSignalClient.IWebSocketSignalClientCallback callback, int imageRotation,
                               FrameLayout frameLayout, Configuration configuration) {
        // Any Exception is logged and turned into false. Errors still propagate.
        try {
            HmRtcEnvironment env = new ConfigurationEnvironment(configuration);
            // The global environment is set before the impl starts and stays set even if the impl
            // then throws.
            HmRtcGlobalConfig.setEnvironment(env);
            // A null configuration throws NullPointerException in buildCoturnServer, after the
            // environment was already set. The call then returns false.
            mImpl.initAdapter(env, context, renderer, localRenderer, buildCoturnServer(configuration),
                    configuration.mSignalServer, configuration.mRoomId, signalV2Url, version, instanceIP, options,
                    callback, imageRotation, frameLayout, configuration.mGameTypeIsArm);
            return true;
        } catch (Exception e) {
            Logging.e(TAG, "initAdapter failed: " + e.toString());
            return false;
        }
    }

    public void createConnect() {
        mImpl.createConnect(null);
    }

    public void disconnect() {
        mImpl.disconnect();
    }

    public boolean isConnected() {
        return mImpl.isConnected();
    }

    public boolean isPlaying() {
        return mImpl.isPlaying();
    }

    public boolean isInputChannelEnabled() {
        return mImpl.isInputChannelEnabled();
    }

    public void requestKeyFrame() {
        mImpl.requestKeyFrame();
    }

    public void resetStreamInfo() {
        mImpl.resetStreamInfo();
    }

    public boolean sendData(byte[] data) {
        return mImpl.sendData(data);
    }

    public boolean sendText(String text) {
        return mImpl.sendText(text);
    }

    public int sendToRemoteInput(int subType, byte[] data) {
        return mImpl.sendToRemoteInput(subType, data);
    }

    public int x86SendLargeDataBlcok(byte[] data, PrivilinDataChannel.Listener listener) {
        return mImpl.x86SendLargeDataBlcok(data, listener);
    }

    public void setCameraConfig(CameraConfig config) {
        mImpl.setCameraConfig(config);
    }

    public void setHmPlayerCallback(HmPlayerCallback callback) {
        mImpl.setHmPlayerCallback(callback);
    }

    public void setHmStreamerCallback(HmStreamerCallback callback) {
        mImpl.setHmStreamerCallback(callback);
    }

    public void SetOperationDelayEvent(IOperationDelayEvent operationDelayEvent) {
        mImpl.SetOperationDelayEvent(operationDelayEvent);
    }

    public void setInputPingPongMs(int inputPingPongMs) {
        mImpl.setInputPingPongMs(inputPingPongMs);
    }

    public boolean setParameter(String parameterName, String parameterValue) {
        return mImpl.setParameter(parameterName, parameterValue);
    }

    public void setSpeakerMute(boolean mute) {
        mImpl.setSpeakerMute(mute);
    }

    public void enableShareStreaming(boolean enable) {
        mImpl.enableShareStreaming(enable);
    }

    public boolean ConnectAccProxy(String ip, int port, String username, String password) {
        return mImpl.ConnectAccProxy(ip, port, username, password);
    }

    public void SwitchToCellularConnection(boolean cellular) {
        mImpl.SwitchToCellularConnection(cellular);
    }

    public HmFrameDelayInfo getFrameDelayInfo() {
        return mImpl.getFrameDelayInfo();
    }

    public void onRemoteDescription(SessionDescription sdp) {
        mImpl.onRemoteDescription(sdp);
    }

    public void connectFailedInternal(String description) {
        mImpl.connectFailedInternal(description);
    }

    public void setGSUrl(String gsUrl) {
        mImpl.setGSUrl(gsUrl);
    }

    public void registerGSCallback(HmGSCallback callback) {
        mImpl.registerGSCallback(callback);
    }

    public void registerPermissionHandler(HmPermissionHandler handler) {
        mImpl.registerPermissionHandler(handler);
    }

    public void unRegisterPermissionHandler() {
        mImpl.unRegisterPermissionHandler();
    }

    public void registerProtoUtilsCallback(HmProtoCallback callback) {
        mImpl.registerProtoUtilsCallback(callback);
    }
}
