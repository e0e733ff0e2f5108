/*
 * Formats input actions as text commands such as "mouse:action:x,y", "key:action" and
 * "gamePad:key:action", and hands each one to the registered listener, whose return value becomes
 * the send result. The shared instance also keeps release records. downEventMap holds the release
 * command for each pressed gamepad key. mapModeEventMap and mapFnModeEventMap hold touch points
 * still down in map mode, so sendMorePointEvent can lift them all before a multi-point gesture
 * starts. The listener must be set before any send can succeed. onDestroy stops all gamepads,
 * drops the socket and listener, and clears the singleton.
 */
package com.privilin.hmcp.device.input.send;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.device.input.listener.DeviceInputListener;
import com.privilin.hmcp.device.input.parse.DeviceMappingParse;
import com.privilin.hmcp.device.input.thread.MorePointThread;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInputSend {
    private final static String TAG = DeviceInputSend.class.getSimpleName();
    /**
     * Created lazily by getInstance and cleared by onDestroy. After that, the next getInstance
     * builds a new instance, while callers that kept the old reference still hold it.
     */
    private static DeviceInputSend deviceInputSend = null;
    private IWebSocket mSendWebSocket;
    private DeviceInputListener mDeviceInputListener;
    private ScreenOrientation mOrientation;
    public static final String CACHE_EVENT_MORE_POINT_MOVE = "morePointMove"; //多点滑动
    public static final String CACHE_EVENT_TRACKBALL_RIGHT_MOVE = "trackBallRMove"; //右轮盘滑动
    private int mAxisStatus = 0;  //摇杆是否停在中间, 0在中间, 1没有在中间

    private DeviceInputSend() {
    }

    public static DeviceInputSend getInstance() {
        if (deviceInputSend == null) {
            deviceInputSend = new DeviceInputSend();
        }
        return deviceInputSend;
    }

    public void setSendWebSocket(IWebSocket webSocket) {
        mSendWebSocket = webSocket;
    }

    public IWebSocket getSendWebSocket() {
        return mSendWebSocket;
    }

    private void sendStopAllGamePad() {
        GamePadManager.getInstance().sendStopAllGamePad(mSendWebSocket, true);
        mSendWebSocket = null;
    }

    public void sendMotionEvent(int action, FPoint pointF) {
        // Coordinates are clamped in place to the range 0 to 1, which changes the caller's FPoint.
        // For example, x 1.3 and y -0.2 with action 1 become "mouse:1:1.0000,0.0000".
        if (pointF.x > 1.0f) {
            pointF.x = 1.0f;
        }
        if (pointF.x < 0.0f) {
            pointF.x = 0.0f;
        }
        if (pointF.y > 1.0f) {
            pointF.y = 1.0f;
        }
        if (pointF.y < 0.0f) {
            pointF.y = 0.0f;
        }

        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        String sendEventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", action, pointF.x, pointF.y);
        LogUtils.d(TAG, "==sendEventContent = " + sendEventContent);
        sendData(sendEventContent);
    }

    /**
     * 发送虚拟按键映射指令 return true :有坐标，发送成功 false:没有坐标，发送失败
     */
    public boolean sendMotionEvent(int action, PointCoord coord) {
        // A null coordinate sends nothing and returns false. Otherwise a new FPoint is built, so
        // the clamping never alters the PointCoord.
        if (coord != null) {
            sendMotionEvent(action, new FPoint(coord.x, coord.y));
            return true;
        }
        return false;
    }

    /**
     * 发多点滑动指令
     *
     * @param keyDownOrUp    1:down  2:up
     */
    public void sendMorePointEvent(PointCoord trackBallL, PointCoord trackBallR, PointCoord morePointCoord, int keyDownOrUp) {
        // Only a press does anything here. Every cached map-mode and fn-mode touch is lifted, both
        // caches are emptied, and then the multi-point thread starts. A release (2) is ignored.
        if (keyDownOrUp == 1) {
            DeviceMappingParse.getInstance().setMorePointIsRun(true);
            //断开所有地图指令模式的触摸点
            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(trackBallL, trackBallR, key);
            }
            mapModeEventMap.clear();
            for (Integer key : mapFnModeEventMap.keySet()) {
                clearFnModeMapEvent(key);
            }
            mapFnModeEventMap.clear();

            new MorePointThread(morePointCoord).start();
        }
    }

    /**
     * 发送标准键盘指令，格式 key:action
     */
    public void sendKeyboardEvent(String key, int action) {
        String sendEventContent = key + ":" + action;
        LogUtils.d(TAG, "sendKeyboardEvent---" + sendEventContent);
        sendData(sendEventContent);
    }

    public void sendKeyboardEvent(String action, String key) {
        // With action "1" the matching release, such as "gamePad:A:0" for key A, is remembered in
        // downEventMap; any other action forgets the key.
        String sendEventContent = "gamePad" + ":" + key + ":" + action;
        LogUtils.d("WebSocketManager", "sendKeyboardEvent---sendtoString==null:" + sendEventContent);
        sendData(sendEventContent);
        if ("1".equals(action)) {
            String reset = "gamePad" + ":" + key + ":" + "0";
            downEventMap.put(key, reset);
        } else {
            downEventMap.remove(key);
        }
    }

    public void sendKeyboardEvent(String action, String key, String playerIndex) {
        // The player index follows "gamePad" directly, so index 2, key A and action 1 give
        // "gamePad2:A:1". downEventMap is still keyed by the key alone, without the index.
        String gamePad = String.format("gamePad%s:", playerIndex);
        String sendEventContent = gamePad + key + ":" + action;
        LogUtils.d("WebSocketManager", "sendKeyboardEvent---sendtoString==null:" + sendEventContent);
        sendData(sendEventContent);
        if ("1".equals(action)) {
            String reset = gamePad + key + ":0";
            downEventMap.put(key, reset);
        } else {
            downEventMap.remove(key);
        }
    }

    /**
     * 发送虚拟按键映射指令
     *
     * @param mTrackBallL  当前map中的 trackBalL 虚拟按键对象
     * @param mTrackBallR  当前map中的 trackBalR 虚拟按键对象
     * @param mDpadUp      方向 上 虚拟按键对象
     * @param mapButton    当前需要执行的 映射虚拟按键对象
     * @param keyDownOrUp  1:down  2:up
     * @param keyCode      键值 keyEvent
     */
    public boolean sendMappingEvent(PointCoord mTrackBallL, PointCoord mTrackBallR, PointCoord mDpadUp, PointCoord mapButton, int keyDownOrUp, int keyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keyCode + " coord: " + mapButton + " actionType" + keyDownOrUp + " mTrackBallR==null：" + (mTrackBallR == null));

        //fnMap地图指令模式(摇杆跟方向1个键冲突)
        if (mapButton != null && mTrackBallR == null) {
            // 按下
            if (keyDownOrUp == 1) {

                // A key code of 0 means the slot is free, so only the first pressed button claims
                // it and records its position. The press itself is still sent below at mapButton.
                if (mDpadUp.keyCode == 0) {
                    mDpadUp.oX = mapButton.x;
                    mDpadUp.oY = mapButton.y;
                    mDpadUp.x = mapButton.x;
                    mDpadUp.y = mapButton.y;
                    mDpadUp.keyCode = mapButton.keyCode;
                }
            }
            // 抬起
            else if (keyDownOrUp == 2) {

                // Only the button that claimed the slot frees it. It sends the release at the
                // slot's stored position and returns early; a release from any other button falls
                // through to the normal send.
                if (mDpadUp.keyCode == mapButton.keyCode) {
                    mDpadUp.keyCode = 0;
                    sendMotionEvent(keyDownOrUp, new FPoint(mDpadUp.x, mDpadUp.y));
                    // A null coordinate makes this remove the entry keyed by the x and y string
                    // rather than a named key.
                    cacheModeMapEvent(mTrackBallL, mTrackBallR, keyDownOrUp, mDpadUp.x, mDpadUp.y, null);
                    cacheFnModeMapEvent(keyDownOrUp, mapButton.x, mapButton.y, keyCode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }

        // 发送虚拟按键映射指令
        boolean sendMotionEvent = sendMotionEvent(keyDownOrUp, mapButton);

        // 添加到 地图模式中点击Cancel时恢复到之前的节点
        if (sendMotionEvent) {
            if (mapButton != null) {
                cacheFnModeMapEvent(keyDownOrUp, mapButton.x, mapButton.y, keyCode);
                LogUtils.d(TAG, "cacheModeMapEvent2");
            }
        }


        return sendMotionEvent;
    }


    public void clearFnModeMapEvent(int key) {
        // Sends the cached release command for that key code without removing the entry.
        // sendMorePointEvent empties the whole map right afterwards.
        String record = mapFnModeEventMap.get(key);
        sendData(record);
    }


    public void clearMapModeEvent(PointCoord mTrackBallL, PointCoord mTrackBallR, String key) {
        // For the trackballs and the direction button, the current coordinate object receives
        // action 3 and then action 2; the cached value is not used.
        if (CACHE_EVENT_TRACKBALL_LEFT.equals(key)) {
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if (CACHE_EVENT_TRACKBALL_RIGHT.equals(key)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if (CACHE_EVENT_TRACKBALL_RIGHT_MOVE.equals(key)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if (CACHE_EVENT_MORE_POINT_MOVE.equals(key)) {
            // For the multi-point move, the cached value supplies the coordinate text after the
            // action number.
            sendData(String.format(Locale.US, "mouse:%d:%s", 3, mapModeEventMap.get(key)));
            sendData(String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(key)));
        } else if (CACHE_EVENT_DPAD_DIRECTION.equals(key)) {
            sendMotionEvent(3, DeviceMappingParse.getInstance().buttonDirection);
            sendMotionEvent(2, DeviceMappingParse.getInstance().buttonDirection);
        } else {
            // Entries under coordinate ids already hold a full "mouse:2:x,y" release string, so
            // they are sent unchanged.
            String value = mapModeEventMap.get(key);
            sendData(value);
        }
    }


    /**
     * Entries stay until their release arrives or sendMorePointEvent clears them.
     * ConcurrentHashMap lets keySet iteration continue while entries are put or removed.
     */
    public ConcurrentHashMap<String, String> downEventMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, String> mapModeEventMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap = new ConcurrentHashMap<>();
    public final String CACHE_EVENT_DPAD_DIRECTION = "dpadDirection"; //方向键
    public final String CACHE_EVENT_TRACKBALL_LEFT = "trackBallL"; //左轮盘
    public final String CACHE_EVENT_TRACKBALL_RIGHT = "trackBallR"; //右轮盘


    public void cacheModeMapEvent(PointCoord mTrackBallL, PointCoord mTrackBallR, int keyDownOrUp, float x, float y, PointCoord currentMapCoord) {
        // The floats are joined without a separator, so x 0.5 and y 0.25 give the id "0.50.25". A
        // press and its release must pass the same values to reach the same entry.
        String id = "" + x + y;
        if (keyDownOrUp == 1) {
            if (currentMapCoord == null) {
                String format = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(id, format);
            } else {
                // This is an identity comparison: only the exact shared PointCoord objects select
                // the named keys, each storing the id as its value. Any other non-null coordinate
                // is not cached.
                if (currentMapCoord == DeviceMappingParse.getInstance().buttonDirection) {
                    mapModeEventMap.put(CACHE_EVENT_DPAD_DIRECTION, id);
                } else if (currentMapCoord == mTrackBallL) {
                    mapModeEventMap.put(CACHE_EVENT_TRACKBALL_LEFT, id);
                } else if (currentMapCoord == mTrackBallR) {
                    mapModeEventMap.put(CACHE_EVENT_TRACKBALL_RIGHT, id);
                }
            }
        } else if (keyDownOrUp == 2) {

            if (currentMapCoord == null) {
                mapModeEventMap.remove(id);

            } else {

                if (currentMapCoord == DeviceMappingParse.getInstance().buttonDirection) {
                    mapModeEventMap.remove(CACHE_EVENT_DPAD_DIRECTION);
                } else if (currentMapCoord == mTrackBallL) {
                    mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_LEFT);

                } else if (currentMapCoord == mTrackBallR) {
                    mapModeEventMap.remove(CACHE_EVENT_TRACKBALL_RIGHT);
                }
            }
        }
    }

    public void cacheFnModeMapEvent(int keyDownOrUp, float x, float y, int keyCode) {

        // A press stores the release command under the key code, overwriting any earlier entry for
        // that code. A release removes it, and any other action does nothing.
        if (keyDownOrUp == 1) {
            String format = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            mapFnModeEventMap.put(keyCode, format);
        } else if (keyDownOrUp == 2) {
            mapFnModeEventMap.remove(keyCode);
        }
    }


    public ConcurrentHashMap<String, String> getMapModeEventMap() {
        return mapModeEventMap;
    }

    public ConcurrentHashMap<Integer, String> getMapFnModeEventMap() {
        return mapFnModeEventMap;
    }

    public ScreenOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(ScreenOrientation orientation) {
        mOrientation = orientation;
    }

    public void sendGamePadMoveEvent(float axisX1, float axisY1, float axisX2, float axisY2) {
        // All four axis values go out in argument order, each with four decimals, in one message.
        String sendEventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", axisX1, axisY1, axisX2, axisY2);
        sendData(sendEventContent);
    }

    public void sendGamePadHatEvent(float hatX, float hatY) {
        // X and Y are sent as two separate messages, X first.
        String sendEventContent = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", hatX);
        sendData(sendEventContent);
        sendEventContent = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", hatY);
        sendData(sendEventContent);
    }

    public boolean sendData(String sendEventContent) {
        return sendData(sendEventContent, false);
    }

    public boolean sendData(String sendEventContent, boolean isDiscardable) {
        LogUtils.d(TAG, "sendData eventContent: " + sendEventContent + ",isDiscardable: " + isDiscardable);
        // With no listener registered, for example before setup or after onDestroy, nothing is
        // sent and the result is false.
        if (mDeviceInputListener != null) {
            return mDeviceInputListener.onDeviceInputEvent(sendEventContent, isDiscardable);
        }
        return false;
    }

    public int getmAxisStatus() {
        return mAxisStatus;
    }

    public void setmAxisStatus(int mAxisStatus) {
        this.mAxisStatus = mAxisStatus;
    }

    public ScreenOrientation getScreenOrientation() {
        if (mDeviceInputListener != null) {
            mDeviceInputListener.getOrientation();
        }
        return null;
    }

    public void setDeviceInputListener(DeviceInputListener mDeviceInputListener) {
        this.mDeviceInputListener = mDeviceInputListener;
    }

    public void onDestroy() {
        // The socket is handed to GamePadManager before the reference is dropped. Once the
        // listener is cleared, every later send returns false.
        sendStopAllGamePad();
        mDeviceInputListener = null;
        deviceInputSend = null;
    }

}
