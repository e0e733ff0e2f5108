/*
 * Holds millisecond delay statistics for decoded video. For each of four stages (decode, assemble,
 * queue, and receive-to-decode-end) it keeps an average, a maximum and a running sum, plus a
 * sample count. Other code sets the public fields directly; nothing here computes the averages.
 */
package io.welvilio;

public class VideoDecodeDelayInfo {
    public long avgDecodeTimeMs = 0;
    public long maxDecodeTimeMs = 0;
    public long sumDecodeTimeMs = 0;
    public long avgAssembleTimeMs = 0;
    public long maxAssembleTimeMs = 0;
    public long sumAssembleTimeMs = 0;
    public long avgQueueTimeMs = 0;
    public long maxQueueTimeMs = 0;
    public long sumQueueTimeMs = 0;
    public long avgRecvToDecodeEndMs = 0;
    public long maxRecvToDecodeEndMs = 0;
    public long sumRecvToDecodeEndMs = 0;
    public int sampleCount = 0;

    /**
     * Zeros all twelve average, maximum and sum fields; sampleCount is left as it is.
     */
    public void Reset() {
        avgDecodeTimeMs = 0;
        maxDecodeTimeMs = 0;
        sumDecodeTimeMs = 0;
        avgAssembleTimeMs = 0;
        maxAssembleTimeMs = 0;
        sumAssembleTimeMs = 0;
        avgQueueTimeMs = 0;
        maxQueueTimeMs = 0;
        sumQueueTimeMs = 0;
        avgRecvToDecodeEndMs = 0;
        maxRecvToDecodeEndMs = 0;
        sumRecvToDecodeEndMs = 0;
    }
}
