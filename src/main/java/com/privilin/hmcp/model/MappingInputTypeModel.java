/*
 * Keeps the current input mode and keyboard mode, and checks requested input-mode changes against
 * a listener that reports which mappings exist and carries out the side effects.
 * setButtonMappingMode runs the listener checks for the requested value, stores the mode, then
 * sets mouse visibility and clears key events. Every check and side effect goes through the one
 * listener given to setListener. With no listener, allowSet returns false, so every request is
 * refused.
 */
package com.privilin.hmcp.model;

import com.privilin.hmcp.listeners.MappingInputTypeModelListener;
import com.privilin.hmcp.utils.LogUtils;

public class MappingInputTypeModel {
    private static final String TAG = MappingInputTypeModel.class.getSimpleName();

    /**
     * Returns the value that setButtonMappingMode stores; it is 1 until a request is accepted.
     */
    public int getmCurrentInputMode() {
        return inputType;
    }

    /**
     * Stores the value without any of the checks in setButtonMappingMode and leaves mouse
     * visibility and key events unchanged.
     */
    public void setmCurrentInputMode(int inputType) {
        this.inputType = inputType;
        LogUtils.i(TAG, "tv_battle->inputType = " + inputType);
    }

    private int inputType = 1;

    /**
     * Only stored and returned here; setButtonMappingMode never reads it.
     */
    private int mCurrentKeyboardMode = 0;

    public void setmCurrentKeyboardMode(int mCurrentKeyboardMode) {
        this.mCurrentKeyboardMode = mCurrentKeyboardMode;
    }

    public int getmCurrentKeyboardMode() {
        return mCurrentKeyboardMode;
    }

    /**
     * The single source for every check and side effect below; while null, each check reports
     * false.
     */
    private MappingInputTypeModelListener listener;

    public void setListener(MappingInputTypeModelListener listener) {
        this.listener = listener;
    }

    /**
     * First gate of every mode change; without a listener it logs and returns false, so nothing is
     * stored.
     */
    private boolean allowSet(){
        if(listener != null)
            return listener.isAllowSet();
        LogUtils.i(TAG,"allowSet called fail");
        return false;
    }
    /**
     * This and the following check helpers forward to the listener, or log and report false when
     * none is set, so a missing listener counts as "no mapping".
     */
    private boolean hasCurrentButtonMapping(){
        if(listener != null){
            return listener.hasCurrentButtonMapping();
        }
        LogUtils.i(TAG,"hasCurrentButtonMapping called fail");
        return false;
    }
    private boolean hasMappingEvent(){
        if(listener != null){
            return listener.hasMappingEvent();
        }
        LogUtils.i(TAG,"hasEventMapping called fail");
        return false;
    }
    private boolean hasKeyboardMappingEvent(){
        if(listener != null){
            return listener.hasKeyboardMappingEvent();
        }
        LogUtils.i(TAG,"hasKeyboardMappingEvent called fail");
        return false;
    }
    private boolean hasBattleMapping(){
        if(listener != null){
            return listener.hasBattleMapping();
        }
        LogUtils.i(TAG,"hasBattleMapping called fail");
        return false;
    }
    private boolean isBattle(){
        if(listener != null){
            return listener.isBattle();
        }
        LogUtils.i(TAG,"isBattle called fail");
        return false;
    }
    private boolean hasInputOpMapping(){
        if(listener != null){
            return listener.hasInputOpMapping();
        }
        LogUtils.i(TAG,"hasInputOpMapping called fail");
        return false;
    }
    /**
     * With no listener, these action helpers only log, and setButtonMappingMode still reports
     * success.
     */
    private void setMouseShow(boolean show){
        if(listener != null){
            listener.showMouse(show);
        }else{
            LogUtils.i(TAG,"setMouseShow called fail");
        }
    }
    private void clearKeyEvent(){
        if(listener != null){
            listener.clearKeyEvent();
        }else{
            LogUtils.i(TAG,"clearKeyEvent called fail");
        }
    }
    /**
     * 设置操作模式
     *
     * @param buttonMappingMode 目标模式
     * @return 是否设置成功
     */
    public boolean setButtonMappingMode(int buttonMappingMode) {

        // Stays false on every early return and becomes true only after the mode is stored and the
        // side effects have run.
        boolean ret = false;
        if (!allowSet()) {
            return ret;
        }
        LogUtils.d(TAG, "set button mapping mode: " + buttonMappingMode);
        // mode 4 needs at least one kind of mapping
        if (buttonMappingMode == 4 && !hasCurrentButtonMapping() && !hasMappingEvent() && !hasKeyboardMappingEvent()) {
            // Reached only when all three checks are false; for example, a keyboard mapping event
            // alone skips this and mode 4 is accepted.
            LogUtils.i(TAG, "setButtonMappingMode: " + buttonMappingMode + " set fail, no mapping");
            return ret;
        }
        // mode 5 needs a mapping event
        if (buttonMappingMode == 5 && !hasMappingEvent()) {
            // Mode 5 ignores button and keyboard mappings and is accepted only when a mapping
            // event exists.
            LogUtils.i(TAG, "setButtonMappingMode: " + buttonMappingMode + " set fail, no mapping");
            return ret;
        }
        // GAMEPAD_MODE_DPAD_BATTLE
        if (buttonMappingMode == 6) {
            // The mapping check runs before the battle-state check; either failure returns before
            // the mode is stored or the mouse and key events are touched.
            if (!hasBattleMapping()) {
                LogUtils.i(TAG, "tv_battle->setButtonMappingMode: GAMEPAD_MODE_DPAD_BATTLE set fail, not battle key mapping");
                return ret;
            }
            if (!isBattle()) {
                LogUtils.i(TAG, "tv_battle->setButtonMappingMode: GAMEPAD_MODE_DPAD_BATTLE set fail, not in battle");
                return ret;
            }
            setmCurrentInputMode(buttonMappingMode);
            LogUtils.i(TAG, "tv_battle->setButtonMappingMode: GAMEPAD_MODE_DPAD_BATTLE set success");
        } //开始HmInputOp输入流的映射 start 
        else if (buttonMappingMode == 7) {
            // Mode 7 is gated only on the input-op mapping configuration reported by the listener.
            if (!hasInputOpMapping()) {
                LogUtils.i(TAG, "HmInputOp-->setButtonMappingMode: GAMEPAD_MODE_INPUT_OP set fail, not config");
                return ret;
            }
            setmCurrentInputMode(buttonMappingMode);
            LogUtils.i(TAG, "HmInputOp-->setButtonMappingMode: GAMEPAD_MODE_INPUT_OP set success");
        }
        //end 
        else {
            // Any other value is stored without further checks, including 4 and 5 once they pass
            // above and unknown numbers such as 0 or -1.
            setmCurrentInputMode(buttonMappingMode);
        }
        // the mouse is shown only in mode 2
        setMouseShow(buttonMappingMode == 2);
        // Runs after the mouse update on every accepted change; a refused request leaves key
        // events as they were.
        clearKeyEvent();
        // Logged under a literal tag rather than TAG, unlike the other messages in this class.
        LogUtils.i("setButtonMappingMode", "set button mapping mode: " + buttonMappingMode + "success");
        ret = true;
        return ret;
    }
}
