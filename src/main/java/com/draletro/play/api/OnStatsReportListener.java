package com.draletro.play.api;

public interface OnStatsReportListener {
    void onStatsReport(String json);
}
