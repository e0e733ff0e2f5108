/*
 * Turns JSON text into button-map and message-payload beans using org.json. parseButtonMapContent
 * reads the top-level flags and a list of mappings, and hands each named button object to
 * parsePointCoord, which also builds that button's list of timed point steps. Only the JSONObject
 * constructors can throw JSONException, so a result is either null for unparseable text or a fully
 * populated bean. Missing keys take the opt defaults: false, an empty string, 0, or NaN for
 * doubles.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.privilin.hmcp.beans.ButtonMapContent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointStep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json2BeanUtil {
    public static final String TAG = "Json2BeanUtil";

    public static ButtonMapContent parseButtonMapContent(String data) {
        LogUtils.d(TAG, "parseButtonMapContent data: " + data);
        ButtonMapContent buttonMapContent = null;
        try {
            // Malformed text throws here before the bean is created, so the catch below leaves the
            // result null rather than half-filled.
            JSONObject jsonObject = new JSONObject(data);
            buttonMapContent = new ButtonMapContent();
            // Each flag reads false when its key is absent.
            buttonMapContent.defaultMouseMode = jsonObject.optBoolean("defaultMouseMode");
            buttonMapContent.showTips = jsonObject.optBoolean("showTips");
            buttonMapContent.showTipsWindow = jsonObject.optBoolean("showTipsWindow");
            buttonMapContent.showMaps = jsonObject.optBoolean("showMaps");
            buttonMapContent.isJoypad2Dpad = jsonObject.optBoolean("isJoypad2Dpad");
            buttonMapContent.version = jsonObject.optString("version");
            // An absent or non-array buttonMappingsList leaves the field null rather than an empty
            // list, so callers must check for null.
            JSONArray jsonArray = jsonObject.optJSONArray("buttonMappingsList");
            List<ButtonMappings> buttonMappingsList = null;
            if (jsonArray != null) {
                buttonMappingsList = new ArrayList<>();
                // Entries keep the array's order, and each one yields exactly one ButtonMappings.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ButtonMappings buttonMappings = new ButtonMappings();
                    JSONObject mappingObject = jsonArray.optJSONObject(i);
                    buttonMappings.mappingName = mappingObject.optString("mappingName");
                    buttonMappings.imageURL = mappingObject.optString("imageURL");
                    buttonMappings.buttonFn = mappingObject.optInt("buttonFn");
                    // A button key that is missing or is not an object becomes a null PointCoord,
                    // so unmapped buttons stay null.
                    buttonMappings.buttonX = parsePointCoord(mappingObject.optJSONObject("buttonX"));
                    buttonMappings.buttonY = parsePointCoord(mappingObject.optJSONObject("buttonY"));
                    buttonMappings.buttonB = parsePointCoord(mappingObject.optJSONObject("buttonB"));
                    buttonMappings.buttonA = parsePointCoord(mappingObject.optJSONObject("buttonA"));
                    buttonMappings.buttonL1 = parsePointCoord(mappingObject.optJSONObject("buttonL1"));
                    buttonMappings.buttonL2 = parsePointCoord(mappingObject.optJSONObject("buttonL2"));
                    buttonMappings.buttonR1 = parsePointCoord(mappingObject.optJSONObject("buttonR1"));
                    buttonMappings.buttonR2 = parsePointCoord(mappingObject.optJSONObject("buttonR2"));
                    buttonMappings.buttonUp = parsePointCoord(mappingObject.optJSONObject("buttonUp"));
                    buttonMappings.buttonDown = parsePointCoord(mappingObject.optJSONObject("buttonDown"));
                    buttonMappings.buttonLeft = parsePointCoord(mappingObject.optJSONObject("buttonLeft"));
                    buttonMappings.buttonRight = parsePointCoord(mappingObject.optJSONObject("buttonRight"));
                    buttonMappings.trackBallL = parsePointCoord(mappingObject.optJSONObject("trackBallL"));
                    buttonMappings.trackBallR = parsePointCoord(mappingObject.optJSONObject("trackBallR"));
                    buttonMappings.buttonAB = parsePointCoord(mappingObject.optJSONObject("buttonAB"));
                    buttonMappings.buttonNum0 = parsePointCoord(mappingObject.optJSONObject("buttonNum0"));
                    buttonMappings.buttonNum1 = parsePointCoord(mappingObject.optJSONObject("buttonNum1"));
                    buttonMappings.buttonNum2 = parsePointCoord(mappingObject.optJSONObject("buttonNum2"));
                    buttonMappings.buttonNum3 = parsePointCoord(mappingObject.optJSONObject("buttonNum3"));
                    buttonMappings.buttonNum4 = parsePointCoord(mappingObject.optJSONObject("buttonNum4"));
                    buttonMappings.buttonNum5 = parsePointCoord(mappingObject.optJSONObject("buttonNum5"));
                    buttonMappings.buttonNum6 = parsePointCoord(mappingObject.optJSONObject("buttonNum6"));
                    buttonMappings.buttonNum7 = parsePointCoord(mappingObject.optJSONObject("buttonNum7"));
                    buttonMappings.buttonNum8 = parsePointCoord(mappingObject.optJSONObject("buttonNum8"));
                    buttonMappings.buttonNum9 = parsePointCoord(mappingObject.optJSONObject("buttonNum9"));
                    buttonMappings.buttonDirection = parsePointCoord(mappingObject.optJSONObject("buttonDirection"));
                    buttonMappings.buttonCenter = parsePointCoord(mappingObject.optJSONObject("buttonCenter"));

                    buttonMappingsList.add(buttonMappings);
                }
            }
            buttonMapContent.buttonMappingsList = buttonMappingsList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the built bean, or null after a parse failure.
        LogUtils.d(TAG, "result: " + buttonMapContent);
        return buttonMapContent;
    }

    /**
     * Builds one PointCoord from a button object, and null input gives null. Numeric fields come
     * from optDouble narrowed to float, so a missing "x" yields Float.NaN rather than 0. Missing
     * int fields read 0, and a missing buttonName reads as an empty string.
     */
    public static PointCoord parsePointCoord(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PointCoord pointCoord = new PointCoord();
        pointCoord.x = (float) jsonObject.optDouble("x");
        pointCoord.y = (float) jsonObject.optDouble("y");
        pointCoord.rx = (float) jsonObject.optDouble("rx");
        pointCoord.ry = (float) jsonObject.optDouble("ry");
        pointCoord.sp = (float) jsonObject.optDouble("sp");
        pointCoord.oX = (float) jsonObject.optDouble("oX");
        pointCoord.oY = (float) jsonObject.optDouble("oY");
        pointCoord.keyCode = jsonObject.optInt("keyCode");
        pointCoord.fnKeyCode = jsonObject.optInt("fnKeyCode");
        pointCoord.toKeyCode = jsonObject.optInt("toKeyCode");
        pointCoord.isFn = jsonObject.optBoolean("isFn");
        pointCoord.buttonName = jsonObject.optString("buttonName");
        // When pointList is absent the field is not assigned and keeps its bean default; when it
        // is present, an empty array gives an empty list.
        JSONArray pointList = jsonObject.optJSONArray("pointList");
        if (pointList != null) {
            List<PointStep> pointStepList = new ArrayList<>();
            for (int i = 0; i < pointList.length(); i++) {
                JSONObject pointObject = pointList.optJSONObject(i);
                PointStep pointStep = new PointStep();
                // Each step carries a run time, key type, repeat count and position; for example
                // {"runTime":100,"x":0.5} gives runTime 100, keyType 0, repeatCount 0, x 0.5f and
                // y NaN.
                pointStep.runTime = pointObject.optInt("runTime");
                pointStep.keyType = pointObject.optInt("keyType");
                pointStep.repeatCount = pointObject.optInt("repeatCount");
                pointStep.x = (float) pointObject.optDouble("x");
                pointStep.y = (float) pointObject.optDouble("y");
                pointStepList.add(pointStep);
            }
            pointCoord.pointList = pointStepList;
        }
        return pointCoord;
    }

    /**
     * Returns null for null or empty text and for text that is not a JSON object. Otherwise it
     * returns a payload with code, uid and description, which default to 0 and empty strings.
     */
    public static MessagePayload parseMessagePayload(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        MessagePayload messagePayload = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            messagePayload = new MessagePayload();
            messagePayload.code = jsonObject.optInt("code");
            messagePayload.uid = jsonObject.optString("uid");
            messagePayload.description = jsonObject.optString("description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messagePayload;
    }
}
