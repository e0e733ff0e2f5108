/*
 * Measures latency to a host by running a five-probe PingSession on the network I/O executor and
 * relaying per-reply progress and final statistics to a PingListener. start clears the collected
 * reply strings and the previous reply time, then queues a PingTask. That task creates the session
 * on the background thread and stores it in currentSession, so stop called before the task runs
 * finds null or the previous session. Each reply adds one formatted entry to pingResults, whose
 * size drives the progress percent. Jitter is the gap between the current and previous reply
 * times. Finishing or failing clears pingResults and reports loss as a percentage. All of this
 * state lives on the single shared instance, so overlapping runs share it.
 */
package com.draletro.lpestimate.network.ping;

import com.draletro.lpestimate.util.Logger;
import com.draletro.play.utils.AppExecutors;

import java.util.concurrent.CopyOnWriteArrayList;

/*
 * 延时计算
 * */
public class PingManager {
    /**
     * log tag
     */
    String logTag = "PingManager";
    /**
     * Time of the previous reply; 0 means no reply yet in this run and makes the next jitter 0.
     */
    float lastAvgTime;
    protected int timeoutMs = 60000;
    long lostCount;
    float minTime;
    float maxTime;
    PingSession currentSession;
    /**
     * Wall-clock time of the last onProgress call, with 0 meaning none yet; start does not reset
     * it, so it carries across runs.
     */
    long lastProgressTime;

    /**
     * Its size is the number of replies added in the current run, which feeds the progress value.
     */
    CopyOnWriteArrayList<String> pingResults = new CopyOnWriteArrayList<>();
    // ---------------------- 单例 --------------------
    private static PingManager instance;

    /**
     * Lazily builds the single instance under the class lock.
     */
    public static synchronized PingManager getInstance() {
        if (instance == null) {
            instance = new PingManager();
        }
        return instance;
    }

    public interface PingListener {
        void onProgress(int progress, float jitter, float avgPing);

        void onFinished(float lossRate, float minPing, float avgPing);
    }

    public void stop() {
        if (currentSession != null) {
            currentSession.stop();
        }
    }

    /**
     * 启动
     */
    public void start(String dest, PingListener listener) {
        pingResults.clear();
        lastAvgTime = 0;
        // The reset above runs on the caller's thread before the task is queued, so the first
        // reply of the new run sees lastAvgTime 0.
        AppExecutors.networkIO().execute(new PingTask(dest, listener));
    }

    class PingTask implements Runnable {
        final String host;
        final PingListener listener;

        PingTask(String host, PingListener listener) {
            this.host = host;
            this.listener = listener;
        }

        @Override
        public void run() {
            currentSession = PingSession.create(host);

            PingTaskListener pingTaskListener = new PingTaskListener();

            currentSession.setCount(5).start(pingTaskListener);
        }

        class PingTaskListener implements PingSession.PingSessionListener {
            @Override
            public void onFinished(PingResult result) {
                Logger.log(logTag,
                        String.format("ping finished,times:%d,lost:%d Min/Avg/Max Time: %.2fms/%.2fms/%.2fms",
                                result.getTimes(), result.getLost(), result.getMinTime(),
                                result.getAvgTime(), result.getMaxTime()));
                lostCount = result.getLost();
                minTime = result.getMinTime();
                maxTime = result.getMaxTime();
                if (listener != null) {
                    // Loss ratio from lost over sent probes; for example 1 lost of 5 gives 0.2,
                    // reported as 20.
                    float packetLost = (float) lostCount / (float) result.getTimes();
                    listener.onFinished(packetLost * 100, result.getJitter(), result.getAvgTime());
                }
                pingResults.clear();
            }

            @Override
            public void onReply(PingReply reply) {
                try {
                    // A formatting failure is swallowed and skips the entry, so progress counts
                    // only the replies actually added.
                    pingResults.add(String.format("%.2fms", reply.getTime()));
                } catch (Exception ignored) {
                }


                float currentAvg = reply.getTime();
                // First reply of a run gives 0; otherwise, for example, previous 30.0 and current
                // 42.5 give a jitter of 12.5.
                float jitter = lastAvgTime == 0 ? 0 : Math.abs(currentAvg - lastAvgTime);
                lastAvgTime = currentAvg;
                //回调报告进度
                if (listener != null) {
                    // Progress is replies received out of the session count of 5, scaled to
                    // percent.
                    int progress = Math.round((float) pingResults.size() / 5 * 100);
                    long now = System.currentTimeMillis();
                    // The first report only records the time, so elapsed is 0 and no progress is
                    // sent; later replies report only when more than 10 ms have passed since the
                    // last report.
                    if (lastProgressTime == 0) {
                        lastProgressTime = now;
                    }

                    long elapsed = (now - lastProgressTime);
                    if (lastProgressTime != 0 && elapsed > 10) {
                        // 间隔超过 10ms 才更新
                        listener.onProgress(progress, jitter, currentAvg);
                        lastProgressTime = now;
                    }
                }

            }

            @Override
            public void onError(Exception exception) {
                // On error the listener gets a 100 percent loss with zero for the other two
                // values.
                pingResults.clear();
                Logger.log(logTag, "ping exception:" + exception.toString());
                if (listener != null) {
                    listener.onFinished(100, 0, 0);
                }
            }
        }
    }


}
