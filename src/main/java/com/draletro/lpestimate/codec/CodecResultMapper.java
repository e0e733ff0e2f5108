package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.VideoLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a codec result into the levels whose clip produced a picture.
 */
public class CodecResultMapper {

    public static List<VideoLevel> map(CodecEstimateResult result) {
        List<VideoLevel> levels = new ArrayList<>();
        for (CodecEstimateResult.Item item : result.getModel()) {
            // Items with no level, or with width 0 because the clip did not decode, are dropped.
            // Order and duplicates are kept.
            if (item.level != null && item.width > 0) {
                levels.add(item.level);
            }
        }
        return levels;
    }
}
