package com.draletro.play.binding.input.capture;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.draletro.play.binding.video.LPEventHandler;

public class InputCaptureFactory {

    public static InputCaptureProvider create(Activity activity, LPEventHandler handler) {
        // Pointer capture needs Android O (API 26). Below that, or with no activity, the plain
        // provider only tracks the flag.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new PointerCaptureProvider(activity.getWindow().getDecorView());
        }
        return new InputCaptureProvider() {
        };
    }

    static class PointerCaptureProvider extends InputCaptureProvider {
        private final View view;

        PointerCaptureProvider(View view) {
            this.view = view;
        }

        @Override
        public void enableCapture() {
            // The flag is set before the request, so isCapturing reads true even if the system
            // refuses capture.
            super.enableCapture();
            view.requestPointerCapture();
        }

        @Override
        public void disableCapture() {
            super.disableCapture();
            view.releasePointerCapture();
        }
    }
}
