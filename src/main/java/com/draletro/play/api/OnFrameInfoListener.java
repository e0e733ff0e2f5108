package com.draletro.play.api;

public interface OnFrameInfoListener {
    void onFrameMsInfo(long time, String info);
}
