package com.draletro.core.input;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.play.mobile.MobileGameTouchDispatcher;

/**
 * Creates the touch dispatcher of a play view: touch-screen events go to the mobile game touch
 * mapping; mouse and other pointer events are left to the event handler.
 */
public class TouchDispatcherFactory {

    public static TouchEventDispatcher create(Context context) {
        return new Dispatcher(new MobileGameTouchDispatcher(context));
    }

    static class Dispatcher implements TouchEventDispatcher {
        private final TouchInput touchInput;
        /**
         * volatile, so a change made on another thread is seen by the next event.
         */
        private volatile boolean touchable = true;

        Dispatcher(TouchInput touchInput) {
            this.touchInput = touchInput;
        }

        @Override
        public boolean intercept(View view, MotionEvent event) {
            // The mask test passes only when all the SOURCE_TOUCHSCREEN bits are set. Mouse events
            // therefore return false and fall through to the event handler, as does everything
            // while touch is off.
            if (!touchable || (event.getSource() & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN) {
                return false;
            }
            return touchInput.onTouch(view, event);
        }

        @Override
        public void setScreenSize(int width, int height) {
            touchInput.setScreenSize(width, height);
        }

        @Override
        public void setTouchable(boolean touchable) {
            this.touchable = touchable;
            touchInput.setTouchable(touchable);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Gated here too, so onTouch and intercept agree while touch is off.
            return touchable && touchInput.onTouch(view, event);
        }
    }
}
