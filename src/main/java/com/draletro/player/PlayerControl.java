/*
 * Coordinates a stream connection manager, a player view contract from StreamFactory and input
 * forwarding behind one lazily created instance. applyConfig creates the manager first and then
 * the contract, passing this object in as both video callback and binding. Most other methods
 * forward to whichever of the two exists and do nothing while it is null. stop, releaseResources
 * and restartConnect drop the contract, after which applyConfig has to run again. InputSender
 * checks for a connected stream and unblocked input, refreshed from DataCenter settings before
 * most sends, then hands packets to StreamFactory's current connection.
 */
package com.draletro.player;

import android.util.Log;
import android.view.SurfaceView;

import com.draletro.adapter.contract.PlayerContract;
import com.draletro.adapter.contract.RtcConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.manager.UserEventStatsManager;
import com.draletro.core.receiver.LogHelper;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.OnChangeResolutionCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayCallback;
import com.draletro.play.api.PlayCallback2;
import com.draletro.play.binding.video.VideoBinding;
import com.draletro.play.binding.video.VideoCallback;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.gamepadcontroller.GamePadInput;
import com.draletro.play.gamepadcontroller.IGamePadInput;
import com.draletro.play.preferences.PlayerConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.network.LsConnectionManager;
import com.draletro.player.network.ScanCodeControlNetwork;
import com.draletro.play.utils.StartupTimer;

import io.welvilio.RtcNetworkPriority;
import io.welvilio.VRtcContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a lazily created singleton that is not synchronized. getInstance from two threads at
 * once can build two instances. releaseInstance calls releaseResources and drops the instance, so the next
 * getInstance starts fresh.
 */
public class PlayerControl implements VideoCallback, VideoBinding {
    private static String TAG = "PlayerControl";
    /**
     * Created by applyConfig and nulled by stop, releaseResources and restartConnect; every
     * forwarder null-checks it, so calls made before applyConfig are ignored.
     */
    PlayerContract playerContract;

    /**
     * Created once by applyConfig and dropped only by releaseResources; stop and stopConnection
     * call its stop but keep the object, so startStream can run it again.
     */
    LsConnectionManager lsConnection;
    /**
     * Created on the first connectScanCode and kept; releaseResources does not clear it.
     */
    ScanCodeControlNetwork scanCodeNetwork;

    private static PlayerControl instance;
    /**
     * Reused for every controller update, and each put overwrites the same eight keys, so the
     * dispatched string holds only the latest state.
     */
    private JSONObject gamepadJson = new JSONObject();
    /**
     * Recomputed by refreshInputState; sendGameData and sendData do not refresh it, so they use
     * whatever the most recent refresh left.
     */
    private boolean inputBlocked;

    public static PlayerControl getInstance() {
        if (instance == null) {
            VIULogger.water(Log.DEBUG, TAG, "API-> createInstance");
            instance = new PlayerControl();
        }
        return instance;
    }

    /**
     * Lets callers test for the singleton without creating one as a side effect.
     */
    public static boolean isCreated() {
        return instance != null;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }

    @Override
    public void onFpsUpdate(float fps) {
        // The cast truncates, so 59.9 fps is stored as 59.
        DataCenter.getInstance().getStreamState().setRenderFps((int)fps);
    }

