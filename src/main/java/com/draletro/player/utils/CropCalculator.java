package com.draletro.player.utils;

import org.jcodec.common.model.a;

/**
 * Computes the displayed picture size by subtracting the cropping window from the coded size, for
 * both an H.264 parameter set and an SpsParser.SpsInfo.
 */
public class CropCalculator {

    public static int getCroppedHeight(org.jcodec.codecs.h264.io.model.d sps) {
        int subHeightC = sps.A ? 1 : 2;
        // Frame height is the height unit count plus one, times 16, doubled when sps.A is false:
        // 16 * (44 + 1) * 2 = 1440.
        int picHeight = 16 * (sps.h + 1) * (2 - (sps.A ? 1 : 0));

        if (sps.B) {
            a chromaArrayType = sps.e;
            if (a.u != sps.e) {
                if (a.n == chromaArrayType) {
                    subHeightC *= 2;
                } else if (a.o != chromaArrayType) {
                    a ignored = a.k;
                }
            }
            // The crop offsets are scaled by the vertical unit, so with subHeightC 2 and offsets 0
            // and 4 the height shrinks by 8.
            picHeight -= subHeightC * (sps.E + sps.F);
        }
        return picHeight;
    }

    public static int getCroppedWidth(org.jcodec.codecs.h264.io.model.d sps) {
        int subWidthC = 1;
        // Width in luma samples is the macroblock count plus one, times 16: 16 * (119 + 1) = 1920.
        int picWidth = 16 * (sps.i + 1);

        if (sps.B) {
            a chromaArrayType = sps.e;
            if (a.u != sps.e) {
                if (a.n == chromaArrayType || a.o == chromaArrayType) {
                    subWidthC = 2;
                } else {
                    a ignored = a.q;
                }
            }
            picWidth -= subWidthC * (sps.C + sps.D);
        }
        return picWidth;
    }

    public static int getCroppedHeight(SpsParser.SpsInfo spsInfo) {
        int subHeightC = 2;
        int ChromaArrayType = spsInfo.separateColourPlane ? 1 : 0;
        int picHeight = spsInfo.height;
        if (spsInfo.conformanceWindow) {
            switch (spsInfo.chromaFormat) {
                case 0: // monochrome
                case 3: // 4:4:4
                    subHeightC = 1;
                    break;
                case 1: // 4:2:0
                case 2: // 4:2:2
                    break;
            }
            // The subtraction multiplies by (2 - ChromaArrayType), not by subHeightC, so the
            // switch above has no effect on the result.
            picHeight = spsInfo.height - (2 - ChromaArrayType) * (spsInfo.confWinTopOffset + spsInfo.confWinBottomOffset);
        }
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
            // Offsets are scaled by the horizontal chroma unit: offsets 0 and 4 at 4:2:0 remove 8
            // luma columns.
            picWidth = spsInfo.width - (spsInfo.confWinLeftOffset + spsInfo.confWinRightOffset) * subWidthC;
        }
        return picWidth;
    }

}
