/*
 * Runs a listener callback repeatedly, with a period given in seconds or minutes, on its own
 * HandlerThread. start schedules the first tick, optionally lined up to a multiple of the period
 * on the wall clock. Each tick message calls onTick with the real time since the previous tick,
 * then schedules the next one with a delay shortened by any lateness. stop cancels pending ticks,
 * queues a stop message that calls onStop on the handler thread, and drops the thread so a later
 * start builds a new one.
 */
package com.draletro.core.datareport.qualityReport.helper;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.utils.SystemUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 以一定的周期触发某项任务
 */
public class PeriodTrigger {
    private final int periodUnits;//周期的数字数，如每3min periodUnits=3;每3s :periodUnits=3
    private final TimeUnit timeUnit;
    private final boolean alignToUnit;//是否对齐到以periodUnits为周期的整点
    /**
     * Zero until the constructor accepts the unit; the minute count is converted here while the
     * periodUnits field keeps the unconverted count for alignment.
     */
    private int periodMs;//每个周期的毫秒数
    /**
     * Acts as the "already scheduled" flag for start: only a value of zero lets start schedule a
     * first tick.
     */
    private long nextTriggerTimeMs;//下次触发时间

    private volatile TickListener listener;
    private TriggerHandler handler;
    private HandlerThread handlerThread;
    /**
     * Wall-clock time of the previous tick, or of start before the first tick; the delta passed to
     * onTick is measured from it.
     */
    private long lastTriggerTimeMs;
    private volatile boolean running = false;
    private String name;   //监控点触发tag

    public PeriodTrigger(int periodUnits, TimeUnit timeUnit, boolean alignToUnit, String tag) {
        this.periodUnits = periodUnits;
        this.timeUnit = timeUnit;
        this.alignToUnit = alignToUnit;

        this.name = tag;

        if (TimeUnit.SECONDS == timeUnit) {
            periodMs = periodUnits * 1000;
        } else if (TimeUnit.MINUTES == timeUnit) {
            periodUnits = periodUnits * 60;
            periodMs = periodUnits * 1000;
        }

        // Any unit other than seconds or minutes throws before a thread is created.
        if (timeUnit == TimeUnit.SECONDS || timeUnit == TimeUnit.MINUTES) {
            handlerThread = new HandlerThread("PT-" + tag);
            handlerThread.start();

            handler = new TriggerHandler(handlerThread.getLooper());
        } else {
            throw new IllegalArgumentException("timeunit must be minute or second");
        }
    }

    /**
     * A second call before stop does nothing once a first tick is scheduled, since nextTriggerTimeMs
     * is then non-zero; only the listener and running flag are replaced.
     */
    public void start(TickListener tickListener) {
        // After stop the handler is null, so a new thread is started and nextTriggerTimeMs is
        // reset so the first tick below gets scheduled again.
        if (handler == null) {
            handlerThread = new HandlerThread("PT-" + name);
            handlerThread.start();
            handler = new TriggerHandler(handlerThread.getLooper());
            nextTriggerTimeMs = 0;
        }

        running = true;
        listener = tickListener;

        long current = System.currentTimeMillis();
        Date date = new Date(current);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZZ", Locale.getDefault());

        if (nextTriggerTimeMs == 0) {
            // Alignment rounds the current time down to a multiple of the period and schedules one
            // period later. Example: a 5-second period started at 17.345 s rounds to 15.000 s and
            // first fires at 20.000 s, after 2655 ms.
            if (alignToUnit) {
                Calendar dateTime = Calendar.getInstance();
                dateTime.setTimeInMillis(current);
                if (TimeUnit.SECONDS == timeUnit) {
                    int second = dateTime.get(Calendar.SECOND);
                    dateTime.set(Calendar.MILLISECOND, 0);
                    dateTime.set(Calendar.SECOND, second - (second % periodUnits));
                } else if (TimeUnit.MINUTES == timeUnit) {
                    int minute = dateTime.get(Calendar.MINUTE);
                    dateTime.set(Calendar.SECOND, 0);
                    dateTime.set(Calendar.MILLISECOND, 0);
                    dateTime.set(Calendar.MINUTE, minute - (minute % periodUnits));
                }

                // The first delta is measured from the real start time, not from the rounded time,
                // so it is usually shorter than one period when aligned.
                lastTriggerTimeMs = current;
                nextTriggerTimeMs = dateTime.getTimeInMillis() + periodMs;
            } else {
                lastTriggerTimeMs = current;
                nextTriggerTimeMs = current + periodMs;
            }

            VIULogger.water(Log.DEBUG, "PeriodTrigger-" + name, "START:" + formatter.format(date) + ", mLastTriggerTimeMs: " + lastTriggerTimeMs + ", mNextTriggerTimeMs: " + nextTriggerTimeMs + ", delay: " + (nextTriggerTimeMs - current));
            if (handler != null) {
                handler.sendEmptyMessageDelayed(10000, nextTriggerTimeMs - current);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }


    public void release() {
    }

    public void stop() {
        // A second stop, or a stop before start, returns here and sends no stop message.
        if (!running) {
            return;
        }

        VIULogger.water(Log.VERBOSE, "PeriodTrigger", "stop");
        running = false;

        if (handler != null) {
            //移除尚未执行的tick消息
            handler.removeMessages(10000);

            //直接sendstop，保证stop一定能被接收（无论前面的tick message是否收到，最后一定lise到stop消息
            handler.sendEmptyMessage(10001);
            // Clearing the handler also stops the tick branch from rescheduling, because it checks
            // this field before posting.
            handler = null;
        }

        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due, including the stop message just queued,
                // run before the looper ends.
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }

            handlerThread = null;
        }
    }

    /**
     * Runs on the trigger's own thread, so onTick and onStop are called there and not on the
     * caller's thread.
     */
    private class TriggerHandler extends Handler {

        public TriggerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                // A tick that was already being handled when stop ran finds running false and does
                // nothing.
                if (!running) {
                    return;
                }

                long cur = System.currentTimeMillis();
                long delta = cur - lastTriggerTimeMs;
                long delay;
                if (listener != null) {
                    listener.onTick(delta);
                }

                lastTriggerTimeMs = cur;
                if (handler != null) {
                    // A tick that came early or on time waits a full period. A late one subtracts
                    // its lateness, plus 50 ms when more than 100 ms into the current second.
                    // Example: period 5000, delta 5120, cur % 1000 = 320 gives 5000 - (120 + 50) =
                    // 4830.
                    if (delta < periodMs) {
                        delay = periodMs;
                    } else {
                        long millisecond = cur % 1000;
                        long adjust = 0;
                        if (millisecond > 100) {
                            adjust = 50;//避免下一个周期只差一点点就到了
                        }
                        delay = periodMs - (delta - periodMs + adjust);
                    }

                    // Checked again because the listener may have called stop during onTick.
                    if (running) {
                        handler.sendEmptyMessageDelayed(10000, delay);
                    }
                }
            } else if (msg.what == 10001) {
                //接收到stop消息，则stop
                if (listener != null) {
                    // The listener is cleared after onStop so it is called once per stop; the
                    // elapsed value is measured from the last tick.
                    listener.onStop(SystemUtils.getCurrentTime() - lastTriggerTimeMs);
                    listener = null;
                }
            }
        }
    }

}
