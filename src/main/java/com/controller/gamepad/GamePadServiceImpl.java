/*
 * Forwards each gamepad service call to one backend that is created on first use. If
 * APIFactory.shouldUseLite() is true at that moment, the backend is a GamePadServiceImplProxy;
 * otherwise it is a GamePadManager. Every method except setAutoMouseMode and onDestroy first calls
 * lazy(), directly or through an overload. It then delegates when a backend exists, and otherwise
 * does nothing or returns a fallback value. The backend choice holds until onDestroy clears the
 * field; the next call after that builds a fresh backend and reads shouldUseLite() again.
 */
package com.controller.gamepad;

import android.content.res.Resources;
import android.view.View;

import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.listener.OnGamePadFinishListener;
import com.controller.manager.GamePadManager;
import com.draletro.core.api.APIFactory;

import java.util.List;

public class GamePadServiceImpl implements IGamePadService {
    /**
     * Volatile so that the unlocked first null check in lazy() sees a backend fully published by
     * another thread. onDestroy also resets it to null.
     */
    private volatile IGamePadService mGamePadManager;

    /**
     * Double-checked locking on the class object. The outer check skips the lock once a backend
     * exists. The inner check stops two threads that both saw null from each building a backend.
     */
    private void lazy() {
        if (null == mGamePadManager) {
            synchronized (GamePadServiceImpl.class) {
                if (mGamePadManager == null) {
                    // The mode is read only when a backend is being created, so changing it later
                    // has no effect until onDestroy clears the field.
                    if (APIFactory.shouldUseLite()) {
                        mGamePadManager = new GamePadServiceImplProxy();
                    } else {
                        mGamePadManager = new GamePadManager();
                    }
                }
            }
        }
    }


    @Override
    public void showGamePad() {
        loadControllerInfoAndDisplay();
    }

    @Override
    public void showGamePad(OnGamePadFinishListener onGamePadFinishListener) {
        loadControllerInfoAndDisplay(onGamePadFinishListener);
    }

    @Override
    public void loadControllerInfoAndDisplay() {
        // The no-listener form passes null, so the backend displays without any finish callback.
        loadControllerInfoAndDisplay(null);
    }

    @Override
    public void loadControllerInfoAndDisplay(OnGamePadFinishListener onGamePadFinishListener) {
        lazy();
        // lazy() always assigns a backend, so this check only matters if onDestroy clears the
        // field from another thread in between.
        if (mGamePadManager != null) {
            mGamePadManager.loadControllerInfoAndDisplay(onGamePadFinishListener);
        }
    }

    @Override
    public void hideGamePad() {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.hideGamePad();
        }
    }

    @Override
    public boolean isHideGamePad() {
        lazy();
        // Reports false, meaning not hidden, when there is no backend.
        return mGamePadManager != null && mGamePadManager.isHideGamePad();
    }

    @Override
    public void startEditHandleMode() {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.startEditHandleMode();
        }
    }

    @Override
    public List<ProvideVirtualControlEntity> getSupportMode() {
        lazy();
        // Returns null, not an empty list, when there is no backend.
        return mGamePadManager != null ? mGamePadManager.getSupportMode() : null;
    }

    @Override
    public ProvideVirtualControlEntity getCurrentVirtualType() {
        lazy();
        return mGamePadManager != null ? mGamePadManager.getCurrentVirtualType() : null;
    }

    @Override
    public void setMouseEnable(boolean enable) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setMouseEnable(enable);
        }
    }


    @Override
    public boolean isMouseEnable() {
        lazy();
        return mGamePadManager != null && mGamePadManager.isMouseEnable();
    }


    @Override
    public void setVirtualControlAlpha(int value) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setVirtualControlAlpha(value);
        }
    }

    @Override
    public int getVirtualControlAlpha() {
        lazy();
        // The fixed 0x46 is used only when no backend exists. Once a backend is present, its own
        // value is returned, including its own not-loaded default.
        return mGamePadManager != null ? mGamePadManager.getVirtualControlAlpha() : 0x46;
    }

    @Override
    public void showKeyboard() {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.showKeyboard();
        }
    }

    @Override
    public void showInputText() {

        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.showInputText();
        }
    }

    @Override
    public void showLocalGameInput() {

        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.showLocalGameInput();
        }
    }

    @Override
    public void showTvKeyboard() {

        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.showTvKeyboard();
        }
    }

    @Override
    public void hideTvKeyboard() {

        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.hideTvKeyboard();
        }
    }

    @Override
    public void hideKeyboard() {

        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.hideKeyboard();
        }
    }

    @Override
    public boolean isKeyboardShowing() {

        lazy();
        return mGamePadManager != null && mGamePadManager.isKeyboardShowing();
    }

    @Override
    public void toggleDesc(boolean show) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.toggleDesc(show);
        }
    }

    @Override
    public boolean isDescShow() {
        lazy();
        return mGamePadManager != null && mGamePadManager.isDescShow();
    }

    @Override
    public void setMouseMode(int mode) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setMouseMode(mode);
        }
    }

    @Override
    public int getMouseMode() {
        lazy();
        // Returns -1 when there is no backend. A present backend's own not-loaded value is passed
        // through unchanged.
        return mGamePadManager != null ? mGamePadManager.getMouseMode() : -1;
    }

    /**
     * Answers false directly, without calling lazy() or consulting the backend.
     */
    @Override
    public boolean setAutoMouseMode() {
        return false;
    }

    @Override
    public void showNameDesc(boolean show) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.showNameDesc(show);
        }
    }

    @Override
    public void setMouseSensitivity(int value) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setMouseSensitivity(value);
        }
    }

    @Override
    public int getMouseSensitivity() {
        lazy();
        // Same -1 fallback as getMouseMode when there is no backend.
        return mGamePadManager != null ? mGamePadManager.getMouseSensitivity() : -1;
    }

    @Override
    public void setResource(Resources resources, String apiKey) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setResource(resources, apiKey);
        }
    }

    @Override
    public void setPluginPacketName(String pluginPacketName) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setPluginPacketName(pluginPacketName);
        }
    }

    @Override
    public void onDestroy() {
        // Skips lazy() so that destroying never creates a backend only to tear it down. Nulling
        // the field lets a later call build a new one.
        if (mGamePadManager != null) {
            mGamePadManager.onDestroy();
            mGamePadManager = null;
        }
    }

    @Override
    public void debug_set(String type, Object key, Object value, Object value2, Object value3) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.debug_set(type, key, value, value2, value3);
        }
    }

    @Override
    public Object debug_get(String type) {
        lazy();
        // Returns null when there is no backend; otherwise the backend's value is returned as is.
        return mGamePadManager != null ? mGamePadManager.debug_get(type) : null;
    }

    @Override
    public void setOnTouchCallback(View.OnTouchListener onTouchCallback) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setOnTouchCallback(onTouchCallback);
        }
    }

    @Override
    public void setVirtualControlType(ProvideVirtualControlEntity virtualType) {
        lazy();
        if (mGamePadManager != null) {
            mGamePadManager.setVirtualControlType(virtualType);
        }
    }
}
