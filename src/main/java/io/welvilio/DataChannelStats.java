package io.welvilio;

import lombok.Getter;

/**
 * One snapshot of data-channel send delays in milliseconds, split by stage: app processing,
 * network scheduling and queueing, plus the whole send.
 */
public class DataChannelStats {
    @Getter
    private int sendAvgAppProcessMs = 0;
    @Getter
    private int sendMaxAppProcessMs = 0;
    @Getter
    private int sendAvgNetworkScheduleMs = 0;
    @Getter
    private int sendMaxNetworkScheduleMs = 0;
    @Getter
    private int sendAvgQueueDelayMs = 0;
    @Getter
    private int sendMaxQueueDelayMs = 0;
    @Getter
    private int sendAvgDelayMs = 0;
    @Getter
    private int sendMaxDelayMs = 0;

    /**
     * Arguments go avg then max for each stage in the order app, network, queue, total; all are
     * ints, so swapped arguments still compile.
     */
    public DataChannelStats(int sendAvgAppProcessMs, int sendMaxAppProcessMs, int sendAvgNetworkScheduleMs,
                            int sendMaxNetworkScheduleMs, int sendAvgQueueDelayMs, int sendMaxQueueDelayMs,
                            int sendAvgDelayMs, int sendMaxDelayMs) {
        this.sendAvgAppProcessMs = sendAvgAppProcessMs;
        this.sendMaxAppProcessMs = sendMaxAppProcessMs;
        this.sendAvgNetworkScheduleMs = sendAvgNetworkScheduleMs;
        this.sendMaxNetworkScheduleMs = sendMaxNetworkScheduleMs;
        this.sendAvgQueueDelayMs = sendAvgQueueDelayMs;
        this.sendMaxQueueDelayMs = sendMaxQueueDelayMs;
        this.sendAvgDelayMs = sendAvgDelayMs;
        this.sendMaxDelayMs = sendMaxDelayMs;
    }

    /**
     * Avg/max pairs of each send stage, in the order app, network, queue, total.
     */
    public String toSendString() {
        // Each pair prints as avg/max: app=3/12 means 3 ms average and 12 ms maximum.
        return "DataChannelSend{" +
                "app=" + sendAvgAppProcessMs + "/" + sendMaxAppProcessMs +
                ", network:" + sendAvgNetworkScheduleMs + "/" + sendMaxNetworkScheduleMs +
                ", queue:" + sendAvgQueueDelayMs + "/" + sendMaxQueueDelayMs +
                ", total:" + sendAvgDelayMs + "/" + sendMaxDelayMs +
                '}';
    }
}
