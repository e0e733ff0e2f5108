package com.privilin.hmcp.beans;

public class FPoint {
    public float x;
    public float y;

    /**
     * The no-argument form gives (0, 0). Parsers that create the object first and then fill its
     * fields need it.
     */
    public FPoint() {
    }

    public FPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "FPoint{x=" + x + ", y=" + y + "}";
    }
}
