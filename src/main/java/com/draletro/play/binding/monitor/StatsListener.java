package com.draletro.play.binding.monitor;

public interface StatsListener {
    boolean isEnabled();

    void start();

    void stop();
}
