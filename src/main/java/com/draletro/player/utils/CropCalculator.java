/*
 * Computes the displayed width and height of a video picture by taking the coded size and
 * subtracting crop offsets scaled by the chroma subsampling unit. The first pair of methods works
 * on a jcodec H.264 SeqParameterSet, where the coded size is counted in 16-pixel macroblocks. The
 * second pair works on SpsParser.SpsInfo, where the size is already in luma samples and cropping
 * comes from the conformance window. All four methods are static and share no state.
 */
package com.draletro.player.utils;

import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;

public class CropCalculator {

    public static int getCroppedHeight(SeqParameterSet sps) {
        // The vertical crop unit starts at 1 for frame-only coding and 2 otherwise, and the 4:2:0
        // branch below doubles it, so 4:2:0 field coding crops in steps of 4 rows.
        int subHeightC = sps.frameMbsOnlyFlag ? 1 : 2;
        // Frame height is the height unit count plus one, times 16, doubled when sps.frameMbsOnlyFlag is false:
        // 16 * (44 + 1) * 2 = 1440.
        int picHeight = 16 * (sps.picHeightInMapUnitsMinus1 + 1) * (2 - (sps.frameMbsOnlyFlag ? 1 : 0));

        if (sps.frameCroppingFlag) {
            ColorSpace chromaArrayType = sps.chromaFormatIdc;
            if (ColorSpace.MONO != sps.chromaFormatIdc) {
                if (ColorSpace.YUV420 == chromaArrayType) {
                    subHeightC *= 2;
                } else if (ColorSpace.YUV422 != chromaArrayType) {
                    ColorSpace ignored = ColorSpace.YUV444;
                }
            }
            // Example: frameMbsOnlyFlag true, 4:2:0, picHeightInMapUnitsMinus1 67 and bottom
            // offset 4 give 16 * 68 = 1088 minus 2 * 4, so 1080.
            picHeight -= subHeightC * (sps.frameCropTopOffset + sps.frameCropBottomOffset);
        }
        return picHeight;
    }

    public static int getCroppedWidth(SeqParameterSet sps) {
        int subWidthC = 1;
        // Width is counted in 16-pixel macroblocks, so picWidthInMbsMinus1 119 gives 120 * 16 =
        // 1920.
        int picWidth = 16 * (sps.picWidthInMbsMinus1 + 1);

        if (sps.frameCroppingFlag) {
            ColorSpace chromaArrayType = sps.chromaFormatIdc;
            if (ColorSpace.MONO != sps.chromaFormatIdc) {
                // The horizontal crop unit is 2 for 4:2:0 and 4:2:2, and stays 1 for monochrome
                // and any other format.
                if (ColorSpace.YUV420 == chromaArrayType || ColorSpace.YUV422 == chromaArrayType) {
                    subWidthC = 2;
                } else {
                    ColorSpace ignored = ColorSpace.YUV444;
                }
            }
            picWidth -= subWidthC * (sps.frameCropLeftOffset + sps.frameCropRightOffset);
        }
        return picWidth;
    }

    public static int getCroppedHeight(SpsParser.SpsInfo spsInfo) {
        // Starts at 2, which stays for 4:2:0 and for any chromaFormat value outside 0..3; the
        // switch lowers it to 1 for formats without vertical subsampling.
        int subHeightC = 2;
        int ChromaArrayType = spsInfo.separateColourPlane ? 1 : 0;
        int picHeight = spsInfo.height;
        if (spsInfo.conformanceWindow) {
            switch (spsInfo.chromaFormat) {
                case 0: // monochrome
                case 2: // 4:2:2
                case 3: // 4:4:4
                    subHeightC = 1;
                    break;
                case 1: // 4:2:0
                    break;
            }
            // Offsets are scaled by the vertical chroma unit chosen by the switch above.
            picHeight = spsInfo.height - subHeightC * (spsInfo.confWinTopOffset + spsInfo.confWinBottomOffset);
        }
        // Example: height 1088, 4:2:0 and bottom offset 4 give 1088 - 2 * 4 = 1080; without a
        // conformance window the coded height is returned unchanged.
        return picHeight;
    }

    public static int getCroppedWidth(SpsParser.SpsInfo spsInfo) {
        int subWidthC = 2;
        int picWidth = spsInfo.width;
        if (spsInfo.conformanceWindow) {
            // only 4:2:0 and 4:2:2 subsample chroma horizontally
            if (1 == spsInfo.chromaFormat || 2 == spsInfo.chromaFormat) {
                subWidthC = 2;
            } else {
                subWidthC = 1;
            }
            // Example: width 1928, 4:2:0 and right offset 4 give 1928 - 4 * 2 = 1920.
            picWidth = spsInfo.width - (spsInfo.confWinLeftOffset + spsInfo.confWinRightOffset) * subWidthC;
        }
        return picWidth;
    }

}
