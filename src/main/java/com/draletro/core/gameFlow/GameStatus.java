/*
 * Lists every flow state with a display text and the class that runs it, and builds that class on
 * demand for the manager. createInstance constructs the class through its no-argument constructor
 * and calls create with the enum constant as the type, so each instance knows which state it is.
 */
package com.draletro.core.gameFlow;

import com.draletro.core.gameFlow.status.DirectScanCodeStatus;
import com.draletro.core.gameFlow.status.GameFlowStatus;
import com.draletro.core.gameFlow.status.GameStatusManager;
import com.draletro.core.gameFlow.status.GsmAndLsStatus;
import com.draletro.core.gameFlow.status.InitStatus;
import com.draletro.core.gameFlow.status.PlayingGameStatus;
import com.draletro.core.gameFlow.status.ReEnterGameStatus;
import com.draletro.core.gameFlow.status.RePrepareAreaStatus;
import com.draletro.core.gameFlow.status.ReportCodeStatus;
import com.draletro.core.gameFlow.status.StartPlayStatus;

import java.util.LinkedHashMap;

public enum GameStatus {
    // idle, no status instance
    none("idle", null),

    // init status when sdk init
    init("初始化", InitStatus.class),

    // game flow status
    prepareArea("准备区域服务器", GameFlowStatus.class),
    // request game resource
    allocResource("申请游戏资源", GameStatusManager.class),
    rePrepareArea("重新申请区域分配", RePrepareAreaStatus.class),
    directScanCode("扫码手柄直接control", DirectScanCodeStatus.class),
    waitingStartGame("等待Startplay", StartPlayStatus.class),
    startGsmAndLs("启动GSM和LS", GsmAndLsStatus.class),
    reEnterGame("重新申请游戏资源", ReEnterGameStatus.class),

    playing("运行中", PlayingGameStatus.class),
    // game release
    releasing("释放中", ReportCodeStatus.class);

    Class<?> mClsImplement;
    String msg;

    GameStatus(String desc, Class<?> cls) {
        msg = desc;
        mClsImplement = cls;
    }

    /**
     * create
     *
     * @param listener  game event listener.
     * @param mapParams Map object.
     * @return game status object.
     */
    public GameStatusApi createInstance(GameStatusApi.StatusListener listener, LinkedHashMap<String, Object> mapParams) {
        GameStatusApi obj = null;
        try {
            // none has no class, so asking for it yields null rather than an instance.
            if (mClsImplement == null) {
                return null;
            }
            obj = (GameStatusApi) mClsImplement.newInstance();
            obj.create(this, listener, mapParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getMsg() {
        // For example none gives none(idle-0); the number is the declaration position, so
        // reordering constants changes it.
        return toString() + "(" + msg + "-" + ordinal() + ")";
    }
}
