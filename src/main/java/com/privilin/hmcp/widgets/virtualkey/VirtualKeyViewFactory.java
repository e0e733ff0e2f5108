/*
 * Picks the drawer for a key from its numeric type. Only the direction type gets DirectionKeyView;
 * every other value, unknown ones included, gets NormalVirtualKeyView.
 */
package com.privilin.hmcp.widgets.virtualkey;

import android.content.Context;

import com.privilin.hmcp.beans.PointCoord;

public class VirtualKeyViewFactory {
    /**
     * Each constant carries the numeric code compared with PointCoord.type, plus a display
     * description.
     */
    public enum KeyType {
        NORMAL(0, "普通"),
        TRACK(1, "轨迹"),
        DIRECTION(2, "方向键"),
        FIRE(3, "开火"),
        CROSSHAIR(4, "准星"),
        GRAVITY(5, "重力"),
        COMBO(6, "组合键");

        private final int value;
        private final String description;

        KeyType(int value, String description) {
            this.value = value;
            this.description = description;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }
    }
    public static BaseVirtualKeyView createVirtualKeyView(Context context, PointCoord coord) {
        // A new drawer is built on every call, so a DirectionKeyView also reloads its drawable
        // each time.
        if (coord.type == KeyType.DIRECTION.getValue()) {
            return new DirectionKeyView(context);
        } else {
            return new NormalVirtualKeyView(context);
        }
    }

}
