/*
 * Implements the stream connection contract by forwarding each call to the static native bridge in
 * MoonBridge. Connecting, and the start and stop calls, are queued on one shared single-thread
 * executor, so they run off the caller's thread, one at a time and in the order they were queued.
 * The constructor installs a bridge log listener that writes native log lines to the app logger
 * and turns native report codes into app reports. The listener given to setListener is handed to
 * the bridge and also kept to receive the connection result once a queued connect finishes.
 */
package com.draletro.adapter.moon;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.play.binding.input.InputBindingManager;
import com.limelight.lightstream.jni.MoonBridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoonAdapter implements StreamConnection {
    /**
     * Static, so every adapter instance shares the same worker thread; the first constructor call
     * creates it, and nothing here shuts it down.
     */
    private static ExecutorService executor;
    /**
     * Kept so the queued connect task can pass the native connection result back; null until
     * setListener is called.
     */
    private com.limelight.lightstream.a listener;

    public MoonAdapter() {
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }

        // The log listener is set on the static bridge rather than on this instance, and
        // disconnect sets it back to null.
        MoonBridge.setLogListener(new com.limelight.lightstream.b() {
            @Override
            public void a(int level, String log) {

                // Null log lines are dropped instead of being passed to the logger.
                if(null != log){
                    VIULogger.water(level, "Common-c", log);
                }
            }

            @Override
            public void b(int reportCode, String reportInfo) {
                // The raw native code is mapped to a ReportCode before dispatch, and reportInfo is
                // attached unchanged.
                AppReportDispatcher.getInstance().postReport(ReportCode.getEnum(reportCode,0, false, "common-c上报"), reportInfo);

                // Controller slots are cleared only when the native side reports this
                // input-control code and GameFlowManager.hasVisited returns true for
                // directScanCode; any other code only produces the report.
                if(reportCode == ReportCode.CODE_IPUT_CONNECT_CONTROL.reportCode()){
                    if(GameFlowManager.getInstance().hasVisited(GameStatus.directScanCode)){
                        InputBindingManager.getInstance().clearControllerSlots();
                    }
                }
            }
        });
    }

    @Override
    public int sendPacket(int streamType) {
        // Returns the bridge's byte count for the given stream type; nothing is written to the
        // stream here.
        return MoonBridge.getReceiveBytes(streamType);
    }

    @Override
    public int connect(final String host, final int httpsPort, final String appName, final String verseion,
                       final int width, final int height, final int fps, final int bitrate, final int packetSize,
                       final int audioChannelMask, final int audioQuality, final boolean streamingRemotely,
                       final boolean playLocalAudio, final int audioPacketDuration, final int supportedVideoFormats,
                       final byte[] remoteInputAesKey, final byte[] remoteInputAesIv, final int supportedHdrMode,
                       final int audioPackets, final long sessionTime, final int sessionFlags, boolean reserved,
                       final int streamMode, final String sessionId, final String signature, final String extraInfo,
                       final int extraValue) {
        // The connection attempt runs on the executor, so connect returns 0 at once and the real
        // result reaches the listener only later.
        Runnable connectServerRunnable = new Runnable() {
            @Override
            public void run() {
                PlaySessionData playSessionData = DataCenter.getInstance().getLsSession();
                // Without a current play session the task does nothing: no connection is attempted
                // and the listener is never called.
                if(null != playSessionData) {
                    // The value passed to the bridge is 256 when useH265 is set and 1 otherwise.
                    int flag = playSessionData.useH265 ? 256 : 1;
                    // The input, audio and video ports come from the play session rather than from
                    // the caller, and the reserved argument is not passed on.
                    int res = MoonBridge.startConnection(host, httpsPort, playSessionData.getInputPort(),
                            playSessionData.getAudioPort(), playSessionData.getVideoPort(), appName, verseion,
                            width, height, fps, bitrate, packetSize,
                            audioChannelMask, audioQuality, streamingRemotely, playLocalAudio, audioPacketDuration,
                            supportedVideoFormats, remoteInputAesKey, remoteInputAesIv, supportedHdrMode,
                            audioPackets, sessionTime, sessionFlags, flag, streamMode, sessionId, signature,
                            extraInfo, extraValue);
                    // The listener field is read when the task runs, so a listener set after
                    // connect returns but before the task finishes still receives the result.
                    if (null != listener) {
                        listener.c(res);
                    }
                }
            }
        };

        executor.execute(connectServerRunnable);
        return 0;
    }

    @Override
    public void disconnect() {
        // The log listener is cleared before unInit, so output produced during native teardown is
        // no longer forwarded to the logger or the report dispatcher.
        MoonBridge.setLogListener(null);
        MoonBridge.unInit();
    }

    @Override
    public void sendMouseMove(byte buttonEvent, byte mouseButton) {
        MoonBridge.sendMouseButton(buttonEvent, mouseButton);
    }

    @Override
    public void sendMouseEvent(byte eventType, byte button, byte modifiers, byte flags, short x, short y) {
        MoonBridge.sendMousePosition(eventType, button, modifiers, flags, x, y);
    }

    @Override
    public void sendTouchEvent(byte eventType, byte pointerId, byte pointerCount, short x, short y) {
        MoonBridge.sendTouchEvent(eventType, pointerId, pointerCount, x, y);
    }

    @Override
    public void setListener(com.limelight.lightstream.a connectionListener) {
        this.listener = connectionListener;
        // Also registers the listener with the bridge, so the same object receives both the bridge
        // callbacks and the connect result.
        MoonBridge.setupBridge(connectionListener);
    }

    @Override
    public void setRenderers(com.limelight.lightstream.av.video.VideoRenderer videoRenderer,
                             com.limelight.lightstream.av.audio.AudioRenderer audioRenderer) {
        MoonBridge.setRenders(videoRenderer, audioRenderer);
    }

    @Override
    public void sendMouseButton(short deltaX, short deltaY, byte flags) {
        MoonBridge.sendMouseMove(deltaX, deltaY, flags);
    }

    @Override
    public void sendControllerState(short controllerNumber, short activeGamepadMask, short buttonFlags,
                                    byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY,
                                    short rightStickX, short rightStickY) {
        MoonBridge.sendMultiControllerInput(controllerNumber, activeGamepadMask, buttonFlags, leftTrigger,
                rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public void sendData(byte[] data, int length) {
        MoonBridge.sendCommonData(data, length);
    }

    @Override
    public void start() {
        // Queued on the same executor as connect, so this runs only after any pending connect task
        // has finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MoonBridge.stopConnection();
            }
        });
    }

    @Override
    public void stop() {
        // Like start, this waits behind any queued work on the executor instead of running on the
        // caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MoonBridge.interruptConnection();
            }
        });
    }

    @Override
    public void close() {
        // Unlike disconnect, this leaves the log listener in place and only calls cleanupBridge.
        MoonBridge.cleanupBridge();
    }

    @Override
    public void sendGameData(byte[] data) {
        MoonBridge.sendGameData(data);
    }

    @Override
    public void sendKeyboardInput(short keyCode, byte keyMap, byte keyDirection) {
        MoonBridge.sendKeyboardInput(keyCode, keyMap, keyDirection);
    }

    @Override
    public void sendMouseScroll(byte scrollClicks)  {
        MoonBridge.sendMouseScroll(scrollClicks);
    }
}
