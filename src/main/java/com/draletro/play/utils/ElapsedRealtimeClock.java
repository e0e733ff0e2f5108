/*
 * Supplies Clock time from SystemClock.elapsedRealtime: milliseconds since boot, including sleep.
 */
package com.draletro.play.utils;

import android.os.SystemClock;

final class ElapsedRealtimeClock implements Clock {
    ElapsedRealtimeClock() {
    }

    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
