package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * A battle the player takes part in: mode 1 is a network battle; gamePad is the pad (1 or 2) the
 * player controls.
 */
public class Battle implements Serializable {
    public int mode;
    /**
     * Both fields default to 0, which matches neither mode 1 nor pad 1 or 2.
     */
    public int gamePad;

    @Override
    public String toString() {
        return "Battle{mode=" + mode + ", gamePad=" + gamePad + "}";
    }
}
