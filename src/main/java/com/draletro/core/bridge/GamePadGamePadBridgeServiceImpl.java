/*
 * Gives the game pad layer one shared object through which it reaches the rest of the player. Most
 * methods are one-line reads of DataCenter state (settings, the live session, connection info),
 * view lookups through ViewManager, or log writes through VIULogger at a fixed level. The send
 * methods each build a byte packet with PacketCreator and push it over the PlayerControl
 * connection, so they need a live connection when called. isGamePadEffectDevice builds a key from
 * this device's hardware fields and checks it against a device list from the cloud config.
 */
package com.draletro.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.draletro.core.api.APIFactory;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.input.InputVibrator;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.deviceInfo.DeviceInfoEntity;
import com.draletro.player.PlayerControl;

import java.util.List;

public class GamePadGamePadBridgeServiceImpl implements IGamePadBridgeService {
    private final static String TAG = "GamePadGamePadBridgeSer";
    /**
     * Holds the shared instance; it is created by getInstance and never reset in this class.
     */
    private static volatile GamePadGamePadBridgeServiceImpl sIBrigeService;

    private GamePadGamePadBridgeServiceImpl() {
    }

    /**
     * Returns the shared instance, creating it on the first call while the field is still null.
     */
    public static GamePadGamePadBridgeServiceImpl getInstance() {
        if (sIBrigeService == null) {
            synchronized (GamePadGamePadBridgeServiceImpl.class) {
                sIBrigeService = new GamePadGamePadBridgeServiceImpl();
            }
        }
        return sIBrigeService;
    }

    /**
     * Each logging method forwards tag and msg unchanged to VIULogger.water, with the level
     * matching the method name.
     */
    @Override
    public void debugLog(String tag, String msg) {
        VIULogger.water(VIULogger.DEBUG, tag, msg);
    }

    @Override
    public void infoLog(String tag, String msg) {
        VIULogger.water(VIULogger.INFO, tag, msg);
    }

    @Override
    public void errorLog(String tag, String msg) {
        VIULogger.water(VIULogger.ERROR, tag, msg);
    }

    @Override
    public void warnWater(String tag, String msg) {
        VIULogger.water(VIULogger.WARN, tag, msg);
    }

    @Override
    public void serverWater(String tag, String msg) {
        VIULogger.water(VIULogger.SERVER, tag, msg);
    }

    @Override
    public void waterLog(String tag, String msg) {
        VIULogger.water(VIULogger.WATER, tag, msg);
    }

    /**
     * The caller's funCode, errCode and msg are passed through to the report. ReportCode has no
     * success field: its flag is the exit flag, which a game pad report never sets.
     */
    @Override
    public void reportWater(int funCode, int errCode, boolean isSuccess, String msg) {
        AppReportDispatcher.getInstance().postReportDefault(ReportCode.getEnum(funCode, errCode, false, msg));
    }

    @Override
    public Context getContext() {
        // Returns whatever context DataCenter settings hold; no null check is done here.
        return DataCenter.getInstance().getSettings().appContext;
    }

    @Override
    public ViewGroup getParentView() {
        // The LightPlayView itself serves as the parent ViewGroup. A missing view is logged at
        // ERROR and null is returned, so callers must handle null.
        LightPlayView lpView = ViewManager.getInstance().getView();
        if (lpView == null) {
            VIULogger.water(VIULogger.ERROR, TAG, "getParentView lpView null");
            return null;
        }
        return lpView;
    }

    @Override
    public Activity getActivity() {
        Activity activity = ViewManager.getInstance().getActivity();
        if (activity == null) {
            VIULogger.water(VIULogger.ERROR, TAG, "getActivity lpView null");
            return null;
        }
        return activity;
    }

    @Override
    public LightPlayView getLpView() {
        // Unlike getParentView, this returns a null view without logging.
        return ViewManager.getInstance().getView();
    }

    @Override
    public boolean isFullScreen() {
        // Full-screen state comes from the ILightPlay object that APIFactory creates, not from
        // DataCenter settings.
        return APIFactory.createILightPlay().isFullScreen();
    }

    @Override
    public boolean isRelativeMode() {
        return DataCenter.getInstance().getSettings().isRelativeMode;
    }

    @Override
    public boolean isSpecialInputMode() {
        return DataCenter.getInstance().getLsSession().specialMode;
    }

    @Override
    public boolean isJoinWatchMode() {
        return DataCenter.getInstance().getSettings().isWatchMode();
    }

    @Override
    public boolean hasAllocateControl() {
        // Control counts as allocated only when the session's control vPad id is positive; 0 or a
        // negative id means none.
        return DataCenter.getInstance().getLsSession().getControlVPadId() > 0;
    }

    @Override
    public boolean isPhone() {
        return DataCenter.getInstance().getSettings().isPhone;
    }

