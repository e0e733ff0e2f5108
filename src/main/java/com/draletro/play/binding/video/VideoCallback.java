package com.draletro.play.binding.video;

public interface VideoCallback {
    void onFpsUpdate(float fps);
}
