package com.draletro.lpestimate;

/**
 * Resolution and frame rate of one codec test clip.
 */
public enum VideoLevel {
    /**
     * Each name is the vertical resolution, then the frame rate: P1080_60 is 1080p at 60 fps.
     */
    P1080_60,
    P1080_30,
    P720_60,
    P720_30
}
