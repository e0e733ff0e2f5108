package com.draletro.play.api;

public interface OnPlayReleasedListener {
    void onReleased(int errCode, int reportCode, boolean isError, String msg);
}
