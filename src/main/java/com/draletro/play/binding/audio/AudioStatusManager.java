/*
 * Tracks whether game audio should be audible by combining the shared pause, disconnect, playing
 * and mute states, and tells one listener when that answer changes. The enabled field caches the
 * last computed value, so refreshAudioStatus reports only transitions and posts each one to the
 * main thread.
 */
package com.draletro.play.binding.audio;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.play.utils.AppExecutors;

public class AudioStatusManager {

    private AudioStatusListener listener;

    private boolean enabled;
    private static AudioStatusManager instance = new AudioStatusManager();

    private AudioStatusManager() {

    }

    private boolean isAudioAllowed() {
        return !DataCenter.getInstance().getMonitor().isPaused()
                && !DataCenter.getInstance().getConnectionInfo().isDisconnected()
                && GameFlowManager.getInstance().isPlaying()
                && !DataCenter.getInstance().getMonitor().isMuted();
    }

    public static AudioStatusManager getInstance() {
        return instance;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(AudioStatusListener listener) {
        this.listener = listener;
        // The listener must not be null: it is told the current state at once on the calling
        // thread, even if the state has not changed.
        enabled = isAudioAllowed();
        listener.onEnabledChanged(enabled);
    }

    public void refreshAudioStatus() {
        boolean currentState = isAudioAllowed();
        if (currentState != enabled) {
            enabled = currentState;
            VIULogger.water(Log.INFO, "AudioStatusManager", "set audio enable " + enabled);
            // The posted task reads the field when it runs, so it reports the latest value; it
            // does nothing if the listener was cleared in the meantime.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEnabledChanged(enabled);                    }
                }
            });
        }
    }


    public interface AudioStatusListener {
        void onEnabledChanged(boolean enabled);
    }
}
