package com.privilin.hmcp.beans;

import java.util.List;

/**
 * A mapped point of a key or button: where it touches the screen (x, y in screen ratio), its
 * size, the key it stands for and, for a macro key, the list of points it plays.
 */
public class PointCoord {
    public int type;
    public int keyCode;
    public int toKeyCode;
    public int fnKeyCode;
    public boolean isFn;
    public int actionType;
    public String buttonName;
    public float x;
    public float y;
    public float oX;
    public float oY;
    public float rx;
    public float ry;
    public float sp;
    public int w;
    public int h;
    public Joypad joypad;
    public List<PointStep> pointList;

    /**
     * The gamepad the point belongs to in a battle: keyCodeEvent names its key event.
     */
    public static class Joypad {
        public String keyCodeEvent;
    }

    @Override
    public String toString() {
        // Leaves out buttonName, size, joypad and the macro steps.
        return "PointCoord{type=" + type + ", keyCode=" + keyCode + ", toKeyCode=" + toKeyCode + ", x=" + x
                + ", y=" + y + ", rx=" + rx + ", ry=" + ry + ", sp=" + sp + ", actionType=" + actionType + "}";
    }
}
