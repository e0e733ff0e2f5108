package com.draletro.play.deviceInfo;

/**
 * Describes one game pad: its name, input source, keyboard type and whether it vibrates.
 */
public class GamePadEntity {
    private String name;
    private int source;
    private String keyboardType;
    private boolean vibrator;

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }
}
