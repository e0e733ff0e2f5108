/*
 * Drives the flow as a single current state: init begins with the init state, each state asks for
 * the next through switchStatus, and startRelease forces the releasing state. Every change goes
 * through requestStart, which refuses all requests while releasing, and then enterStatus, which
 * announces the change, stops the old instance and builds and starts the new one. A timeout
 * registered in init under TimeoutKeys.TASK feeds its count to the current state's update, and
 * uninit cancels it. The visited set and previous state record the path taken since the last init.
 */
package com.draletro.core.gameFlow;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.GameStateEvent;
import com.draletro.play.binding.audio.AudioStatusManager;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class GameFlowManager implements GameFlowApi, GameStatusApi.StatusListener {

    // single instance
    private static GameFlowManager instance = null;
    String tag = "GameFlow";
    GameStatusApi currentStatus;
    /**
     * Type of the state replaced by the last enterStatus; init resets it to none but uninit leaves
     * it.
     */
    GameStatus previousState = GameStatus.none;

    // statuses visited since init
    ConcurrentHashMap<GameStatus, GameStatus> visitedStatuses = new ConcurrentHashMap<GameStatus, GameStatus>();

    /**
     * Lazy singleton created on first call; release drops it, so the next call builds a fresh
     * manager with an empty visited set.
     */
    public static GameFlowApi getInstance() {
        if (null == instance) {
            instance = new GameFlowManager();
        }
        return instance;
    }

    public static void release() {
        if (null != instance) {
            instance.uninit();
            instance = null;
        }
    }

    @Override
    public synchronized void switchStatus(GameStatus status, LinkedHashMap<String, Object> params) {
        // States reach here through their switchTo, so the releasing guard in requestStart applies
        // to their requests as well.
        requestStart(status, params);
    }

    @Override
    public boolean isIdle() {
        return getState() == GameStatus.none;
    }

    @Override
    public synchronized boolean startRelease(ReportCode reportCode) {
        // Releasing is refused when no state is running or a release is already under way;
        // otherwise the report code travels to the releasing state under the key REPORT_CODE.
        if (isInState(GameStatus.none) || isInState(GameStatus.releasing)) {
            VIULogger.water(VIULogger.ERROR, tag, "startReleaseSDK fail,state:" + getState());
            return false;
        }
        VIULogger.water(VIULogger.WATER, tag, "startReleaseSDK");
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("REPORT_CODE", reportCode);
        requestStart(GameStatus.releasing, params);
        return true;
    }

    @Override
    public boolean isInState(GameStatus status) {
        return getState() == status;
    }

    @Override
    public GameStatus getState() {
        // No instance means idle, so none is reported both before init and after a stop.
        return currentStatus != null ? currentStatus.getType() : GameStatus.none;
    }

    void enterStatus(GameStatus status, LinkedHashMap<String, Object> params) {
        // The event is posted before the old state stops, so getState still yields the outgoing
        // type; going from init to prepareArea posts (init, prepareArea).
        EventBusManager.getInstance().post(new GameStateEvent(getState(), status));
        previousState = getState();
        stopCurrentStatus();
        currentStatus = status.createInstance(this, params);
        currentStatus.start();
        AudioStatusManager.getInstance().refreshAudioStatus();
        // The map serves as a set: key and value are the same type, so a repeat visit changes
        // nothing.
        visitedStatuses.put(status, status);
    }

    @Override
    public boolean hasVisited(GameStatus status) {
        return visitedStatuses.containsKey(status);
    }

    /**
     * request to start a status, ignored while releasing.
     */
    void requestStart(GameStatus status, LinkedHashMap<String, Object> params) {
        VIULogger.water(VIULogger.DEBUG, tag, "API-> start() ready start " + status.getMsg());
        // Once releasing, every further request, including one from the releasing state itself, is
        // dropped; init and uninit still leave it because they stop the current state directly.
        if (isInState(GameStatus.releasing)) {
            VIULogger.water(VIULogger.WATER, tag, "API-> start() ready start error, curStatus:" + getState());
        } else {
            enterStatus(status, params);
        }
    }

    @Override
    public boolean isReleasing() {
        return getState() == GameStatus.releasing;
    }

    void cancelTimeout() {
        TimeoutManager.getInstance().unregister(TimeoutKeys.TASK);
    }

    void scheduleTimeout() {
        TimeoutManager.getInstance().register(TimeoutKeys.TASK,
                TimeoutKeys.TASK_LOOP_TIMEOUT,
                -1, new TimeoutCallback() {

                    @Override
                    public void onTimeout(String timeoutKey, long count) {
                        if (null != currentStatus) {
                            // The count is passed through as the tick's loop value; ticks arriving
                            // before the new state's onStart runs are dropped by its running
                            // check.
                            currentStatus.update(count);
                        }
                    }
                }
        );
    }

    /**
     * stop current status
     */
    void stopCurrentStatus() {
        if (currentStatus != null) {
            currentStatus.stop();
            currentStatus = null;
        }
    }

    /**
     * destroy status mgr
     */
    public void uninit() {
        VIULogger.water(VIULogger.WATER, tag, "API-> unInit");
        cancelTimeout();
        stopCurrentStatus();
        visitedStatuses.clear();
    }

    @Override
    public void init() {
        VIULogger.water(VIULogger.WATER, tag, "API-> init");
        scheduleTimeout();
        // A state left over from a missing release is stopped here, so the init state starts from
        // idle and passes the releasing guard.
        if (currentStatus != null) {
            VIULogger.water(VIULogger.ERROR, tag, "you should call ILightPlay.release() befor ILightPlay.init()");
            currentStatus.stop();
            currentStatus = null;
        }
        previousState = GameStatus.none;
        visitedStatuses.clear();
        requestStart(GameStatus.init, null);
    }

    @Override
    public boolean isPlaying() {
        return getState() == GameStatus.playing;
    }
}
