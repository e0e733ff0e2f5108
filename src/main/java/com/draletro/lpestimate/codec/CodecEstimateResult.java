package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.VideoLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The played width of each test clip, by level; 0 means the clip did not decode.
 */
public class CodecEstimateResult {

    public static class Item {
        public final VideoLevel level;
        public final int width;

        public Item(VideoLevel level, int width) {
            this.level = level;
            this.width = width;
        }

        @Override
        public String toString() {
            // Prints as level:width, for example P720_30:1280.
            return level + ":" + width;
        }
    }

    /**
     * Items keep the order they were added in. getModel hands out this same list, so callers see
     * later additions.
     */
    private final List<Item> model = new ArrayList<>();

    public void addItem(Item item) {
        model.add(item);
    }

    public List<Item> getModel() {
        return model;
    }

    @Override
    public String toString() {
        return "CodecEstimateResult" + model;
    }
}
