// Stand-in for the moonlight-fork native bridge (MoonBridge, JNI): no native load, no network;
// it records the listeners and renderers it is given and answers with plain values.
package com.limelight.lightstream.jni;

import com.limelight.lightstream.a;
import com.limelight.lightstream.b;
import com.limelight.lightstream.av.audio.AudioRenderer;
import com.limelight.lightstream.av.video.VideoRenderer;

public class MoonBridge {
    /** Returned by startConnection: the stand-in has no transport. */
    public static final int ERROR_UNSUPPORTED = -1;

    private static b logListener;
    private static a connectionListener;
    private static VideoRenderer videoRenderer;
    private static AudioRenderer audioRenderer;

    public static void setLogListener(b listener) {
        logListener = listener;
    }

    public static void setupBridge(a listener) {
        connectionListener = listener;
    }

    public static void setRenders(VideoRenderer video, AudioRenderer audio) {
        videoRenderer = video;
        audioRenderer = audio;
    }

    public static void cleanupBridge() {
        connectionListener = null;
        videoRenderer = null;
        audioRenderer = null;
    }

    public static int startConnection(String host, int httpsPort, int inputPort, int audioPort, int videoPort,
                                      String appName, String version, int width, int height, int fps, int bitrate,
                                      int packetSize, int audioChannelMask, int audioQuality, boolean streamingRemotely,
                                      boolean playLocalAudio, int audioPacketDuration, int supportedVideoFormats,
                                      byte[] remoteInputAesKey, byte[] remoteInputAesIv, int supportedHdrMode,
                                      int audioPackets, long sessionTime, int sessionFlags, int codecFlag,
                                      int streamMode, String sessionId, String signature, String extraInfo,
                                      int extraValue) {
        return ERROR_UNSUPPORTED;
    }

    public static int startConnection(String address, String appVersion, String gfeVersion, String rtspSessionUrl,
                                      int serverCodecModeSupport, int width, int height, int fps, int bitrate,
                                      int encodeQuality, int streamMode, int packetSize, int streamingRemotely,
                                      int audioChannels, boolean supportsHevc, boolean enableHdr,
                                      int hevcBitratePercentage, int encryptionFlags, byte[] riAesKey, byte[] riAesIv,
                                      int remoteInputMode, int videoCapabilities, int audioConfiguration,
                                      int connectionConfig, int codecFlag, int reserved, String sessionParams,
                                      String sessionExtras, int streamFlags, int extraValue) {
        return ERROR_UNSUPPORTED;
    }

    public static void stopConnection() {
    }

    public static void interruptConnection() {
    }

    public static void unInit() {
    }

    public static int getReceiveBytes(int streamType) {
        return 0;
    }

    public static void sendMouseButton(byte buttonEvent, byte mouseButton) {
    }

    public static void sendMousePosition(byte eventType, byte button, byte modifiers, byte flags, short x, short y) {
    }

    public static void sendMouseMove(short deltaX, short deltaY, byte flags) {
    }

    public static void sendTouchEvent(byte eventType, byte pointerId, byte pointerCount, short x, short y) {
    }

    public static void sendMultiControllerInput(short controllerNumber, short activeGamepadMask, short buttonFlags,
                                                byte leftTrigger, byte rightTrigger, short leftStickX,
                                                short leftStickY, short rightStickX, short rightStickY) {
    }

    public static void sendKeyboardInput(short keyCode, byte keyMap, byte keyDirection) {
    }

    public static void sendMouseScroll(byte scrollClicks) {
    }

    public static void sendCommonData(byte[] data, int length) {
    }

    public static void sendGameData(byte[] data) {
    }
}
