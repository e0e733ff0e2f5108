/*
 * Runs named timeouts off one java.util.Timer that ticks every 100 ms on its own thread. Each tick
 * measures the real time since the previous tick and adds it to every entry in the shared
 * concurrent map. An entry whose total reaches its interval is removed or reset, and its callback
 * is queued on the network executor. register starts the timer on first use under the instance
 * lock, and clearTimers cancels it and empties the map, so the next register starts over.
 */
package com.draletro.core.common.timeout;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.utils.AppExecutors;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutManager {

    /**
     * Tick period in milliseconds given to Timer.schedule. An entry fires on the first tick at or
     * past its interval, so firing can lag by up to about one tick; for example, an interval of
     * 250 fires on the third tick, once about 300 ms have added up.
     */
    private final long checkInterval = 100;
    /**
     * Wall-clock time of the previous tick, written on the timer thread, so each tick adds the
     * real gap rather than assuming exactly checkInterval passed.
     */
    private long lastCheckTime = 0;
    /**
     * Set by startTimer and cleared by clearTimers; register reads it under the instance lock so
     * the timer is started at most once per clear.
     */
    private boolean running = false;

    private static TimeoutManager instance;
    private Timer timer;
    private TimerTask timerTask;

    private volatile ConcurrentHashMap<String,TimeoutEntry> timeouts = new ConcurrentHashMap<>();

    public TimeoutManager() {
    }

    /**
     * Creates the shared instance lazily, checking again inside a class lock; the public
     * constructor still lets other instances exist with their own timers.
     */
    public static TimeoutManager getInstance() {
        if (instance == null) {
            synchronized (TimeoutManager.class) {
                if (instance == null) {
                    instance = new TimeoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called only from register while it holds the instance lock. A cancelled Timer cannot be
     * scheduled again, which is why clearTimers nulls both fields so this builds fresh ones.
     * lastCheckTime is set just before scheduling with no delay, so the first tick adds almost
     * nothing.
     */
    private void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }

        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    long elapsed = now - lastCheckTime;
                    // Runs on the Timer's thread; callbacks are not run here but handed to the
                    // network executor by notifyTimeout.
                    checkTimeouts(elapsed);
                    lastCheckTime = now;
                }
            };
        }

        if (this.timer == null || this.timerTask == null) {
            return;
        }

        running = true;
        lastCheckTime = System.currentTimeMillis();
        this.timer.schedule(this.timerTask, 0, TimeoutManager.this.checkInterval);
    }

    /**
     * Cancels the task and timer, then drops every entry, so a later register starts a new timer
     * with an empty table; callbacks already handed to the executor still run.
     */
    public synchronized void clearTimers() {
        VIULogger.water(Log.INFO, "TimeoutManager", "clean timers");

        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (timeouts != null) {
            timeouts.clear();
        }

        running = false;
    }

    /**
     * Adds time to one entry by hand; an unknown key is ignored, and the entry is only checked
     * against its interval on the next tick.
     */
    public void update(String key, long elapsed) {
        TimeoutEntry entry;
        if (timeouts != null && timeouts.containsKey(key)) {
            entry = timeouts.get(key);
            entry.addElapsed(elapsed);
        }
    }

    /**
     * The new entry replaces any entry under the same key, discarding the old one's accumulated
     * time. With callNow the callback is also queued at once, outside the lock, on top of the
     * scheduled firings.
     */
    public void register(final String key, final long interval, final int repeat , final TimeoutCallback callback, boolean callNow) {
        // Locks on the instance, the same lock clearTimers holds, so concurrent first registrations
        // cannot start two timers.
        synchronized (this) {
            if (!running) {
                startTimer();
            }

            TimeoutEntry entry = new TimeoutEntry(key, interval, repeat ,callback);
            if (timeouts.containsKey(key)) {
                timeouts.replace(key, entry);
            } else {
                timeouts.put(key, entry);
            }
        }
        if (callNow) {
            notifyTimeout(callback,key,interval);
        }
    }

    public void register(final String key, final long interval, final int repeat , final TimeoutCallback callback) {
        this.register(key,interval,repeat,callback,false);
    }


    /**
     * repeat 0 is never decremented in checkTimeouts and is removed at its first firing, so this
     * is a one-shot timeout; repeating callers pass -1.
     */
    public void register(final String key, final long interval, final TimeoutCallback callback) {
        this.register(key,interval,0,callback);
    }

    public boolean isRegistered(String key) {
        return timeouts != null && timeouts.containsKey(key);
    }

    /**
     * Only the flag is set; the entry stays in the table and can still fire, depending on the
     * check in checkTimeouts.
     */
    public void pause(String key) {
        TimeoutEntry entry;
        if (timeouts != null && timeouts.containsKey(key)) {
            entry = timeouts.get(key);
            entry.paused = true;
        }
    }

    /**
     * Null or empty keys are ignored; a firing already queued for the key still runs after
     * removal.
     */
    public void unregister(String key) {
        if (timeouts == null || key == null || key.length() <= 0) {
            return;
        }
        if (timeouts.containsKey(key)) {
            timeouts.remove(key);
        }
    }

    /**
     * An entry reaching its interval fires once per tick. If remaining is above zero it loses one
     * per firing and the entry is removed on reaching zero; an entry already at zero is removed at
     * its first firing; a negative count is never touched, so the entry is reset and fires every
     * interval. Example: remaining 2 fires, drops to 1 and is reset, then fires again, drops to 0
     * and is removed.
     */
    private void checkTimeouts(long elapsed) {
        if (timeouts == null) {
            return;
        }

        Iterator<TimeoutEntry> iterator =  timeouts.values().iterator();
        while (iterator.hasNext()) {
            TimeoutEntry tmp = iterator.next();
            if (tmp == null) {
                continue;
            }

            // Time is skipped only when the entry is paused and the connection info reports
            // isOnBack; in every other case a paused entry keeps counting.
            if (!tmp.paused || !DataCenter.getInstance().getConnectionInfo().isOnBack()) {
                tmp.elapsed += elapsed;
            }

            if (tmp.elapsed >= tmp.interval) {
                final TimeoutCallback callback = tmp.callback;
                if (tmp.remaining > 0) {
                    int tmpRemaining = tmp.remaining;
                    tmpRemaining--;
                    tmp.remaining = tmpRemaining;
                }
                if (tmp.remaining == 0) {
                    // Removal goes through the iterator, which ConcurrentHashMap supports while
                    // other threads register or unregister.
                    iterator.remove();
                } else {
                    tmp.reset();
                }
                if (callback != null) {
                    notifyTimeout(callback, tmp.key, tmp.interval);
                }
            }
        }
    }

    /**
     * Queues the callback on the network executor so a slow callback never delays the timer
     * thread's next tick.
     */
    private void notifyTimeout(final TimeoutCallback callback,final String key,long interval) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTimeout(key, interval);
                }
            }
        });
    }
}
