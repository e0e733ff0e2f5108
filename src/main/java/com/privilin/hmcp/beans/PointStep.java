package com.privilin.hmcp.beans;

/**
 * One step of a macro key: where, how (keyType), how often and for how long.
 */
public class PointStep {
    public int keyType;
    public int repeatCount;
    public int runTime;
    public float x;
    public float y;
}
