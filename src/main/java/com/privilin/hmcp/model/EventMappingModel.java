/*
 * Holds the mappings from input key codes to on-screen points for a game and answers lookups on
 * them. setConfig takes the string meta values, rebuilds the gamepad mapping through
 * initButtonMappings, then loads keyboard mappings, and reports an input mode to the listener
 * through setInputMode. Old-format TV content is kept as a ButtonMappings object, while versioned
 * content or a native dpad game is flattened into mappingEventMap and merged with the default dpad
 * maps. The trackball and direction getters try the ButtonMappings object first and then fall back
 * to a fixed key in the map. setListener and setNativeDpadGame must be called before setConfig for
 * their values to count during it.
 */
package com.privilin.hmcp.model;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.listeners.EventMappingModelListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventMappingModel {
    private static final String TAG = EventMappingModel.class.getSimpleName();
    /**
     * Used by getMoveSpeed when there is no right trackball or its sp is zero or negative.
     */
    public static final float MOVE_SPEED_DEFAULT = 0.04f;
    /**
     * May be null, in which case setInputMode only logs.
     */
    private EventMappingModelListener listener;

    public void setListener(EventMappingModelListener listener) {
        this.listener = listener;
    }

    /**
     * Created by initButtonMappings, or by setConfig's keyboard step if it is still null; it stays
     * null until setConfig runs with TV content, the native dpad flag or keyboard content.
     */
    private ButtonMappingUtil buttonMappingUtil;

    public ButtonMappingUtil getButtonMappingUtil() {
        return buttonMappingUtil;
    }

    /**
     * Version read from the TV content; an empty or null value selects the old-format path in
     * initButtonMappings and the split joy/dpad lists in getButtonMappings.
     */
    private String mappingVersion;

    public String getMappingVersion() {
        return mappingVersion;
    }
    /**
     * initButtonMappings can swap in the util's own map, so a reference taken earlier from
     * getMappingEventMap may no longer be the one in use.
     */
    private ConcurrentHashMap<Integer, PointCoord> mappingEventMap = new ConcurrentHashMap<>();
    /**
     * Null until setConfig sees keyboard content, which is why the getters check it.
     */
    private ConcurrentHashMap<Integer, PointCoord> keyboardEventMap;
    /**
     * Set only for old-format TV content and cleared to null on the versioned path, so the
     * trackball and direction getters then read mappingEventMap.
     */
    protected ButtonMappings mCurrentButtonMappings;
    private HashMap<String, String> mMetaMap = new HashMap<>();
    protected boolean nativeDpadGame;

    public ConcurrentHashMap<Integer, PointCoord> getMappingEventMap() {
        return mappingEventMap;
    }

    public ConcurrentHashMap<Integer, PointCoord> getKeyboardEventMap() {
        return keyboardEventMap;
    }

    public ButtonMappings getCurrentButtonMapping() {
        return mCurrentButtonMappings;
    }

    public PointCoord getTrackBallL() {
        // Key 999 is the same entry that initButtonMappings fills with default rx and ry values.
        return mCurrentButtonMappings != null ? mCurrentButtonMappings.trackBallL : mappingEventMap != null ? mappingEventMap.get(999) : null;
    }

    public PointCoord getTrackBallR() {
        return mCurrentButtonMappings != null ? mCurrentButtonMappings.trackBallR : mappingEventMap != null ? mappingEventMap.get(998) : null;
    }

    public PointCoord getMappingEvent(int keyCode) {
        return mappingEventMap != null ? mappingEventMap.get(keyCode) : null;
    }

    public PointCoord getMappingKeyboardEvent(int keyCode) {
        return getKeyboardEventMap() != null ? getKeyboardEventMap().get(keyCode) : null;
    }

    public PointCoord getButtonDirection() {
        return mCurrentButtonMappings != null ? mCurrentButtonMappings.buttonDirection : mappingEventMap != null ? mappingEventMap.get(993) : null;
    }

    public PointCoord getKeyboardDirection() {
        return keyboardEventMap != null ? keyboardEventMap.get(888) : null;
    }

    //返回直线移动速度
    public float getMoveSpeed() {
        // Example: an sp of 0.06 gives 0.06, while an sp of 0 or -1 gives 0.04.
        PointCoord pointCoord = getTrackBallR();
        if (pointCoord == null) {
            return MOVE_SPEED_DEFAULT;
        } else {
            return pointCoord.sp > 0 ? pointCoord.sp : MOVE_SPEED_DEFAULT;
        }
    }

    //返回是否打开视角移动
    public boolean getTrackBallRMove() {
        PointCoord pointCoord = getTrackBallR();
        if (pointCoord == null) {
            return false;
        } else {
            // Only an exact zero turns movement off, so a negative sp returns true here while
            // getMoveSpeed still uses the default speed.
            return pointCoord.sp == 0.000000f ? false : true;
        }
    }

    public void setNativeDpadGame(boolean nativeDpadGame) {
        this.nativeDpadGame = nativeDpadGame;
    }

    public void setButtonMapping(ButtonMappings buttonMappings) {
        // A null argument is ignored and the previous mapping stays. A zero rx or ry on the left
        // trackball is overwritten in the passed object itself, to 0.1 and 0.18.
        if (buttonMappings != null) {
            mCurrentButtonMappings = buttonMappings;
            final PointCoord mTrackBallL = mCurrentButtonMappings.trackBallL;
            if (mTrackBallL != null) {
                if (mTrackBallL.rx == 0.0f) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    mTrackBallL.rx = 0.1f;
                }
                if (mTrackBallL.ry == 0.0f) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    mTrackBallL.ry = 0.18f;
                }
            }
        }
    }
    public List getButtonMappings() {
        // Both values come from the most recent setConfig call.
        String tvMapContent =  mMetaMap.get("key_map_content_tv");
        String kmMapContent =  mMetaMap.get("key_map_content");
        if(TextUtils.isEmpty(tvMapContent) && TextUtils.isEmpty(kmMapContent)){
            LogUtils.e(TAG,"getButtonMappings:mButtonMappingsList数据为空");
            return null;
        }
        // The list holds at most one object; a JSONException before the add leaves it empty rather
        // than null.
        List mButtonMappingsList = new ArrayList<>();
        LogUtils.e(TAG,"getButtonMappings:"+tvMapContent);
        JSONObject buttonMappingsObject = new JSONObject();
        try {
            if(!TextUtils.isEmpty(tvMapContent)){
                String mapContent = StringUtils.replaceSpecialStr(tvMapContent);
                JSONArray outerArray = new JSONObject(mapContent).getJSONArray("buttonMappingsList");
                // Only the first entry of buttonMappingsList is read.
                JSONObject innerObject = outerArray.getJSONObject(0);
                buttonMappingsObject.put("mappingName",innerObject.getString("mappingName"));
                // With no version, the util builds two lists from the entry, selected by 0 and 1;
                // with a version, the raw mapping array becomes the joy list and no dpad list is
                // written.
                if(TextUtils.isEmpty(mappingVersion)) {
                    buttonMappingsObject.put("joyKeymappingList", buttonMappingUtil.getKeymappingList(innerObject,0));
                    buttonMappingsObject.put("dpadKeymappingList", buttonMappingUtil.getKeymappingList(innerObject,1));
                }else {
                    buttonMappingsObject.put("joyKeymappingList", innerObject.getJSONArray("mapping"));
                }
            }
            if(!TextUtils.isEmpty(kmMapContent)){
                // Built with no JSON entry, only the selector 2.
                buttonMappingsObject.put("keyboardKeymappingList", buttonMappingUtil.getKeymappingList(null,2));
            }
            mButtonMappingsList.add(buttonMappingsObject);
        } catch (JSONException e) {
            LogUtils.e(TAG,e.toString());
        }
        return mButtonMappingsList;
    }

    public boolean hasMappingEvent() {
        return getMappingEventMap() != null && !getMappingEventMap().isEmpty();
    }

    public boolean hasKeyboardMappingEvent() {
        return getKeyboardEventMap() != null && !getKeyboardEventMap().isEmpty();
    }

    public PointCoord getCurrentButtonMappingsPointCoord(int keyCode) {
        // Reads only mCurrentButtonMappings, so it returns null for every key after versioned
        // content; the codes 997 to 994 select up, down, left and right.
        ButtonMappings buttonMappings = getCurrentButtonMapping();
        if (buttonMappings == null) {
            return null;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                return buttonMappings.buttonA;
            case KeyEvent.KEYCODE_BUTTON_B:
                return buttonMappings.buttonB;
            case KeyEvent.KEYCODE_BUTTON_X:
                return buttonMappings.buttonX;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return buttonMappings.buttonY;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return buttonMappings.buttonL1;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return buttonMappings.buttonR1;
            case KeyEvent.KEYCODE_BUTTON_L2:
                return buttonMappings.buttonL2;
            case KeyEvent.KEYCODE_BUTTON_R2:
                return buttonMappings.buttonR2;
            case 997:
                return buttonMappings.buttonUp;
            case 996:
                return buttonMappings.buttonDown;
            case 995:
                return buttonMappings.buttonLeft;
            case 994:
                return buttonMappings.buttonRight;
        }
        return null;
    }

    private void setInputMode(int inputMode) {
        if(listener != null){
            listener.onInputMode(inputMode);
        }else {
            LogUtils.d(TAG, "setInputMode fail");
        }
    }

    private void initButtonMappings(String tvContent) {
        // With no TV content and no native dpad flag, nothing is rebuilt: the util, version, maps
        // and input mode all stay as they were.
        if (TextUtils.isEmpty(tvContent) && !isNativeDpadGame()) {
            return;
        }
        // Mode 4 is sent before parsing and sent again below once the flags are known, so the
        // listener sees either 4 then 4, or 4 then 5.
        setInputMode(4);
        buttonMappingUtil = new ButtonMappingUtil();
        buttonMappingUtil.initButtonMappings(tvContent);
        mappingVersion = buttonMappingUtil.getVersion();
        // Mode 5 is chosen when the util reports either dpad flag or the game is marked as native
        // dpad.
        if (buttonMappingUtil.isJoypad2Dpad() || buttonMappingUtil.isKeyoard2Dpad() ||isNativeDpadGame()) {
            setInputMode(5);
        }else{
            setInputMode(4);
        }
        //旧版本映射（无版本号）
        if (TextUtils.isEmpty(mappingVersion) && !TextUtils.isEmpty(tvContent)) {
            setButtonMapping(buttonMappingUtil.getButtonMapping());
        }else{
            //这里先初始化一下 用户的配置，如果用户没有配置或者不全 再拼接系统的默认配置
            mCurrentButtonMappings = null;
            mappingEventMap.clear();

            LogUtils.d(TAG, "onReceiveMetaInfos initButtonMappings isKeyoard2Dpad:" + buttonMappingUtil.isKeyoard2Dpad() + " isJoypad2Dpad:" + buttonMappingUtil.isJoypad2Dpad());
            // Example: the joypad flag alone gives the keyboard defaults with the util's map laid
            // over them; neither flag gives both default maps and nothing from the util; both
            // flags replace the map with the util's own.
            if(!(buttonMappingUtil.isKeyoard2Dpad() && buttonMappingUtil.isJoypad2Dpad() ))
            {
                if(!buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap.putAll(new ButtonMappingUtil().initButtonMappings(mMetaMap.get("default_gamepad_dpad_map_content")).getMappingEventMap());
                }
                if(!buttonMappingUtil.isKeyoard2Dpad()) {
                    mappingEventMap.putAll(new ButtonMappingUtil().initButtonMappings(mMetaMap.get("default_keyboard_dpad_map_content")).getMappingEventMap());
                }
                if(buttonMappingUtil.isKeyoard2Dpad() || buttonMappingUtil.isJoypad2Dpad()) {
                    mappingEventMap.putAll(buttonMappingUtil.getMappingEventMap());
                }
            }else {
                mappingEventMap = buttonMappingUtil.getMappingEventMap();
            }
            // If the defaults were missing or empty, the util's map is used as the fallback.
            if (mappingEventMap.isEmpty()) {
                mappingEventMap = buttonMappingUtil.getMappingEventMap();
            }

            LogUtils.d(TAG, "onReceiveMetaInfos: mappingEventMap size:" + mappingEventMap.size());
            // Applies the same default rx and ry that setButtonMapping uses for the old format.
            PointCoord pointCoord = mappingEventMap.get(999);
            //给默认值
            if (pointCoord != null) {
                if (pointCoord.rx == 0.0f) {
                    LogUtils.d(TAG, "init mTrackBallL.rx");
                    pointCoord.rx = 0.1f;
                }

                if (pointCoord.ry == 0.0f) {
                    LogUtils.d(TAG, "init mTrackBallL.ry");
                    pointCoord.ry = 0.18f;
                }
            }
        }
    }

    private boolean isNativeDpadGame() {
        return nativeDpadGame;
    }

    public void setConfig(HashMap<String, String> infos) {
        // The meta map is replaced rather than merged, so keys missing from infos are gone for
        // later getButtonMappings calls.
        mMetaMap.clear();
        mMetaMap.putAll(infos);
        // TV mappings must be set up before keyboard mappings, because the keyboard step reuses
        // the util created here and adds to mappingEventMap.
        initButtonMappings (mMetaMap.get("key_map_content_tv"));
        String mapping = mMetaMap.get("key_map_content");
        if (!TextUtils.isEmpty(mapping)) {
            // Reached when initButtonMappings returned early without creating the util.
            if(buttonMappingUtil == null){
                buttonMappingUtil = new ButtonMappingUtil();
            }
            buttonMappingUtil.initKeyboardMappings(mapping);
            LogUtils.d(TAG, "initKeyboardMappings: " + mapping);
            setInputMode(4);
            // Refers to whatever map the util returns, so later changes to that map show through
            // getKeyboardEventMap.
            keyboardEventMap = buttonMappingUtil.getKeyboardEventMap();
            // The util's map, keyboard entries now included, is laid over the map built by
            // initButtonMappings, so the merged defaults stay.
            mappingEventMap.putAll(buttonMappingUtil.getMappingEventMap());
        }
    }

}
