/*
 * Receives session start and end events, plus statistics as either raw Stats or a StatsSnapshot.
 */
package com.draletro.adapter.xrtc.base;

import com.draletro.adapter.xrtc.base.stat.StatsSnapshot;

import io.welvilio.Stats;

public interface StatsListener {

    void onSessionEnd();

    void onStats(Stats stats);

    void onSessionStart();

    void onStats(StatsSnapshot statsSnapshot);
}
