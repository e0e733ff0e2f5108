/*
 * Forwards gamepad, keyboard, mouse and touch input to the streaming connection obtained from
 * StreamFactory. Almost every send method first calls checkInputEnable, which recomputes the
 * shared disableInput flag from DataCenter settings, and returns without sending when input is
 * disabled or navigation is showing. When a connection exists the input is sent and, for all but
 * raw control packets and game data, an event of the matching type is recorded with
 * UserEventStatsManager; with no connection the call does nothing.
 */
package com.draletro.play.gamepadcontroller;

import android.view.MotionEvent;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.api.APIFactory;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.manager.UserEventStatsManager;
import com.draletro.player.EventType;

public class GamePadInput implements IGamePadInput {
    private static final String TAG = "GamePadInput";

    /**
     * Written only by checkInputEnable and read right after it by the send methods; sendGameData
     * reads it without refreshing it.
     */
    private boolean disableInput;

    /**
     * Synchronized so the flag and the first-key handshake are updated by one thread at a time.
     * Input counts as disabled if settings disable it or navigation is showing.
     */
    private synchronized void checkInputEnable() {
        boolean lsDisableInput = DataCenter.getInstance().getSettings().inputDisabled;
        boolean navigationShowing = DataCenter.getInstance().getSettings().isNavigationShowing();
        disableInput = lsDisableInput || navigationShowing;
        // While navigation is showing and a first key is pending, status 2096 goes to the
        // play-status listeners and the pending flag is cleared, so it fires once per pending
        // period even though many inputs pass through here.
        if (DataCenter.getInstance().getSettings().isNavigationShowing() && DataCenter.getInstance().getSettings().isFirstKeyPending()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2096, 0, 0, 0, "第一个键值回调");
            DataCenter.getInstance().getSettings().setFirstKeyPending(false);
        }
    }

    private StreamConnection getLsConnection() {
        // Looked up from the factory on each call, so the send methods see a connection that was
        // set or cleared since the last input.
        StreamConnection lsConnection = StreamFactory.getConnection();
        return lsConnection;
    }


    public boolean isInputLogEnable() {
        return DataCenter.getInstance().getDebugSettings().inputLogEnabled;
    }

    /**
     * True only when the session reports multi-touch type exactly 1; any other value, including 0,
     * gives false.
     */
    public boolean isSupportMultiTouch() {
        // 1 表示服务器支持普通多指触控
        return DataCenter.getInstance().getLsSession().getMultiTouchType() == 1;
    }


    @Override
    public void sendControlPacket(byte[] data) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            // The whole array is sent; data must be non-null or data.length throws.
            getLsConnection().sendData(data, data.length);
        }
        return;
    }

    @Override
    public void sendControllerInput(short buttonFlags,
                                    byte leftTrigger, byte rightTrigger,
                                    short leftStickX, short leftStickY,
                                    short rightStickX, short rightStickY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            // This overload always targets virtual controller 0 and takes the controller number
            // from the session, narrowed to short.
            short virtual_id = 0;
            getLsConnection().sendControllerState(virtual_id,
                    (short) DataCenter.getInstance().getLsSession().getControllerNumber(),
                    buttonFlags,
                    leftTrigger, rightTrigger,
                    leftStickX, leftStickY,
                    rightStickX, rightStickY);
            // Stats are recorded only when a connection existed to send through.
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_GAMEPAD);
        }
        return;
    }


    @Override
    public void sendControllerInput(short virtual_id, short number,
                                    short buttonFlags,
                                    byte leftTrigger, byte rightTrigger,
                                    short leftStickX, short leftStickY,
                                    short rightStickX, short rightStickY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            // Same as the overload above, except that the caller chooses the virtual id and
            // controller number instead of 0 and the session value.
            getLsConnection().sendControllerState(virtual_id, number,
                    buttonFlags,
                    leftTrigger, rightTrigger,
                    leftStickX, leftStickY,
                    rightStickX, rightStickY);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_GAMEPAD);
        }
        return;
    }

    @Override
    public void sendGameData(byte[] data) {
        // No checkInputEnable here: the flag is whatever the last checked send left, false before
        // any check, so navigation changes made since then are not seen.
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            getLsConnection().sendGameData(data);
        }
        return;
    }

    @Override
    public void sendKeyboardInput(final short keyMap, byte keyDirection, byte modifier) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            getLsConnection().sendKeyboardInput(keyMap, keyDirection, modifier);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_KEYBOARD);
        }
        return;
    }


    @Override
    public void sendMouseButtonDown(byte mouseButton) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            // Button down and up differ only in the action byte handed to the connection, 0x07
            // here and 0x08 for release, both with the same button value.
            getLsConnection().sendMouseMove((byte) 0x07, mouseButton);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }
        return;
    }

    @Override
    public void sendMouseButtonUp(byte mouseButton) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            getLsConnection().sendMouseMove((byte) 0x08, mouseButton);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }
    }

    @Override
    public void sendMouseMove(short deltaX, short deltaY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            // Relative motion goes through sendMouseButton with action 0x06; sendMouseMoveAbsolute
            // makes the same call with 0x08 and absolute coordinates.
            getLsConnection().sendMouseButton(deltaX, deltaY, (byte) 0x06);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }
    }

    @Override
    public void sendMouseMoveAbsolute(short x, short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            getLsConnection().sendMouseButton(x, y, (byte) 0x08);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }
    }

    @Override
    public void sendMousePositionDown(byte id, short x, short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            // Press and release at a position differ only in the third byte, 8 here and 9 in
            // sendMousePositionUp; the other constant bytes match.
            getLsConnection().sendMouseEvent((byte) 1, id, (byte) 8, (byte) 9, x, y);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }

    }

    @Override
    public void sendMousePositionUp(byte id, short x, short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            getLsConnection().sendMouseEvent((byte) 1, id, (byte) 9, (byte) 9, x, y);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }
    }

    @Override
    public void sendMouseScroll(byte scrollAmount) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            getLsConnection().sendMouseScroll(scrollAmount);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_MOUSE);
        }
        return;
    }

    /**
     * Not one of the interface overrides: it logs the event, has PacketCreator serialize the
     * MotionEvent with container size, scale and pointer id, and sends the resulting bytes as a
     * raw packet.
     */
    public void sendMultiTouchEventAbsolute(MotionEvent event, byte eventType, int containerWidth,
                                            int containerHeight, boolean isTouch,
                                            float scalex, float scaley, int pointerId) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendMultiTouchEventAbsolute, action: "
                    + eventType + " x: " + scalex + " y: " + scaley + " pointId: " + pointerId
                    + " width: " + containerWidth + " height: " + containerHeight);
            byte[] gameData = PacketCreator.createMotionEvent(eventType, (byte) 9, event,
                    containerWidth, containerHeight, isTouch, scalex, scaley, pointerId);
            getLsConnection().sendData(gameData, gameData.length);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_TOUCH);
        }
    }

    @Override
    public void sendTouchEventAbsolute(byte pointerId, byte eventType, short x, short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null) {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendTouchEventAbsolute, action: "
                    + eventType + " x: " + x + " y: " + y + " pointId: " + pointerId);
            // Unlike the multi-touch path, the connection builds this packet itself from the
            // pointer id, event type, constant 9 and coordinates.
            getLsConnection().sendTouchEvent(pointerId, eventType, (byte) 9, x, y);
            UserEventStatsManager.getInstance().recordEvent(EventType.EVENT_TYPE_TOUCH);
        }
    }
}
