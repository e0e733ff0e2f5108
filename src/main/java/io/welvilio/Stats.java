/*
 * Holds one snapshot of connection statistics: loss rates seen from each side, round-trip time,
 * total bitrates and the nested video, audio and data channel stats. All values are set once in
 * the constructor and only read back through the getters, since no setter exists.
 */
package io.welvilio;

public class Stats {
    private double sendSideLossRate = 0.0;   // 发送方视点的丢包率（对端接收该端数据的丢包率）
    private double recvSideLossRate = 0.0;   // 接收方视点的丢包率（该端接收对端数据的丢包率）
    private long roundTripMs = 0L;           // 往返延迟，rtt
    private long totalSentBitrate;            // 发送总码率
    private long totalReceivedBitrate;        // 接收总码率
    private VideoRecvStats videoRecvStats;     // 视频接收统计
    private AudioRecvStats audioRecvStats;     // 音频接收统计
    private DataChannelStats dataChannelStats;    // 数据通道统计

    /**
     * Arguments are stored as given, with no checks. Nested stats may be null, and the getters
     * return the same object references passed in here.
     */
    public Stats(double sendSideLossRate, double recvSideLossRate,
                 long roundTripMs, long totalSentBitrate,
                 long totalReceivedBitrate, VideoRecvStats videoRecvStats,
                 AudioRecvStats audioRecvStats, DataChannelStats dataChannelStats) {
        this.sendSideLossRate = sendSideLossRate;
        this.recvSideLossRate = recvSideLossRate;
        this.roundTripMs = roundTripMs;
        this.totalSentBitrate = totalSentBitrate;
        this.totalReceivedBitrate = totalReceivedBitrate;
        this.videoRecvStats = videoRecvStats;
        this.audioRecvStats = audioRecvStats;
        this.dataChannelStats = dataChannelStats;
    }

    public double getSendSideLossRate() {
        return sendSideLossRate;
    }

    public double getRecvSideLossRate() {
        return recvSideLossRate;
    }

    public long getRoundTripMs() {
        return roundTripMs;
    }

    public long getTotalSentBitrate() {
        return totalSentBitrate;
    }

    public long getTotalReceivedBitrate() {
        return totalReceivedBitrate;
    }

    public VideoRecvStats getVideoRecvStats() {
        return videoRecvStats;
    }

    public AudioRecvStats getAudioRecvStats() {
        return audioRecvStats;
    }

    public DataChannelStats getDataChannelStats() {
        return dataChannelStats;
    }

    @Override
    public String toString() {
        return "Stats{" +
                "sendSideLossRate=" + sendSideLossRate +
                ", recvSideLossRate:" + recvSideLossRate +
                ", roundTripMs:" + roundTripMs +
                ", totalSentBitrate:" + totalSentBitrate +
                ", totalReceivedBitrate:" + totalReceivedBitrate +
                '}';
    }
}
