package com.privilin.hmcp.listeners;

import com.privilin.hmcp.enums.ScreenOrientation;

public interface LocalKeyboardModelListener {
    void onCallbackLocalKeyboardShow();

    void onCheckImeType(GetCloudIMECallback a0);

    void onCheckImeTypeFinished(GetCloudIMECallback a0);

    void onInputHide();

    void onKeyboardEvent(String a0, String a1);

    void onKeyboardEvent(String a0, int a1);

    void onScreenOrientationForKeyboard(ScreenOrientation a0);

    void onSendKeyboardHeightPercent();

    void onSendText(String a0);
}
