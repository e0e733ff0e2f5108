package com.draletro.play.api;

public interface OnFrameRenderedListener {
    void onFrameRendered(long index, long time);
}
