package com.draletro.play.gamepadcontroller;

public interface IGamePadInput {
    void sendControlPacket(byte[] data);

    /**
     * Triggers are single bytes; buttons and stick axes are 16-bit values.
     */
    void sendControllerInput(short buttonFlags, byte leftTrigger, byte rightTrigger,
                             short leftStickX, short leftStickY, short rightStickX, short rightStickY);

    /**
     * Adds virtualId and number ahead of the same controller fields as the overload above.
     */
    void sendControllerInput(short virtualId, short number, short buttonFlags, byte leftTrigger, byte rightTrigger,
                             short leftStickX, short leftStickY, short rightStickX, short rightStickY);

    void sendGameData(byte[] data);

    void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier);

    void sendMouseButtonDown(byte mouseButton);

    void sendMouseButtonUp(byte mouseButton);

    void sendMouseMove(short deltaX, short deltaY);

    void sendMouseMoveAbsolute(short x, short y);

    void sendMousePositionDown(byte id, short x, short y);

    void sendMousePositionUp(byte id, short x, short y);

    void sendMouseScroll(byte scrollAmount);

    void sendTouchEventAbsolute(byte pointerId, byte eventType, short x, short y);
}
