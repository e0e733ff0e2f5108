package com.draletro.lpestimate.network.ping;

import com.draletro.lpestimate.util.Logger;
import com.draletro.play.utils.AppExecutors;

/**
 * The ping step of a network estimate: 100 echo requests to the download host, reporting running
 * jitter and loss after every reply and the loss rate, jitter and average latency at the end.
 */
public class PingTester {
    /**
     * 100 requests sent 200 ms apart make the ping step last about 20 seconds.
     */
    private static final int PING_COUNT = 100;
    private static final PingTester INSTANCE = new PingTester();

    public interface PingListener {
        /**
         * @param lossRate  percent of requests without reply
         */
        void onPingFinished(float lossRate, float jitterMs, float latencyMs);

        /**
         * @param index     replies received so far
         * @param jitterMs  change against the previous reply
         * @param percent   loss so far, in percent of the sequence numbers sent
         */
        void onPingProgress(int index, float jitterMs, float percent);
    }

    /**
     * Volatile because start writes it on the network executor while stop reads it on the caller's
     * thread.
     */
    private volatile PingSession session;

    public static PingTester getInstance() {
        return INSTANCE;
    }

    private PingTester() {
    }

    public void start(final String host, final PingListener listener) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                PingMonitor.getInstance().report(PingMonitor.PingPhase.StartPing);
                // A new session for each run; stop() reaches only the latest one.
                PingSession current = PingSession.create(host).setCount(PING_COUNT);
                session = current;
                current.start(new PingSession.PingSessionListener() {
                    private int received;
                    // -1 marks that no reply has come yet, so the first reply reports 0 jitter,
                    // and a real time of 0 still counts as a reply.
                    private float lastTime = -1;

                    @Override
                    public void onReply(PingReply reply) {
                        received++;
                        float jitter = lastTime < 0 ? 0 : Math.abs(reply.getTime() - lastTime);
                        lastTime = reply.getTime();
                        // Loss so far compares replies with the latest seq: seq 10 with 8 replies
                        // gives 20. Duplicate replies can push it below 0, so it is clamped.
                        float loss = reply.getSeq() <= 0 ? 0 : (reply.getSeq() - received) * 100f / reply.getSeq();
                        listener.onPingProgress(received, jitter, Math.max(0, loss));
                    }

                    @Override
                    public void onFinished(PingResult result) {
                        PingMonitor.getInstance().report(PingMonitor.PingPhase.PingFinished);
                        // times is the count of 100, so this guard matters only if the count were
                        // 0.
                        float lossRate = result.getTimes() == 0 ? 0 : result.getLost() * 100f / result.getTimes();
                        listener.onPingFinished(lossRate, result.getJitter(), result.getAvgTime());
                    }

                    @Override
                    public void onError(Exception exception) {
                        Logger.error("PingTester", "ping exception: " + exception);
                        // No reply came back: the ping step ends with every request lost.
                        PingMonitor.getInstance().report(PingMonitor.PingPhase.PingFinished);
                        listener.onPingFinished(100f, 0, 0);
                    }
                });
            }
        });
    }

    public void stop() {
        PingSession current = session;
        if (current != null) {
            current.stop();
        }
    }
}
