/*
 * Turns parameter sets and picture NAL units, which arrive as separate calls, into decoder input
 * for the OnPlayStreamDataListener taken at construction. setup picks H.264 or H.265 from the
 * format bits and initialises the decoder. submitDecodeUnit then keeps the latest SPS, PPS and VPS
 * and, on each key frame, sends them ahead of that frame in one buffer. Output dimensions come
 * from the most recent SPS through parseSps. requestKeyFrame makes submitDecodeUnit drop non-key
 * frames until the next key frame arrives.
 */
package com.draletro.play.binding.video;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.ByteUtils;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.VideoCodecDecodeStatus;
import com.draletro.play.api.VideoCodecType;
import com.draletro.player.utils.CropCalculator;
import com.draletro.player.utils.SpsParser;

import java.nio.ByteBuffer;

public class FrameDataDispatcher {

    /**
     * When set, each submitted unit logs its index and its first 20 bytes (fewer if the unit is
     * shorter) as hex.
     */
    private boolean debugLog = false;

    private OnPlayStreamDataListener streamDataListener;

    private int width;
    private int height;
    /**
     * Cropped dimensions from the latest SPS. These, not the setup width and height, go to
     * decodeFrame, and they stay 0 until an SPS arrives.
     */
    private int parsedWidth;
    private int parsedHeight;

    /**
     * Copies of the most recent parameter sets. Each is replaced by a newer one of its kind and
     * cleared once sent with a key frame, so each copy travels with at most one key frame.
     */
    private byte[] spsBuffer;
    private byte[] ppsBuffer;
    private byte[] vpsBuffer;

    /**
     * Set by requestKeyFrame and cleared by the first key frame seen after it.
     */
    private boolean waitingForKeyFrame;

    private VideoCodecType codecType;

    /**
     * The listener is read once here and reused by every later call.
     */
    FrameDataDispatcher() {
        this.streamDataListener = APPListenerHelper.getInstance().getStreamDataListener();
    }