    @Override
    public boolean isInZoom() {
        // Defaults to false, so a missing view reads as not zoomed.
        boolean inZoom = false;
        LightPlayView lpView = ViewManager.getInstance().getView();
        if (lpView != null) {
            inZoom = lpView.isInZoom();
        }
        return inZoom;
    }

    @Override
    public String getGamePadUrl() {
        return DataCenter.getInstance().getLsSession().controllerGamePadUrl;
    }

    @Override
    public String getUUID() {
        return DataCenter.getInstance().getSettings().uuid;
    }

    @Override
    public int getGameType() {
        return DataCenter.getInstance().getSettings().gameType;
    }

    @Override
    public boolean isExistInputDevices() {
        // Input device presence is shared state in DataCenter connection info; setExistInputDevice
        // writes the same flag that is read here.
        return DataCenter.getInstance().getConnectionInfo().isExistInputDevices();
    }

    @Override
    public void setExistInputDevice(boolean exist) {
        DataCenter.getInstance().getConnectionInfo().setExistInputDevices(exist);
    }

    @Override
    public int getGid() {
        return DataCenter.getInstance().getLsSession().getGid();
    }

    @Override
    public String getControllerRsp() {
        return DataCenter.getInstance().getLsSession().getControllerRsp();
    }

    @Override
    public boolean isFullLandScape() {
        return DataCenter.getInstance().getSettings().isFullLandScape;
    }

    @Override
    public boolean isPhysicalInputDeviceDisable() {
        return DataCenter.getInstance().getConnectionInfo().isPhysicalInputDeviceDisable();
    }

    @Override
    public boolean isGamePadEffectDevice() {
        // A missing cloud config body or device list means the device does not match.
        CloudJsonEntity.BodyBean bodyBean = CloudConfigCenter.getInstance().getBody();
        if (bodyBean == null) {
            return false;
        }
        List<String> devices = bodyBean.getGamePadEffectDeviceList();
        if (devices == null) {
            return false;
        }
        // The key is brand, model, board and hardware joined by hyphens. For example brand A,
        // model B, board C and hardware D give "A-B-C-D", which must equal a list entry exactly,
        // including case.
        DeviceInfoEntity deviceInfoEntity = DeviceInfoCollector.getInstance().createDeviceInfoCopy();
        StringBuilder sb = new StringBuilder();
        sb.append(deviceInfoEntity.brand);
        sb.append("-");
        sb.append(deviceInfoEntity.model);
        sb.append("-");
        sb.append(deviceInfoEntity.board);
        sb.append("-");
        sb.append(deviceInfoEntity.hardware);
        String device = sb.toString();
        VIULogger.water(VIULogger.WATER, TAG, "REG INFO :" + device);
        // Linear scan of the list; the first exact match returns true.
        for (int i = 0; i < devices.size(); i++) {
            if (device.equals(devices.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        return GameFlowManager.getInstance().isPlaying();
    }

    @Override
    public void vibrateTimes(int times) {
        InputVibrator.getInstance().vibrate(times);
    }

    @Override
    public void sendDismissData() {
        // Each send method takes the same two steps: build the packet synchronously, then hand it
        // to the connection from PlayerControl.
        byte[] dismissData = PacketCreator.createDismissPacket();
        PlayerControl.getInstance().getConnection().sendControlPacket(dismissData);
    }

    @Override
    public void sendEnterData() {
        byte[] enterData = PacketCreator.createEnterPacket();
        PlayerControl.getInstance().getConnection().sendControlPacket(enterData);
    }

    @Override
    public void QuickClickOccur() {
        // Only sets a flag in the debug settings; nothing is sent to the server.
        DataCenter.getInstance().getDebugSettings().setQuickClickOccurred(true);
    }

    @Override
    public void sendInsertData(String msg) {
        // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII text
        // goes out as multi-byte sequences.
        byte[] insertData = PacketCreator.createInsertPacket(msg.getBytes());
        PlayerControl.getInstance().getConnection().sendControlPacket(insertData);
    }

    @Override
    public void sendDeleteData(int len) {
        byte[] deleteData = PacketCreator.createDeletePacket(len);
        PlayerControl.getInstance().getConnection().sendControlPacket(deleteData);
    }

    @Override
    public void sendKeyboardHeight(int height) {
        byte[] keyboardHeight = PacketCreator.createKeyboardHeightPacket(height);
        PlayerControl.getInstance().getConnection().sendControlPacket(keyboardHeight);
    }

    @Override
    public void sendAndroidEventCode(int code) {
        byte[] androidEventCode = PacketCreator.createAndroidEventCodePacket(code);
        PlayerControl.getInstance().getConnection().sendControlPacket(androidEventCode);
    }
}
