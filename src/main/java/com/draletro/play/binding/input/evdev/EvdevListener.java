package com.draletro.play.binding.input.evdev;

public interface EvdevListener {
    void mouseMove(int deltaX, int deltaY);

    void mouseButtonEvent(int buttonIndex, boolean down);

    /**
     * The scroll amount is a signed byte, so it ranges from -128 to 127 per event.
     */
    void mouseScroll(byte amount);

    void keyboardEvent(boolean keyDown, short keyCode);
}
