package com.draletro.play.api;

public interface OnAudioListener {
    enum AudioStatus {
        START, STOP, PERMISSION_DENY, PERMISSION_DENY_NOASK
    }

    void onStatus(AudioStatus audioStatus);
}
