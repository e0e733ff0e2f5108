package com.draletro.play.utils;

/**
 * Source of the current time; the unit is up to each implementation.
 */
public interface Clock {
    long now();
}
