package com.draletro.play.api;

import android.view.InputEvent;
import android.view.View;

public interface OnInputControllerListener {
    boolean onInputEvent(View view, int keyCode, InputEvent event);
}
