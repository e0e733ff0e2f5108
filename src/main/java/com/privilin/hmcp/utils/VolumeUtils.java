package com.privilin.hmcp.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {

    public static int getCurrentMediaVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
