package com.draletro.play.api;

public interface OnChannelListener {
    void onFullScreen(boolean fullScreen);

    void onDeviceInput();

    void onDeviceAllRemove();

    void notifyLayoutChanged(boolean changed);

    void allocateControlSuccess();

    void releaseControlSuccess();

    void showOrHideTvKeyBoard();

    void showTouchLayout();

    /**
     * Pivot and scale are given separately, in two calls.
     */
    void setPivot(float pivotX, float pivotY);

    void setScale(float scale);

    void layout(int left, int top, int right, int bottom);

    void refreshTouchLayout(int width, int height);
}
