package io.welvilio;

import lombok.Getter;

/**
 * One snapshot of audio receive bitrates, filled in by the engine with each stats report.
 */
public class AudioRecvStats {
    @Getter
    private long totalBitrate = 0;
    @Getter
    private long retransmitBitrate = 0;
    @Getter
    private long fecBitrate = 0;
    @Getter
    private long mediaBitrate = 0;

    /**
     * All four bitrates are set here and there are no setters, so a snapshot does not change once
     * built.
     */
    public AudioRecvStats(long totalBitrate, long retransmitBitrate, long fecBitrate, long mediaBitrate) {
        this.totalBitrate = totalBitrate;
        this.retransmitBitrate = retransmitBitrate;
        this.fecBitrate = fecBitrate;
        this.mediaBitrate = mediaBitrate;
    }

    @Override
    public String toString() {
        return "AudioRecvStats{" +
                "totalBitrate=" + totalBitrate +
                ", retransmitBitrate:" + retransmitBitrate +
                ", fecBitrate:" + fecBitrate +
                ", mediaBitrate:" + mediaBitrate +
                '}';
    }
}