    /**
     * JSONObject.put widens the short and byte arguments to int, so a trigger byte of -1 is stored
     * as -1, not 255. controllerState calls this before its gate, so listeners get gamepad data
     * even when nothing is sent.
     */
    private void updateGamepadJson(short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        if (gamepadJson == null) {
            gamepadJson = new JSONObject();
        }
        try {
            gamepadJson.put("activeGamepadMask", activeGamepadMask);
            gamepadJson.put("buttonFlags", buttonFlags);
            gamepadJson.put("leftTrigger", leftTrigger);
            gamepadJson.put("rightTrigger", rightTrigger);
            gamepadJson.put("leftStickX", leftStickX);
            gamepadJson.put("leftStickY", leftStickY);
            gamepadJson.put("rightStickX", rightStickX);
            gamepadJson.put("rightStickY", rightStickY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APPListenerHelper.getInstance().dispatchOnGamePadDataListener(gamepadJson.toString());
    }

    public void setOrientation(int orientation) {
        if (playerContract != null) {
            playerContract.setOrientation(orientation);
        }
    }

    public void changeResolution(int width, int height, int forceHeight, OnChangeResolutionCallBack callBack) {
        if (lsConnection != null) {
            lsConnection.changeResolution(width, height, forceHeight, callBack);
        }
    }

    public void freeVPad(int vpadId, int dpadId, PlayCallback2 callback) {
        if (lsConnection != null) {
            lsConnection.removeVPad(vpadId,dpadId, callback);
        }
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        if (playerContract != null) {
            playerContract.setSurfaceView(surfaceView);
        }
    }

    public void updateBaseInfo(BaseCallBack callBack) {
        if (lsConnection != null) {
            lsConnection.setCallBack(callBack);
        }
    }

    public void restartGame(OnRestartGameCallBack callBack) {
        if (lsConnection != null) {
            lsConnection.setRestartCallBack(callBack);
        }
    }

    public void startScreenshot(OnScreenshotCallBack callBack) {
        if (lsConnection != null) {
            lsConnection.setScreenshotCallBack(callBack);
        }
    }

    /**
     * A second call changes nothing while both objects exist, even with a different config,
     * because initialize runs only for a newly created contract. The manager is created first so
     * that it can be handed to initialize.
     */
    public void applyConfig(PlayerConfig config) {
        VIULogger.water(Log.INFO, TAG, "API-> initView");
        if (lsConnection == null) {
            lsConnection = new LsConnectionManager();
        }
        if (playerContract == null) {
            playerContract = StreamFactory.createPlayerView();
            // This object is passed as both the video callback and the video binding. The contract
            // is created only once until releaseResources, stop or restartConnect clears it.
            playerContract.initialize(config, this, lsConnection, this);
        }
    }

    public void setStreamCallback(LsConnectionManager.StreamCallback streamCallback) {
        if (lsConnection != null) {
            lsConnection.setStreamCallback(streamCallback);
        }
    }

    /**
     * Stops and drops the contract, then releases the factory's shared state; scanCodeNetwork and
     * priorityChecking are left as they are.
     */
    public void releaseResources() {
        VIULogger.water(Log.INFO, TAG, "API-> unInit");
        if (playerContract != null) {
            playerContract.stop();
            playerContract = null;
        }
        // releaseResources only drops the connection reference without calling stop, unlike stop.
        if (lsConnection != null) {
            lsConnection = null;
        }
        StreamFactory.release();
    }

    public void addVPad(String name, int dpadId, PlayCallback callBack) {
        if (lsConnection != null) {
            lsConnection.addVPad(name, dpadId, callBack);
        }
    }

    public void getFileData(String fileName, String savePath, OnFileDataCallBack callBack) {
        if (lsConnection != null) {
            lsConnection.requestFile(fileName, savePath, callBack);
        }
    }

    public void getScreenShotFile(String fileName, String dir, OnResultCallBack callBack) {
        if (lsConnection != null) {
            lsConnection.saveScreenshotFile(fileName, dir, callBack);
        }
    }

    /**
     * On resume, rendering is restored and the monitor unpaused before reconnecting; without a
     * manager it returns false, but the render state has already changed.
     */
    public boolean reconnect(boolean gameResume) {
        if (gameResume) {
            restoreRender();
            DataCenter.getInstance().getMonitor().setPaused(false);
        }
        if (lsConnection != null) {
            return lsConnection.reconnect(gameResume);
        }
        return false;
    }

    public void pauseStream() {
        if (lsConnection != null) {
            lsConnection.pauseStream();
        }
    }

    /**
     * Volatile so a write on one thread is seen on others; restartConnect sets it true, and
     * checkNetworkPriority clears it when it falls back from cellular.
     */
    private volatile boolean priorityChecking = false;

    public void setPriorityChecking(boolean flag) {
        priorityChecking = flag;
    }

    /**
     * Input is blocked when either the disabled setting or the lock is on. While locked, a pending
     * first key fires one status event with code 2096 and clears the flag, so later calls do not
     * repeat it; synchronized so two calls here cannot both see the flag pending.
     */
    public synchronized void refreshInputState() {
        inputBlocked = DataCenter.getInstance().getSettings().inputDisabled || DataCenter.getInstance().getSettings().isInputLocked();
        if (DataCenter.getInstance().getSettings().isInputLocked() && DataCenter.getInstance().getSettings().isFirstKeyPending()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2096, 0, 0, 0, "第一个键值回调");
            DataCenter.getInstance().getSettings().setFirstKeyPending(false);
        }
    }

    /**
     * Returns true only when the feature is enabled, the RTC layer prefers cellular and the
     * protocol type is not 1; in that case it resets priority to default, clears priorityChecking
     * through the singleton and reports the failure.
     */
    public boolean checkNetworkPriority() {
        if (NetApiConfig.getInstance().isNetworkPriorityEnabled()) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> checkReportNetworkPriority: getNetworkPriority() = " + VRtcContext.getNetworkPriority() + ", getProtocol() = " + RtcConfig.getProtocolType());
            if (VRtcContext.getNetworkPriority() == RtcNetworkPriority.CELLULAR && RtcConfig.getProtocolType() != 1) {
                VRtcContext.setNetworkPriorityDefault();
                PlayerControl.getInstance().setPriorityChecking(false);
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_GAME_STATUS_NETWORK_PRIORITY_FAILED_STATUS, "Acme流量加速失败");
                return true;
            }
        }
        return false;
    }

    public void reset() {
        if (playerContract != null) {
            playerContract.reset();
        }
    }

    /**
     * Repeated calls reuse one network object and issue a new connect request each time.
     */
    public void connectScanCode() {
        if (scanCodeNetwork == null) {
            scanCodeNetwork = new ScanCodeControlNetwork();
        }
        scanCodeNetwork.requestConnect();
    }

    /**
     * The monitor's released flag makes this one-shot: the first call releases the contract and
     * later calls return until restoreRender clears the flag. The flag is set even when no
     * contract exists.
     */
    public void onCodecChange() {
        if (DataCenter.getInstance().getMonitor().isReleased()) {
            return;
        }
        DataCenter.getInstance().getMonitor().setReleased(true);
        if (playerContract != null) {
            playerContract.release();
        }
    }

    /**
     * Restarts rendering only when onCodecChange released it, clearing the flag first; pause is
     * cleared in every case.
     */
    public void restoreRender() {
        if (DataCenter.getInstance().getMonitor().isReleased()) {
            DataCenter.getInstance().getMonitor().setReleased(false);
            if (playerContract != null) {
                playerContract.startRender();
            }
        }
        DataCenter.getInstance().getMonitor().setPaused(false);
    }

    public void onFirstFrameDisplayed() {
        StartupTimer.getInstance().setFirstFrameTime(System.currentTimeMillis());
    }

    public void pauseRtc() {
        if (playerContract != null) {
            playerContract.pause();
        }
    }

    public void resume() {
        if (playerContract != null) {
            playerContract.resume();
        }
    }

    public void startStream() {
        if (lsConnection != null) {
            lsConnection.start();
        }
    }

    /**
     * Stops the connection but keeps the manager, then stops and drops the contract, so a later
     * applyConfig builds a new contract on the same manager.
     */
    public void stop() {
        if (lsConnection != null) {
            lsConnection.stop();
        }
        if (playerContract != null) {
            playerContract.stop();
            playerContract = null;
        }
    }

    public void quitGame() {
        if (lsConnection != null) {
            lsConnection.quitGame();
        }
    }

    public void prepareReEnter() {
        if (lsConnection != null) {
            lsConnection.resetFrameFlags();
        }
    }

    /**
     * The old contract is stopped and dropped before the connection is recreated, so applyConfig
     * builds a new contract 50 ms later on the main thread. The log calls dereference lsConnection
     * without a null check.
     */
    public void restartConnect() {
        if (playerContract != null) {
            playerContract.stop();
            playerContract = null;
        }
        VIULogger.water(Log.DEBUG, TAG, "PlayerControl restartRtc 0, isPlaying = " + lsConnection.isPlaying());
        StreamFactory.recreateConnection();
        // The task runs 50 ms later on the main thread and reaches applyConfig through
        // getInstance, so if releaseInstance ran in between, a fresh instance is configured
        // instead of this one.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Raised before the restart, so isPriorityRequested reports true while the new
                // stream starts.
                setPriorityChecking(true);
                VIULogger.water(Log.DEBUG, TAG, "PlayerControl restartRtc 1, isPlaying = " + lsConnection.isPlaying());
                getInstance().applyConfig(PlayerConfig.create(DataCenter.getInstance().getSettings().playConfig));
                // The connection is stopped before start so that the stream restarts against the
                // freshly created view.
                stopConnection();
                startStream();
                VIULogger.water(Log.DEBUG, TAG, "PlayerControl restartRtc 2, isPlaying = " + lsConnection.isPlaying());
            }
        }, 50);
    }

    /**
     * Unlike stop, leaves the contract and the manager object in place.
     */
    public void stopConnection() {
        if (lsConnection != null) {
            lsConnection.stop();
        }
    }

    /**
     * Ends the stream's start-up when the start status is left: a launch still in flight is
     * interrupted. The connection stays for the playing status; release and re-entry stop it
     * themselves.
     */
    public void stopStream() {
        pauseStream();
    }

    /**
     * Unlike onCodecChange, this does not set the monitor's released flag, so restoreRender will
     * not restart the render it stops.
     */
    public void stopRender() {
        if (playerContract != null) {
            playerContract.release();
        }
    }

    public boolean isPriorityRequested() {
        return priorityChecking;
    }

    public InputSender getInputSender() {
        return inputSender;
    }

    /**
     * One GamePadInput per instance, built with the object; it does not depend on lsConnection and
     * restartConnect does not rebuild it.
     */
    private final IGamePadInput connection = new GamePadInput();

    /**
     * Input and control packets for the stream connection in use.
     */
    public IGamePadInput getConnection() {
        return connection;
    }

    /**
     * One sender per PlayerControl, so it reads the manager and blocked state of the instance that
     * created it.
     */
    InputSender inputSender = new InputSender();

    /**
     * Each method sends only when the manager exists and reports connected, input is not blocked,
     * and StreamFactory has a connection; otherwise the event is dropped without notice. Sent
     * mouse, keyboard and gamepad events are counted in UserEventStatsManager.
     */
    public class InputSender {
        /**
         * Differs from mouseEventAlt only in the third byte passed: 8 here, 9 there.
         */
        public void mouseEvent(byte eventButton, short deltaX, short deltaY) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseEvent((byte) 1, eventButton, (byte) 8, (byte) 9, deltaX, deltaY);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        public void keyboard(short keyCode, byte keyDirection, byte modifierFlags) {
            refreshInputState();
            // Logged before the gate, so blocked keys are still logged; a direction of 3 is
            // labelled DOWN and any other value UP.
            LogHelper.log(TAG, "sendKeyboardInput: " + keyCode + ",keyDirection:" + (keyDirection == 3 ? "DOWN" : "UP"));
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendKeyboardInput(keyCode, keyDirection, modifierFlags);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_KEYBOARD);
                }
            }
        }

        /**
         * Differs from moveMouse only in the first byte passed: 8 here, 7 there.
         */
        public void moveMouseAlt(byte movement) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseMove((byte) 8, movement);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        public void moveMouse(byte movement) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseMove((byte) 7, movement);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        public void mouseEventAlt(byte eventButton, short deltaX, short deltaY) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseEvent((byte) 1, eventButton, (byte) 9, (byte) 9, deltaX, deltaY);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        /**
         * Uses sendMouseButton with a trailing 8, while mouseButton takes a different path.
         */
        public void mouseButtonAlt(short buttonState, short buttonCode) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseButton(buttonState, buttonCode, (byte) 8);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        /**
         * Goes through sendMouseMove, not sendMouseButton, and narrows both shorts to byte, so a
         * buttonCode of 300 is sent as 44 (300 - 256).
         */
        public void mouseButton(short buttonState, short buttonCode) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseMove((byte) buttonState, (byte) buttonCode);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        public void scroll(byte scroll) {
            refreshInputState();
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendMouseScroll(scroll);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
                }
            }
        }

        /**
         * Listener dispatch and the log line both happen before the gate, so they occur even when
         * the stream is down or input is blocked.
         */
        public void controllerState(short controllerNumber, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
            refreshInputState();
            updateGamepadJson(activeGamepadMask, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
            LogHelper.log(TAG, "sendControllerInput: controllerNumber" + controllerNumber + ",activeGamepadMask" + activeGamepadMask
                    + ",buttonFlags" + buttonFlags + ",leftTrigger" + leftTrigger + ",rightTrigger" + rightTrigger + ",leftStickX" + leftStickX
                    + ",leftStickY" + leftStickY + ",rightStickX" + rightStickX + ",rightStickY" + rightStickY);
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendControllerState(controllerNumber, activeGamepadMask, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
                    UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_GAMEPAD);
                }
            }
        }

        /**
         * Neither this nor sendData refreshes inputBlocked or records stats.
         */
        public void sendGameData(byte[] data) {
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    streamConnection().sendGameData(data);
                }
            }
        }

        /**
         * Looked up from StreamFactory on every call instead of being cached, so each send uses
         * whatever connection the factory holds at that moment; each sender calls it twice, once
         * to check it and once to send.
         */
        private StreamConnection streamConnection() {
            return StreamFactory.getConnection();
        }

        public void sendData(byte[] data) {
            if (lsConnection != null && lsConnection.isConnected() && !inputBlocked) {
                if (streamConnection() != null) {
                    // The whole array's length is passed as the count.
                    streamConnection().sendData(data, data.length);
                }
            }
        }
    }
}
