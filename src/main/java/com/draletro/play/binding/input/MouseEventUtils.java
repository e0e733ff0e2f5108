package com.draletro.play.binding.input;

import android.view.InputDevice;
import android.view.MotionEvent;

public class MouseEventUtils {

    /**
     * Compares the whole source value to each mouse source, and reads the tool type of pointer 0
     * only.
     */
    public static boolean isMouseEvent(MotionEvent event) {
        return event.getSource() == InputDevice.SOURCE_MOUSE
                || event.getSource() == InputDevice.SOURCE_MOUSE_RELATIVE
                || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE;
    }
}
