package com.privilin.hmcp.listeners;

import com.privilin.hmcp.enums.ScreenOrientation;

public interface LocalKeyboardModelListener {
    void onCallbackLocalKeyboardShow();

    void onCheckImeType(GetCloudIMECallback callback);

    void onCheckImeTypeFinished(GetCloudIMECallback callback);

    void onInputHide();

    /**
     * onKeyboardEvent has String and int key overloads, and both must be implemented.
     */
    void onKeyboardEvent(String action, String key);

    void onKeyboardEvent(String action, int key);

    void onScreenOrientationForKeyboard(ScreenOrientation orientation);

    void onSendKeyboardHeightPercent();

    void onSendText(String text);
}
