/*
 * Holds one fixed set of video receive statistics: frame rates, per-stage delay averages and
 * maxima, per-stage jank counts and times, and bitrates. All values arrive through the single
 * constructor, and nothing in the class changes a field afterwards. Lombok generates a getter for
 * each field. Four formatting methods each print one group of fields as a labelled string, so
 * callers can log the groups separately.
 */
package io.welvilio;

import lombok.Getter;

public class VideoRecvStats {
    /**
     * Frame-rate group; these are the only int fields that toFrameRateString prints.
     */
    @Getter
    private int frameRateReceived = 0;
    @Getter
    private int frameRateDecoded = 0;
    @Getter
    private int frameRateOutput = 0;

    /**
     * Delay group of average and maximum pairs for each stage, followed by sampleCount;
     * toDelayString prints these in declaration order.
     */
    @Getter
    private long avgAssembleMs = 0;
    @Getter
    private long maxAssembleMs = 0;
    @Getter
    private long avgDecodeMs = 0;
    @Getter
    private long maxDecodeMs = 0;
    @Getter
    private long avgQueueOrScheduleMs = 0;
    @Getter
    private long maxQueueOrScheduleMs = 0;
    @Getter
    private long avgRecvStartToDecodeEndMs = 0;
    @Getter
    private long maxRecvStartToDecodeEndMs = 0;
    @Getter
    private long avgRecvStartToRendererEndMs = 0;
    @Getter
    private long maxRecvStartToRendererEndMs = 0;
    @Getter
    private int sampleCount = 0;

    /**
     * Jank group: each stage (assemble, decode, renderer) has an int count and a long time for
     * ordinary jank, then the same pair for big jank.
     */
    @Getter
    private int assembleJank = 0;
    @Getter
    private long assembleJankTime = 0;
    @Getter
    private int assembleBigJank = 0;
    @Getter
    private long assembleBigJankTime = 0;
    @Getter
    private int decodeJank = 0;
    @Getter
    private long decodeJankTime = 0;
    @Getter
    private int decodeBigJank = 0;
    @Getter
    private long decodeBigJankTime = 0;
    @Getter
    private int rendererJank = 0;
    @Getter
    private long rendererJankTime = 0;
    @Getter
    private int rendererBigJank = 0;
    @Getter
    private long rendererBigJankTime = 0;

    /**
     * Bitrate group read by toBitrateString; the class itself does not relate the four values to
     * one another.
     */
    @Getter
    private long totalBitrate = 0;
    @Getter
    private long retransmitBitrate = 0;
    @Getter
    private long fecBitrate = 0;
    @Getter
    private long mediaBitrate = 0;

    /**
     * Arguments are positional and must follow the field order exactly. Many neighbouring
     * parameters share the type long, so swapping two of them still compiles and silently
     * mislabels values. This constructor overwrites every zero initializer above.
     */
    public VideoRecvStats(int frameRateReceived, int frameRateDecoded, int frameRateOutput, long avgAssembleMs, long maxAssembleMs, long avgDecodeMs, long maxDecodeMs, long avgQueueOrScheduleMs, long maxQueueOrScheduleMs, long avgRecvStartToDecodeEndMs, long maxRecvStartToDecodeEndMs, long avgRecvStartToRendererEndMs, long maxRecvStartToRendererEndMs, int sampleCount, int assembleJank, long assembleJankTime, int assembleBigJank, long assembleBigJankTime, int decodeJank, long decodeJankTime, int decodeBigJank, long decodeBigJankTime, int rendererJank, long rendererJankTime, int rendererBigJank, long rendererBigJankTime, long totalBitrate, long retransmitBitrate, long fecBitrate, long mediaBitrate) {
        this.frameRateReceived = frameRateReceived;
        this.frameRateDecoded = frameRateDecoded;
        this.frameRateOutput = frameRateOutput;
        this.avgAssembleMs = avgAssembleMs;
        this.maxAssembleMs = maxAssembleMs;
        this.avgDecodeMs = avgDecodeMs;
        this.maxDecodeMs = maxDecodeMs;
        this.avgQueueOrScheduleMs = avgQueueOrScheduleMs;
        this.maxQueueOrScheduleMs = maxQueueOrScheduleMs;
        this.avgRecvStartToDecodeEndMs = avgRecvStartToDecodeEndMs;
        this.maxRecvStartToDecodeEndMs = maxRecvStartToDecodeEndMs;
        this.avgRecvStartToRendererEndMs = avgRecvStartToRendererEndMs;
        this.maxRecvStartToRendererEndMs = maxRecvStartToRendererEndMs;
        this.sampleCount = sampleCount;

        this.assembleJank = assembleJank;
        this.assembleJankTime = assembleJankTime;
        this.assembleBigJank = assembleBigJank;
        this.assembleBigJankTime = assembleBigJankTime;
        this.decodeJank = decodeJank;
        this.decodeJankTime = decodeJankTime;
        this.decodeBigJank = decodeBigJank;
        this.decodeBigJankTime = decodeBigJankTime;
        this.rendererJank = rendererJank;
        this.rendererJankTime = rendererJankTime;
        this.rendererBigJank = rendererBigJank;
        this.rendererBigJankTime = rendererBigJankTime;

        this.totalBitrate = totalBitrate;
        this.retransmitBitrate = retransmitBitrate;
        this.fecBitrate = fecBitrate;
        this.mediaBitrate = mediaBitrate;
    }

