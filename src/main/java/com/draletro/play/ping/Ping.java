package com.draletro.play.ping;

import java.net.InetAddress;

/**
 * Pings a host a number of times with InetAddress.isReachable; runs on the calling thread.
 */
public class Ping {
    private final String host;
    private int timeoutMillis = 1000;
    private int times = 1;

    public interface PingListener {
        void onResult(PingResult result);

        void onFinished(PingStats stats);

        void onError(Exception exception);
    }

    private Ping(String host) {
        this.host = host;
    }

    public static Ping forHost(String host) {
        return new Ping(host);
    }

    public Ping setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    /**
     * Blocks the calling thread. On a lookup or probe error, onError fires, onFinished never does,
     * and earlier onResult calls stand.
     */
    public void doPing(PingListener listener) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        int lost = 0;
        float min = 0;
        float max = 0;
        float total = 0;
        int answered = 0;
        for (int i = 0; i < times; i++) {
            long start = System.nanoTime();
            boolean reachable;
            try {
                reachable = address.isReachable(timeoutMillis);
            } catch (Exception e) {
                listener.onError(e);
                return;
            }
            // Elapsed time in ms, measured for lost pings too, so a timeout shows as about
            // timeoutMillis.
            float time = (System.nanoTime() - start) / 1000000f;
            listener.onResult(new PingResult(reachable, time));
            if (!reachable) {
                lost++;
                continue;
            }
            // min starts from the first answered ping, so lost pings never pull it down to 0.
            min = answered == 0 ? time : Math.min(min, time);
            max = Math.max(max, time);
            total += time;
            answered++;
        }
        // Example: times 5 with 2 lost and answers of 10, 20 and 30 ms gives lost 2, min 10, avg
        // 20, max 30. With all lost, or times 0, the three times are all 0.
        listener.onFinished(new PingStats(times, lost, min, answered == 0 ? 0 : total / answered, max));
    }
}
