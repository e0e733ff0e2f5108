package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the application about scene changes: onSceneChanged gets {"sceneId":..,"extraInfo":..}.
 */
public class SendSceneState {
    private static final String TAG = SendSceneState.class.getSimpleName();
    private static final String SCENE_EXCHANGE_CONTROL = "exchangeControl";
    private static final String SCENE_FIRST_FRAME_ARRIVAL = "firstFrameArrival";

    public static void sendScene(final HmcpPlayerListener listener, String sceneId, String extraInfo) {
        // A null listener drops the scene with a log; nothing is kept to send later.
        if (listener == null) {
            LogUtils.e(TAG, "listener is null, scene " + sceneId + " dropped");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("sceneId", sceneId);
            // the app reads extraInfo as a JSON object, so a scene without extra information has an empty one
            object.put("extraInfo", TextUtils.isEmpty(extraInfo) ? "{}" : extraInfo);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        // If a put failed, the message still goes out with the fields added before the failure.
        final String message = object.toString();
        // from the main looper's queue: the app's handler may switch the resolution, which must not
        // run inside the player's state change that sent the scene
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSceneChanged(message);
            }
        });
    }

    public static void firstFrameArrival(Context context, HmcpPlayerListener listener) {
        sendScene(listener, SCENE_FIRST_FRAME_ARRIVAL, "");
    }

    public static void exchangeControlSuccess(Context context, HmcpPlayerListener listener) {
        // result 0 is success, 1 failure, 2 other failure; restore 1 marks a restore. A failed
        // restore sends {"sceneId":"exchangeControl","extraInfo":"{\"result\":1,\"restore\":1}"},
        // with extraInfo put as a string.
        sendControl(listener, 0, false);
    }

    public static void exchangeControlRestoreSuccess(Context context, HmcpPlayerListener listener) {
        sendControl(listener, 0, true);
    }

    public static void exchangeControlFail(Context context, HmcpPlayerListener listener) {
        sendControl(listener, 1, false);
    }

    public static void exchangeControlRestoreFail(Context context, HmcpPlayerListener listener) {
        sendControl(listener, 1, true);
    }

    public static void exchangeControlOtherFail(Context context, HmcpPlayerListener listener) {
        sendControl(listener, 2, false);
    }

    private static void sendControl(HmcpPlayerListener listener, int result, boolean restore) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("result", result);
            extra.put("restore", restore ? 1 : 0);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        sendScene(listener, SCENE_EXCHANGE_CONTROL, extra.toString());
    }
}