    /**
     * Emits the eleven delay fields, including sampleCount; for example, avgAssembleMs 4 and
     * maxAssembleMs 9 begin the output as "VideoRecvFrameDelayInfo{avgAssembleMs:4,
     * maxAssembleMs:9".
     */
    public String toDelayString() {
        return "VideoRecvFrameDelayInfo{" +
                "avgAssembleMs:" + this.avgAssembleMs +
                ", maxAssembleMs:" + this.maxAssembleMs +
                ", avgDecodeMs:" + this.avgDecodeMs +
                ", maxDecodeMs:" + this.maxDecodeMs +
                ", avgQueueOrScheduleMs:" + this.avgQueueOrScheduleMs +
                ", maxQueueOrScheduleMs:" + this.maxQueueOrScheduleMs +
                ", avgRecvStartToDecodeEndMs:" + this.avgRecvStartToDecodeEndMs +
                ", maxRecvStartToDecodeEndMs:" + this.maxRecvStartToDecodeEndMs +
                ", avgRecvStartToRendererEndMs:" + this.avgRecvStartToRendererEndMs +
                ", maxRecvStartToRendererEndMs:" + this.maxRecvStartToRendererEndMs +
                ", sampleCount:" + this.sampleCount +
                '}';
    }
    /**
     * Emits the twelve jank fields grouped by stage, count before time, with ordinary jank listed
     * ahead of big jank for each stage.
     */
    public String toJankString() {
        return "VideoRecvJankInfo{" +
                "assembleJank:" + this.assembleJank +
                ", assembleJankTime:" + this.assembleJankTime +
                ", assembleBigJank:" + this.assembleBigJank +
                ", assembleBigJankTime:" + this.assembleBigJankTime +
                ", decodeJank:" + this.decodeJank +
                ", decodeJankTime:" + this.decodeJankTime +
                ", decodeBigJank:" + this.decodeBigJank +
                ", decodeBigJankTime:" + this.decodeBigJankTime +
                ", rendererJank:" + this.rendererJank +
                ", rendererJankTime:" + this.rendererJankTime +
                ", rendererBigJank:" + this.rendererBigJank +
                ", rendererBigJankTime:" + this.rendererBigJankTime +
                '}';
    }
    /**
     * Emits the four bitrate values as stored, with no unit conversion, under the label
     * VideoRecvBitrateInfo.
     */
    public String toBitrateString() {
        return "VideoRecvBitrateInfo{" +
                "totalBitrate:" + this.totalBitrate +
                ", retransmitBitrate:" + this.retransmitBitrate +
                ", fecBitrate:" + this.fecBitrate +
                ", mediaBitrate:" + this.mediaBitrate +
        '}';
    }
    /**
     * With received 30, decoded 29 and output 28, this returns
     * "VideoRecvFrameRateInfo{frameRateReceived:30, frameRateDecoded:29, frameRateOutput:28}".
     */
    public String toFrameRateString() {
        return "VideoRecvFrameRateInfo{" +
                "frameRateReceived:" + this.frameRateReceived +
                ", frameRateDecoded:" + this.frameRateDecoded +
                ", frameRateOutput:" + this.frameRateOutput +
                '}';
    }

}
