package com.privilin.hmcp.cloud;

/**
 * RUNNING while a task works; IDLE before start, after the work ends, or after stop.
 */
public enum WorkStatus {
    IDLE, RUNNING;
}
