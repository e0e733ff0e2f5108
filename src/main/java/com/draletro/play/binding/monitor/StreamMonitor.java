/*
 * Drives periodic stream-quality sampling on its own HandlerThread as a process-wide singleton.
 * init must run before start, because each tick reads the sampler and the interval that init sets.
 * start creates the thread and posts message 2, which rebuilds and starts the reporters and
 * schedules the first tick. Each tick reschedules itself, takes a sampler snapshot and passes it
 * with a timestamp to every registered Lifecycle listener. stop posts message 3 to stop the
 * reporters, cancels pending ticks and quits the looper, so a later start builds a fresh thread.
 */
package com.draletro.play.binding.monitor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.binding.monitor.handle.HttpReporter;
import com.draletro.play.binding.monitor.handle.QosReporter;
import com.draletro.play.binding.monitor.handle.StreamParamsReporter;
import com.draletro.play.binding.video.VideoCapabilityUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamMonitor {
    private Context context;
    private PerformanceMonitor sampler;
    /**
     * Copy-on-write, so reporters can register or unregister while a tick is iterating over the
     * list.
     */
    private final List<Lifecycle> listeners = new CopyOnWriteArrayList<>();
    /**
     * Reporters built by message 2 and torn down by message 3, touched only on the handler thread
     * under the class lock.
     */
    private final List<StatsListener> handles = new CopyOnWriteArrayList<>();
    private static volatile StreamMonitor instance;
    private volatile Handler handler;
    /**
     * Written by start and stop on caller threads and read by the handler thread, hence volatile.
     */
    private volatile boolean running;
    private int intervalMs;
    // message 1: periodic tick, 2: start reporters, 3: stop reporters
    private final Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A tick still queued after stop ends here without rescheduling, which breaks
                    // the loop.
                    if (!running) {
                        return true;
                    }
                    // Rescheduling before sampling keeps ticks spaced by intervalMs however long
                    // the listeners take. The lock and null check cover stop clearing handler at
                    // the same time.
                    synchronized (StreamMonitor.class) {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, intervalMs);
                        }
                    }
                    MonitorStats statsInterval = sampler.getSnapshot();
                    final long dataNow = VideoCapabilityUtil.currentTimeMs();
                    notifyListeners(dataNow, statsInterval);
                    // Called after the listeners, with the same timestamp they received.
                    sampler.onInvoked(dataNow);
                    break;
                case 2:
                    synchronized (StreamMonitor.class) {
                        // Clearing first means a restart never leaves duplicate reporters.
                        handles.clear();
                        handles.add(new HttpReporter());
                        handles.add(new StreamParamsReporter());
                        handles.add(new QosReporter());
                        for (int i = 0; i < handles.size(); i++) {
                            StatsListener fpsListener = handles.get(i);
                            if (fpsListener.isEnabled()) {
                                fpsListener.start();
                            }
                        }
                        // The first tick is scheduled only if stop has not run since start posted
                        // this message.
                        if (handler != null && running) {
                            handler.sendEmptyMessageDelayed(1, intervalMs);
                        }
                    }
                    VIULogger.water(VIULogger.DEBUG, "StreamMonitor", "MSG_START");
                    break;

                case 3:
                    synchronized (StreamMonitor.class) {
                        for (int i = 0; i < handles.size(); i++) {
                            StatsListener fpsListener = handles.get(i);
                            if (fpsListener.isEnabled()) {
                                fpsListener.stop();
                            }
                        }
                        handles.clear();
                    }
                    VIULogger.water(VIULogger.DEBUG, "StreamMonitor", "MSG_STOP");
                    break;

            }
            return true;
        }
    };

    private StreamMonitor() {
    }

    /**
     * Double-checked locking on the volatile field, so threads racing here share one instance.
     */
    public static StreamMonitor getInstance() {
        if (instance == null) {
            synchronized (StreamMonitor.class) {
                if (instance == null) {
                    instance = new StreamMonitor();
                }
            }
        }
        return instance;
    }

    private void notifyListeners(long dataNow, MonitorStats fpsInterval) {
        for (Lifecycle listener : listeners) {
            listener.onStats(dataNow, fpsInterval);
        }
    }

    public StreamMonitor init(Context context) {
        // Keeps the application context instead of the caller's context.
        this.context = context.getApplicationContext();
        // The interval is read once here and passed to the sampler; a new value takes effect only
        // through another init.
        intervalMs = PerfMetrics.getDefaultInterval();
        sampler = new PerformanceMonitor(this.context, intervalMs);
        return this;
    }

    public void addListener(Lifecycle listener) {
        listeners.add(listener);
    }

    public PerfMetrics.LagDetector getStats() {
        return sampler.getLagDetector();
    }

    public void removeListener(Lifecycle listener) {
        listeners.remove(listener);
    }

    public PerformanceMonitor getSampler() {
        return sampler;
    }

    /**
     * Repeated calls while running do nothing more: the handler is reused, and message 2 is posted
     * only on the change from stopped to running.
     */
    public void start() {
        synchronized (StreamMonitor.class) {
            VIULogger.water(VIULogger.DEBUG, "StreamMonitor", "start");
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("stream-monitor");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), callback);
            }
            if (!running) {
                running = true;
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Order matters: message 3 is queued before the looper quits, and pending ticks are removed.
     * quitSafely still delivers messages already due, so the reporters get stopped; quit, used
     * below API 18, discards queued messages. Clearing handler makes the next start create a new
     * thread.
     */
    public void stop() {
        synchronized (StreamMonitor.class) {
            VIULogger.water(VIULogger.DEBUG, "StreamMonitor", "stop");
            running = false;
            if (handler != null) {
                handler.sendEmptyMessage(3);
                handler.removeMessages(1);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handler.getLooper().quitSafely();
                } else {
                    handler.getLooper().quit();
                }
                handler = null;
            }
        }
    }

}
