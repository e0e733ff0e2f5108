package com.controller.gamepad;

import android.content.res.Resources;
import android.view.View;

import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.listener.OnGamePadFinishListener;

import java.util.List;

/**
 * Operations the app uses to show, hide, edit and configure the virtual gamepad, its on-screen
 * keyboards and its mouse settings.
 */
public interface IGamePadService {
    void showGamePad();

    void showGamePad(OnGamePadFinishListener onGamePadFinishListener);

    void loadControllerInfoAndDisplay();

    void loadControllerInfoAndDisplay(OnGamePadFinishListener onGamePadFinishListener);

    void hideGamePad();

    boolean isHideGamePad();

    void startEditHandleMode();

    List<ProvideVirtualControlEntity> getSupportMode();

    ProvideVirtualControlEntity getCurrentVirtualType();

    void setVirtualControlType(ProvideVirtualControlEntity virtualType);

    void setMouseEnable(boolean enable);

    boolean isMouseEnable();

    void setVirtualControlAlpha(int value);

    int getVirtualControlAlpha();

    void showKeyboard();

    void hideKeyboard();

    boolean isKeyboardShowing();

    void showInputText();

    void showLocalGameInput();

    void showTvKeyboard();

    void hideTvKeyboard();

    void toggleDesc(boolean show);

    boolean isDescShow();

    void setMouseMode(int mode);

    int getMouseMode();

    boolean setAutoMouseMode();

    void showNameDesc(boolean show);

    void setMouseSensitivity(int value);

    int getMouseSensitivity();

    void setResource(Resources resources, String apiKey);

    void setPluginPacketName(String pluginPacketName);

    void onDestroy();

    void debug_set(String type, Object key, Object value, Object value2, Object value3);

    Object debug_get(String type);

    void setOnTouchCallback(View.OnTouchListener onTouchCallback);
}
