/*
 * Base for each flow state: the manager calls create with the state's type, listener and
 * parameters, then start, then update on each timer tick, and finally stop. start defers the
 * subclass onStart to the main thread, and update forwards ticks to onTick only after that
 * deferred start has run. A subclass leaves its state by calling switchTo, which hands the request
 * to the listener; in the manager that request stops this instance and builds the next one.
 */
package com.draletro.core.gameFlow;

import android.os.Handler;
import android.os.Looper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.utils.StartupTimer;

import java.util.LinkedHashMap;

public abstract class AbstractGameStatus implements GameStatusApi {
    private GameStatus type;
    private StatusListener statusListener;
    private LinkedHashMap<String, Object> params = null;
    private boolean running;
    /**
     * Handler and runnable of a start that was posted but may not have run yet; both stay set
     * after the runnable runs and are cleared only by cancelStartTask.
     */
    Handler handler = null;
    Runnable startRunnable = null;
    // status start time
    protected long startTime;

    protected Object getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * status is stopped immediately after api is called.
     */
    @Override
    public void stop() {
        // If stop lands inside the 5 ms start delay, the runnable is removed first, so onStart
        // never runs but onStop still does.
        VIULogger.water(VIULogger.INFO, getLogTag(), "API-> stop() ");
        // remove runnable if task is pended.
        cancelStartTask();
        params = null;
        running = false;
        onStop();
        // startTime is set in create, so fullTime counts milliseconds from creation to stop, start
        // delay included.
        long loop = System.currentTimeMillis() - startTime;
        StartupTimer.getInstance().appendLog(getLogTag() + " fullTime:" + loop, true);
    }

    /**
     * status will be ticked for updating when api is called.
     */
    @Override
    public void update(long loop) {
        if (running) onTick(loop);
    }

    /**
     * create status, and update some properts.
     *
     * @param type     current status type.
     * @param listener called when status changed.
     * @param params   status paramete
     */
    @Override
    public void create(GameStatus type, StatusListener listener, LinkedHashMap<String, Object> params) {
        this.type = type;
        statusListener = listener;
        this.params = params;
        this.running = false;
        VIULogger.water(VIULogger.WATER, getLogTag(), "API-> create() ");
        startTime = System.currentTimeMillis();
        onCreate();
    }

    protected void switchTo(GameStatus targetStatus) {
        switchTo(targetStatus, null);
    }

    protected void switchTo(GameStatus targetStatus, LinkedHashMap<String, Object> params) {
        // Switching to the state already held is refused and only logged, so a state cannot
        // restart itself through this path.
        if (getType() == targetStatus) {
            VIULogger.water(VIULogger.ERROR, getLogTag(), "start fail,status is the same as current one");
        } else {
            VIULogger.water(VIULogger.WATER, getLogTag(), "ready switch to " + targetStatus.getMsg());
            statusListener.switchStatus(targetStatus, params);
        }
    }

    protected String getLogTag() {
        // Before create the type is null and the tag reads GameStatus_null.
        return "GameStatus_" + type;
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onTick(long loop);

    @Override
    public GameStatus getType() {
        return type;
    }

    /**
     * status will start by scheduled runnable when api is called.
     */
    @Override
    public void start() {
        // Both branches bind to the main looper, so onStart always runs on the main thread about 5
        // ms later, never inside start itself.
        handler = (Looper.getMainLooper() == Looper.myLooper()) ? new Handler() : new Handler(Looper.getMainLooper());
        startRunnable = new Runnable() {
            @Override
            public void run() {
                VIULogger.water(VIULogger.WATER, getLogTag(), "API-> start() ");
                running = true;
                onStart();
            }
        };
        boolean isSuccess = handler.postDelayed(startRunnable, 5);
        VIULogger.water(VIULogger.WATER, getLogTag(), "API-> post start runnable result: " + isSuccess);
    }

    void cancelStartTask() {
        if (handler != null && startRunnable != null) {
            handler.removeCallbacks(startRunnable);
            startRunnable = null;
            handler = null;
        }
    }
}
