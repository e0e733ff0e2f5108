package com.draletro.play.manager.volume;

import android.content.Context;
import android.media.AudioManager;

public class VolumeManager {
    private static VolumeManager instance;
    private final AudioManager audioManager;

    private VolumeManager(Context context) {
        // The application context is kept, so the singleton never holds an activity.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static synchronized VolumeManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeManager(context);
        }
        return instance;
    }

    public void raiseVolume() {
        // Moves the music stream one step and shows the system volume UI.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void lowerVolume() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
