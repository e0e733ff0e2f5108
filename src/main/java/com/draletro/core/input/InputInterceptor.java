package com.draletro.core.input;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes pointer events before the event handler's own mouse and touch handling.
 */
public interface InputInterceptor {

    /**
     * @return true when the event was consumed
     */
    boolean intercept(View view, MotionEvent event);
}
