package com.draletro.play.api;

public interface OnSensorListener {
    void onSensorChanged(int sensorType, float param1, float param2, float param3);
}
