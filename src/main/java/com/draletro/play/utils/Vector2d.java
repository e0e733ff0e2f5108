/*
 * Holds a two-axis value with each axis clamped to [-1, 1] and caches its length whenever it is
 * set, so getMagnitude does no arithmetic; (1, 1) gives about 1.414.
 */
package com.draletro.play.utils;

/**
 * -1          1
 * \___________/
 */
public class Vector2d {
    public static final Vector2d ZERO = new Vector2d();
    private float x;
    private float y;
    /**
     * Only set writes x, y and magnitude, and the constructor calls it, so magnitude always
     * matches the clamped axes.
     */
    private double magnitude;

    public Vector2d() {
        set(0, 0);
    }

    public double getMagnitude() {
        return this.magnitude;
    }

    /**
     * Each axis is clamped to [-1, 1], and the magnitude uses the clamped values. For example,
     * set(2, 0) stores x=1 and magnitude 1.0.
     */
    public void set(float x, float y) {
        if (x > 1.0F) {
            this.x = 1.0F;
        } else if (x < -1.0F) {
            this.x = -1.0F;
        } else {
            this.x = x;
        }

        if (y > 1.0F) {
            this.y = 1.0F;
        } else if (y < -1.0F) {
            this.y = -1.0F;
        } else {
            this.y = y;
        }

        this.magnitude = Math.sqrt(Math.pow(this.x, 2.0D) + Math.pow(this.y, 2.0D));
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public String toString() {
        return "Vector2d{x=" + this.x + ", y=" + this.y + ", magnitude=" + this.magnitude + '}';
    }
}
