// Stand-in for the moonlight-fork native bridge (MoonBridge, JNI): no native load, no RTSP, no ENet,
// no decoding. startConnection opens one plain TCP link to the session's input port and calls the
// connection listener through its stages to started; every input call goes over the link as one
// text line ("key ...", "pad ...", "data <hex>" ...), and what the far end sends back is handed on:
// "video <hex>" to the video renderer as one decode unit, "data <hex>" to the listener as custom data.
// Not the real engine.
package com.limelight.lightstream.jni;

import com.limelight.lightstream.a;
import com.limelight.lightstream.b;
import com.limelight.lightstream.av.audio.AudioRenderer;
import com.limelight.lightstream.av.video.VideoRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MoonBridge {
    /** Returned by startConnection when the link could not be opened. */
    public static final int ERROR_UNSUPPORTED = -1;

    private static final String[] STAGES = {"link", "control stream", "video stream", "audio stream", "input stream"};

    private static b logListener;
    private static a connectionListener;
    private static VideoRenderer videoRenderer;
    private static AudioRenderer audioRenderer;
    private static Socket link;
    private static OutputStream out;
    private static int frameNumber;
    private static int videoBytes;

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

    /** Blocks until the link is up (0) or has failed (ERROR_UNSUPPORTED), as the native call does. */
    public static int startConnection(String host, int httpsPort, int inputPort, int audioPort, int videoPort,
                                      String appName, String version, int width, int height, int fps, int bitrate,
                                      int packetSize, int audioChannelMask, int audioQuality, boolean streamingRemotely,
                                      boolean playLocalAudio, int audioPacketDuration, int supportedVideoFormats,
                                      byte[] remoteInputAesKey, byte[] remoteInputAesIv, int supportedHdrMode,
                                      int audioPackets, long sessionTime, int sessionFlags, int codecFlag,
                                      int streamMode, String sessionId, String signature, String extraInfo,
                                      int extraValue) {
        a listener = connectionListener;
        Socket socket = new Socket();
        for (int i = 0; i < STAGES.length; i++) {
            if (listener != null) listener.b(STAGES[i]);
            if (i == 0) {
                try {
                    socket.connect(new InetSocketAddress(host, inputPort), 5000);
                    synchronized (MoonBridge.class) {
                        link = socket;
                        out = socket.getOutputStream();
                        frameNumber = 0;
                        videoBytes = 0;
                    }
                } catch (IOException e) {
                    log("link to " + host + ":" + inputPort + " failed: " + e.getMessage());
                    return ERROR_UNSUPPORTED;
                }
            }
            if (listener != null) listener.a(STAGES[i]);
        }
        send("start " + width + "x" + height + "@" + fps + " bitrate=" + bitrate + " codec=" + codecFlag
                + " aSession=" + sessionId + " vSession=" + signature + " cSession=" + extraInfo);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket);
            }
        }, "MoonBridge-link");
        reader.setDaemon(true);
        reader.start();
        if (listener != null) listener.c();
        return 0;
    }

    public static int startConnection(String address, String appVersion, String gfeVersion, String rtspSessionUrl,
                                      int serverCodecModeSupport, int width, int height, int fps, int bitrate,
                                      int encodeQuality, int streamMode, int packetSize, int streamingRemotely,
                                      int audioChannels, boolean supportsHevc, boolean enableHdr,
                                      int hevcBitratePercentage, int encryptionFlags, byte[] riAesKey, byte[] riAesIv,
                                      int remoteInputMode, int videoCapabilities, int audioConfiguration,
                                      int connectionConfig, int codecFlag, int reserved, String sessionParams,
                                      String sessionExtras, int streamFlags, int extraValue) {
        // The direct (scan code) form names no input port to link to.
        return ERROR_UNSUPPORTED;
    }

    /** Ends the link without reporting a termination (the caller asked for it). */
    public static void stopConnection() {
        Socket socket;
        synchronized (MoonBridge.class) {
            socket = link;
            link = null;
            out = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void interruptConnection() {
        stopConnection();
    }

    public static void unInit() {
        stopConnection();
    }

    public static int getReceiveBytes(int streamType) {
        return videoBytes;
    }

    public static void sendMouseButton(byte buttonEvent, byte mouseButton) {
        send("mouse button event=" + buttonEvent + " button=" + mouseButton);
    }

    public static void sendMousePosition(byte eventType, byte button, byte modifiers, byte flags, short x, short y) {
        send("mouse position type=" + eventType + " button=" + button + " x=" + x + " y=" + y);
    }

    public static void sendMouseMove(short deltaX, short deltaY, byte flags) {
        send("mouse move " + deltaX + "," + deltaY);
    }

    public static void sendTouchEvent(byte eventType, byte pointerId, byte pointerCount, short x, short y) {
        send("touch type=" + eventType + " pointer=" + pointerId + " x=" + x + " y=" + y);
    }

    public static void sendMultiControllerInput(short controllerNumber, short activeGamepadMask, short buttonFlags,
                                                byte leftTrigger, byte rightTrigger, short leftStickX,
                                                short leftStickY, short rightStickX, short rightStickY) {
        send(String.format("gamepad %d buttons=0x%04x LT=%d RT=%d LS=(%d,%d) RS=(%d,%d)", controllerNumber,
                buttonFlags & 0xFFFF, leftTrigger & 0xFF, rightTrigger & 0xFF, leftStickX, leftStickY,
                rightStickX, rightStickY));
    }

    public static void sendKeyboardInput(short keyCode, byte keyMap, byte keyDirection) {
        send("key vk=" + (keyCode & 0xFFFF) + " map=" + keyMap + " direction=" + keyDirection);
    }

    public static void sendMouseScroll(byte scrollClicks) {
        send("mouse scroll " + scrollClicks);
    }

    public static void sendCommonData(byte[] data, int length) {
        send("data " + hex(data, Math.min(length, data.length)));
    }

    public static void sendGameData(byte[] data) {
        send("game data " + hex(data, data.length));
    }

    private static void send(String line) {
        OutputStream stream = out;
        if (stream == null) {
            return;
        }
        try {
            synchronized (stream) {
                stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                stream.flush();
            }
        } catch (IOException e) {
            log("send failed: " + e.getMessage());
        }
    }

    private static void read(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("video ")) {
                    byte[] unit = unhex(line.substring(6));
                    videoBytes += unit.length;
                    VideoRenderer renderer = videoRenderer;
                    if (renderer != null) {
                        renderer.submitDecodeUnit(unit, unit.length, 0, ++frameNumber, System.currentTimeMillis(),
                                System.currentTimeMillis(), 0, 0);
                    }
                } else if (line.startsWith("data ")) {
                    a listener = connectionListener;
                    if (listener != null) listener.a(unhex(line.substring(5)), (int) System.currentTimeMillis());
                }
            }
        } catch (IOException ignored) {
            // closed below
        }
        boolean stopped;
        synchronized (MoonBridge.class) {
            stopped = link != socket;
        }
        a listener = connectionListener;
        if (!stopped && listener != null) {
            listener.a(-1L);
        }
    }

    private static void log(String text) {
        b listener = logListener;
        if (listener != null) listener.a(6, "MoonBridge " + text);
    }

    private static String hex(byte[] data, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(String.format("%02x", data[i]));
        return text.toString();
    }

    private static byte[] unhex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
