package com.draletro.play.binding.input;

import android.content.Context;
import android.os.Vibrator;

/**
 * Local device vibration: rumble from the game (setGameVibrate) and SDK feedback (setVibrate).
 */
public class InputVibrator {
    /**
     * A process-wide singleton; init must run before vibrate does anything.
     */
    private static final InputVibrator INSTANCE = new InputVibrator();
    /**
     * Null until init, and vibrate is a no-op while it is.
     */
    private Vibrator vibrator;
    /**
     * Both switches start on; vibrate runs only while both stay on.
     */
    private boolean vibrate = true;
    private boolean gameVibrate = true;

    public static InputVibrator getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the singleton from holding an Activity.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    public void setVibrate(boolean open) {
        vibrate = open;
    }

    public void setGameVibrate(boolean open) {
        gameVibrate = open;
    }

    public boolean isGameVibrateOpened() {
        return gameVibrate;
    }

    public void vibrate(int millis) {
        // hasVibrator skips devices with no motor.
        if (vibrator != null && vibrate && gameVibrate && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }
}
