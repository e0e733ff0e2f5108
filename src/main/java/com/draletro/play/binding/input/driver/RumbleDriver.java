package com.draletro.play.binding.input.driver;

public interface RumbleDriver {
    /**
     * Sets the low- and high-frequency motor strengths as 16-bit values.
     */
    void rumble(short lowFreqMotor, short highFreqMotor);
}
