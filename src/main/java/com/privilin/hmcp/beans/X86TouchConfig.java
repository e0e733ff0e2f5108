package com.privilin.hmcp.beans;

public class X86TouchConfig {
    public int downMaxDistance;
    public boolean isMouseSlideModeRClickModeOn;
    public long leftDownDuration;
    public int mouseSlideOffset;
    public long mouseSlideTouchTime;
    public long rightDownDuration;
    public X86ScreenSlideConfig screenSlideConfig;
    public int touchScreenModeClickDelayTime;
}
