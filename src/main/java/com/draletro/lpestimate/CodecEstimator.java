package com.draletro.lpestimate;

import android.app.Activity;
import android.widget.FrameLayout;

import com.draletro.lpestimate.codec.CodecEstimateListener;

/**
 * Plays the codec test clips on a hidden view inside the render layout and reports which levels
 * decode.
 */
public interface CodecEstimator {
    /**
     * The hidden view that the clips play on is placed inside this layout.
     */
    void setRenderLayout(FrameLayout layout);

    void setCodecEstimateListener(CodecEstimateListener listener);

    void start(Activity activity);

    void destroy();
}
