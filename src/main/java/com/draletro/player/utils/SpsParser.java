/*
 * Reads the leading fields of an H.265 sequence parameter set: chroma format, width, height and
 * conformance window offsets, which CropCalculator uses to compute the displayed size. parse first
 * removes emulation prevention bytes from the caller's array in place. It then starts a jcodec
 * BitReader at byte 6 and reads fields in syntax order through small wrappers that trace each
 * value. The profile, tier and level block is read and discarded only to advance the reader, and
 * parsing stops after the conformance window.
 */
package com.draletro.player.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.common.io.BitReader;
import org.jcodec.common.tools.Debug;

public class SpsParser {

    static int readBits(BitReader bio, int n, String message) {
        // Reads n bits through CAVLCReader, passing the field name along for trace output.
        return  CAVLCReader.readNBit(bio, n, message);
    }

    static boolean readFlag(BitReader bio, String message) {
        return CAVLCReader.readBool(bio, message);
    }

    /**
     * Unlike readBits, this reads n bits in chunks of at most 32 with no trace message and returns
     * the last chunk; it is used for the 44-bit reserved field.
     */
    static int readBitsInChunks(BitReader bio, int n, String message) {
        // Example: n = 44 discards one 32-bit read and returns the remaining 12 bits.
        while (n > 32) {
            bio.readNBit(32);
            n -= 32;
        }
        return bio.readNBit(n);
    }

    static int readUe(BitReader bio, String message) {
        // Reads an unsigned Exp-Golomb value and traces it under the given field name.
        int result  = CAVLCReader.readUE(bio);
        Debug.trace(message, result);
        return result;
    }

    public static class SpsInfo {
        public int vpsId;
        /**
         * Holds the sps_max_sub_layers_minus1 value as read, not the layer count, and is passed
         * unchanged to parseProfileTierLevel.
         */
        public int maxSubLayers;
        public boolean temporalIdNesting;
        public int spsId;
        public int chromaFormat;
        /**
         * Read only when chromaFormat is 3. The conformance offsets below stay 0 unless
         * conformanceWindow is true.
         */
        public boolean separateColourPlane = false;
        public int width;
        public int height;
        public boolean conformanceWindow;
        public int confWinLeftOffset;
        public int confWinRightOffset;
        public int confWinTopOffset;
        public int confWinBottomOffset;
    }

    public static SpsInfo parse(byte[] data, int length) {
        // The returned length replaces the caller's, because each removed byte shifts the tail of
        // data left; data itself is modified.
        length = stripEmulationPrevention(data, length);
        // The buffer is bounded to the stripped length and positioned at byte 6, so the six
        // leading bytes are skipped before sps_video_parameter_set_id is read.
        ByteBuffer _bb = ByteBuffer.wrap(data, 0, length);
        ((Buffer) _bb).position(6);
        BitReader bio = BitReader.createBitReader(_bb);
        SpsInfo spsInfo = new SpsInfo();
        spsInfo.vpsId = readBits(bio, 4, "sps_video_parameter_set_id");
        spsInfo.maxSubLayers = readBits(bio, 3, "sps_max_sub_layers_minus1");
        spsInfo.temporalIdNesting = readFlag(bio, "sps_temporal_id_nesting_flag");
        parseProfileTierLevel(bio, spsInfo.maxSubLayers);
        spsInfo.spsId = readUe(bio, "sps_seq_parameter_set_id");
        spsInfo.chromaFormat = readUe(bio, "chroma_format_idc");
        spsInfo.separateColourPlane = false;
        if (3 == spsInfo.chromaFormat) {
            spsInfo.separateColourPlane = readFlag(bio, "separate_colour_plane_flag");
        }
        spsInfo.width = readUe(bio, "pic_width_in_luma_samples");
        spsInfo.height = readUe(bio, "pic_height_in_luma_samples");
        spsInfo.conformanceWindow = readFlag(bio, "conformance_window_flag");
        if (spsInfo.conformanceWindow) {
            spsInfo.confWinLeftOffset = readUe(bio, "conf_win_left_offset");
            spsInfo.confWinRightOffset = readUe(bio, "conf_win_right_offset");
            spsInfo.confWinTopOffset = readUe(bio, "conf_win_top_offset");
            spsInfo.confWinBottomOffset = readUe(bio, "conf_win_bottom_offset");
        }
        return spsInfo;
    }