    /**
     * Expects a four-byte start code, so the NAL header sits at index 4. An H.264 SPS header byte
     * 0x67 goes to jcodec starting at index 5, just past that header. Any other payload is copied
     * to its first size bytes and handed to SpsParser. Both paths store cropped dimensions.
     */
    private void parseSps(byte[] data, int size) {
        if (data[4] == 0x67) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.position(5);
            org.jcodec.codecs.h264.io.model.SeqParameterSet spsData = org.jcodec.codecs.h264.H264Utils.readSPS(buffer);
            parsedWidth = CropCalculator.getCroppedWidth(spsData);
            parsedHeight = CropCalculator.getCroppedHeight(spsData);
        } else {
            byte[] copy = new byte[size];
            System.arraycopy(data, 0, copy, 0, size);
            SpsParser.SpsInfo spsInfo = SpsParser.parse(copy, size);
            parsedWidth = CropCalculator.getCroppedWidth(spsInfo);
            parsedHeight = CropCalculator.getCroppedHeight(spsInfo);
        }
    }

    /**
     * 初始化
     */
    public int setup(int videoFormat, int width, int height) {
        VIULogger.water(Log.DEBUG, "FrameDataDispatcher", "onSetup format=" + videoFormat + ", width=" + width + ", height=" + height);

        this.width = width;
        this.height = height;

        // The low byte is tested first, so a format with bits in both bytes selects H.264. For
        // example 0x0100 gives H.265, and 0x10000 returns -3 without calling decodeInit.
        if ((videoFormat & 0xff) != 0) {
            codecType = VideoCodecType.H264;
        } else if ((videoFormat & 0xff00) != 0) {
            codecType = VideoCodecType.H265;
        } else {
            return -3;
        }
        streamDataListener.decodeInit(width, height, codecType);
        return 0;
    }

    /**
     * 数据流处理
     */
    public int submitDecodeUnit(byte[] data, int size, int frameType, int frameIndex) {
        int ret = 0;
        // Unit kinds are 1 SPS, 2 PPS, 3 VPS and 0 picture data; any other value does nothing and
        // returns 0.
        if (frameType == 1) {
            // SPS
            if (debugLog) {
                int minLength = Math.min(20, size);
                byte[] spsData = new byte[minLength];
                System.arraycopy(data, 0, spsData, 0, minLength);
                VIULogger.water(Log.DEBUG, "FrameDataDispatcher", "FrameIndex=" + frameIndex + ", SPS=" + ByteUtils.toHexString(spsData));
            }

            // Dimensions are parsed before the copy is kept, so the next key frame is decoded at
            // the size from the SPS sent with it.
            parseSps(data, size);
            spsBuffer = new byte[size];
            System.arraycopy(data, 0, spsBuffer, 0, size);
        } else if (frameType == 3) {
            if (debugLog) {
                int minLength = Math.min(20, size);
                byte[] spsData = new byte[minLength];
                System.arraycopy(data, 0, spsData, 0, minLength);
                VIULogger.water(Log.DEBUG, "FrameDataDispatcher", "FrameIndex=" + frameIndex + ", VPS=" + ByteUtils.toHexString(spsData));
            }
            // VPS
            vpsBuffer = new byte[size];
            System.arraycopy(data, 0, vpsBuffer, 0, size);
        } else if (frameType == 2) {
            // PPS
            if (debugLog) {
                int minLength = Math.min(20, size);
                byte[] spsData = new byte[minLength];
                System.arraycopy(data, 0, spsData, 0, minLength);
                VIULogger.water(Log.DEBUG, "FrameDataDispatcher", "FrameIndex=" + frameIndex + ", PPS=" + ByteUtils.toHexString(spsData));
            }
            ppsBuffer = new byte[size];
            System.arraycopy(data, 0, ppsBuffer, 0, size);
        } else if (frameType == 0) {
            // frame data
            if (debugLog) {
                int minLength = Math.min(20, size);
                byte[] spsData = new byte[minLength];
                System.arraycopy(data, 0, spsData, 0, minLength);
                VIULogger.water(Log.DEBUG, "FrameDataDispatcher", "FrameIndex=" + frameIndex + ", FRAME=" + ByteUtils.toHexString(spsData));
            }

            // Key frame detection reads the NAL header at index 4; if setup has not set a codec,
            // the H.264 rules apply.
            boolean isIFrame = NalUnits.isKeyFrame(data, codecType == VideoCodecType.H265);
            // While waiting, every non-key frame is dropped with -1 and never reaches the decoder.
            if (waitingForKeyFrame) {
                if (!isIFrame) {
                    return -1;
                } else {
                    VIULogger.water(Log.INFO, "FrameDataDispatcher", "submitDecodeUnit, Receive I Frame. FrameIndex<1>: " + frameIndex);
                    waitingForKeyFrame = false;
                }
            }
            // frameType is reused as the flag passed to decodeFrame: 2 for a non-key frame, 1 for
            // a key frame.
            frameType = 2;
            ByteBuffer buffer;
            if (!isIFrame) {
                //P frame
                buffer = ByteBuffer.allocate(size);
                buffer.put(data, 0, size);
            } else {
                //IDR frame
                frameType = 1;
                // Example: VPS 24, SPS 40, PPS 8 and a 1000-byte frame allocate 1072 bytes,
                // written as VPS, SPS, PPS, then the frame; a missing set adds 0 and is skipped.
                int spsPpsSize =
                        (spsBuffer != null ? spsBuffer.length : 0)
                                + (ppsBuffer != null ? ppsBuffer.length : 0)
                                + (vpsBuffer != null ? vpsBuffer.length : 0);
                buffer = ByteBuffer.allocate(spsPpsSize + size);

                if (vpsBuffer != null) {
                    buffer.put(vpsBuffer, 0, vpsBuffer.length);
                }
                if (spsBuffer != null) {
                    buffer.put(spsBuffer, 0, spsBuffer.length);
                }
                if (ppsBuffer != null) {
                    buffer.put(ppsBuffer, 0, ppsBuffer.length);
                }
                // I frame block
                buffer.put(data, 0, size);
                // Because the sets are cleared here, a later key frame without fresh parameter
                // sets is sent alone.
                spsBuffer = null;
                ppsBuffer = null;
                vpsBuffer = null;
            }
            // flip sets the limit to the bytes written and rewinds to 0, so the listener reads the
            // whole unit.
            buffer.flip();
            VideoCodecDecodeStatus status = streamDataListener.decodeFrame(buffer, parsedWidth, parsedHeight, frameType);
            // Any status other than OK is reported as -1, and the frame is not retried.
            if (status != VideoCodecDecodeStatus.OK) {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Only gates submitDecodeUnit through waitingForKeyFrame.
     */
    public void requestKeyFrame() {
        waitingForKeyFrame = true;
    }
}
