/*
 * Classifies H.264 and H.265 NAL units by the header byte that follows a four-byte start code. It
 * also splits a key-frame buffer into its parameter sets and slice data by searching for
 * start-code patterns. The classifiers read index 4, so their input must be at least five bytes
 * long.
 */
package com.draletro.play.binding.video;

import com.draletro.core.utils.ByteUtils;

public class NalUnits {

    // VPS: 0x40 01
    private static final byte[] hevcVpsStart = new byte[]{0, 0, 0, 1, 0x40};
    // SPS: 0x42 01
    private static final byte[] hevcSpsStart = new byte[]{0, 0, 0, 1, 0x42};
    // PPS: 0x44 01
    private static final byte[] hevcPpsStart = new byte[]{0, 0, 0, 1, 0x44};
    // IDR: 0x26 01
    private static final byte[] hevcIdrStart = new byte[]{0, 0, 0, 1, 0x26};
    // trail 0x02, 0x04, 0x06, 0x08, 0x0a, 0x0c, 0x0e, 0x10, 0x12
    private static final byte[] hevcTrailStart = new byte[]{0, 0, 0, 1, 0x02};


    // SPS: 0x67
    private static final byte[] h264SpsStart = new byte[]{0, 0, 0, 1, 0x67};
    // PPS: 0x68
    private static final byte[] h264PpsStart = new byte[]{0, 0, 0, 1, 0x68};
    // IDR: 0x65 01
    private static final byte[] h264IdrStart = new byte[]{0, 0, 0, 1, 0x65};
    // slice_layer_without_partitioning_rbsp non-IDR
    private static final byte[] h264SliceStart = new byte[]{0, 0, 0, 1, 0x61};

    /**
     * The H.265 type sits in bits 1 to 6 of the header: 0x26 gives 19, 0x40 gives 32, 0x42 gives
     * 33, 0x44 gives 34 and 0x02 gives 1. These match the IDR, VPS, SPS, PPS and trail patterns
     * above, and this method accepts all five.
     */
    public static boolean isHevcPictureStart(byte[] frameData) {
        int vclNalu = (frameData[4] & 0x7E) >> 1;
        return vclNalu == 19 || vclNalu == 0x21 || vclNalu == 32 || vclNalu == 0x22 || vclNalu == 1;
    }

    /**
     * For H.265 this is the same test without type 1, so a trail slice is not a key frame. For
     * H.264 the low five bits are used: 0x65, 0x67 and 0x68 give 5, 7 and 8, so a unit led by an
     * SPS or PPS also counts as key.
     */
    public static boolean isKeyFrame(byte[] frameData, boolean hevc) {
        boolean keyFrame = false;
        if (hevc) {
            int vclNalu = (frameData[4] & 0x7E) >> 1;
            keyFrame = vclNalu == 19 || vclNalu == 0x21 || vclNalu == 32 || vclNalu == 0x22;
        } else {
            int vclNalu = frameData[4] & 0x1F;
            keyFrame = vclNalu == 5 || vclNalu == 7 || vclNalu == 8;
        }
        return keyFrame;
    }

    /**
     * Each part runs from its start pattern to the next pattern, and the slice runs to the end of
     * the buffer. H.264 example: SPS at 0, PPS at 20, IDR at 28 and length 500 give parts of 20, 8
     * and 472 bytes. If the patterns are not in strict order, or the first index is negative,
     * every entry stays null. The vps entry is always null for H.264.
     */
    public static byte[][] splitParameterSets(byte[] idrFrame, boolean hevc) {
        byte[] vps = null, sps = null, pps = null, sliceData = null;
        if (hevc) {
            int vpsIdx = ByteUtils.indexOfBytes(idrFrame, hevcVpsStart);
            int spsIdx = ByteUtils.indexOfBytes(idrFrame, hevcSpsStart);
            int ppsIdx = ByteUtils.indexOfBytes(idrFrame, hevcPpsStart);
            int idrIdx = ByteUtils.indexOfBytes(idrFrame, hevcIdrStart);
            // Ensure the parameter sets come in order before the slice data
            if (vpsIdx >= 0 && vpsIdx < spsIdx && spsIdx < ppsIdx && ppsIdx < idrIdx) {
                vps = new byte[spsIdx - vpsIdx];
                sps = new byte[ppsIdx - spsIdx];
                pps = new byte[idrIdx - ppsIdx];
                sliceData = new byte[idrFrame.length - idrIdx];

                System.arraycopy(idrFrame, vpsIdx, vps, 0, vps.length);
                System.arraycopy(idrFrame, spsIdx, sps, 0, sps.length);
                System.arraycopy(idrFrame, ppsIdx, pps, 0, pps.length);
                System.arraycopy(idrFrame, idrIdx, sliceData, 0, sliceData.length);
            }
        } else {
            int spsIdx = ByteUtils.indexOfBytes(idrFrame, h264SpsStart);
            int ppsIdx = ByteUtils.indexOfBytes(idrFrame, h264PpsStart);
            int idrIdx = ByteUtils.indexOfBytes(idrFrame, h264IdrStart);
            // Ensure the SPS and PPS come before the slice data
            if (spsIdx >= 0 && spsIdx < ppsIdx && ppsIdx < idrIdx) {
                sps = new byte[ppsIdx - spsIdx];
                pps = new byte[idrIdx - ppsIdx];
                sliceData = new byte[idrFrame.length - idrIdx];

                System.arraycopy(idrFrame, spsIdx, sps, 0, sps.length);
                System.arraycopy(idrFrame, ppsIdx, pps, 0, pps.length);
                System.arraycopy(idrFrame, idrIdx, sliceData, 0, sliceData.length);
            }
        }
        return new byte[][]{vps, sps, pps, sliceData};
    }
}