    static void parseProfileTierLevel(BitReader bio, int spsMaxSubLayersMinus1) {
        // Each profile_tier_level field is read only to move the reader past it; no value is kept
        // or checked.
        int general_profile_space = readBits(bio, 2, "general_profile_space");
        int general_tier_flag = readBits(bio, 1, "general_tier_flag");
        int general_profile_idc = readBits(bio, 5, "general_profile_idc");
        int general_profile_compatibility_flag = readBits(bio, 32, "general_profile_compatibility_flag");
        int general_progressive_source_flag = readBits(bio, 1, "general_progressive_source_flag");
        int general_interlaced_source_flag = readBits(bio, 1, "general_interlaced_source_flag");
        int general_non_packed_constraint_flag = readBits(bio, 1, "general_non_packed_constraint_flag");
        int general_frame_only_constraint_flag = readBits(bio, 1, "general_frame_only_constraint_flag");
        int XXX_reserved_zero_44bits = readBitsInChunks(bio, 44, "XXX_reserved_zero_44bits");
        int general_level_idc = readBits(bio, 8, "general_level_idc");
        if (0 < spsMaxSubLayersMinus1) {
            boolean[] subLayerProfilePresentFlag = new boolean[spsMaxSubLayersMinus1];
            boolean[] subLayerLevelPresentFlag = new boolean[spsMaxSubLayersMinus1];
            for (int i = 0; i < spsMaxSubLayersMinus1; i++) {
                subLayerProfilePresentFlag[i] = readFlag(bio, "sub_layer_profile_present_flag[i]");
                subLayerLevelPresentFlag[i] = readFlag(bio, "sub_layer_level_present_flag[i]");
            }
            // Reserved pairs fill the remaining slots up to 8. With spsMaxSubLayersMinus1 = 2, the
            // 4 flag bits plus 6 pairs give 16 bits.
            for (int i = spsMaxSubLayersMinus1; i < 8; i++) {
                int reserved_zero_2bits = readBits(bio, 2, "reserved_zero_2bits");
            }
            for (int i = 0; i < spsMaxSubLayersMinus1; i++) {
                // A present sub-layer profile takes 88 bits: 2 + 1 + 5 + 32 + 4 + 32 + 12.
                if (subLayerProfilePresentFlag[i]) {
                    int sub_layer_profile_space = readBits(bio, 2, "sub_layer_profile_space[i]");
                    int sub_layer_tier_flag = readBits(bio, 1, "sub_layer_tier_flag[i]");
                    int sub_layer_profile_idc = readBits(bio, 5, "sub_layer_profile_idc[i]");
                    readBits(bio, 32, "unknow");
                    readBits(bio, 1, "unknow");
                    readBits(bio, 1, "unknow");
                    readBits(bio, 1, "unknow");
                    readBits(bio, 1, "unknow");
                    readBits(bio, 32, "unknow");
                    readBits(bio, 12, "unknow");
                }
                if (subLayerLevelPresentFlag[i]) {
                    int sub_layer_level_idc = readBits(bio, 8, "sub_layer_level_idc");
                }
            }
        }
        return;
    }

    private static int stripEmulationPrevention(byte data[], int length) {
        // Looks for a 0x03 preceded by two zero bytes and followed by a byte of 0 to 3. Starting
        // at 2 ensures both preceding bytes exist, and the bound leaves room for the following
        // byte, so a 03 in the last position stays. Example: 00 00 03 01 becomes 00 00 01, and
        // length drops by one.
        for (int i = 2; i < length - 1; i++) {
            if (data[i] == 3 && data[i - 2] == 0 && data[i - 1] == 0) {
                if (data[i + 1] == 0 || data[i + 1] == 1 || data[i + 1] == 2 || data[i + 1] == 3) {
                    for (int j = i; j < length - 1; j++) {
                        data[j] = data[j + 1];
                    }
                    length--;
                }
            }
        }
        return length;
    }

}
