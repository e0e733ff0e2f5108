/*
 * Requests and abandons Android audio focus for music playback, in step with the host's lifecycle
 * calls and the app's mute setting. A single lazily created instance holds the system AudioManager
 * and a focus-change listener that only logs what it receives. mAudioFocusState records which
 * lifecycle call ran last. onPause abandons focus only after onStart or onResume, and onResume
 * requests focus again only after onPause. The state starts at 0, which matches none of the state
 * constants.
 */
package com.draletro.play.binding.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;

public class LightAudioManager {

    private final AudioManager mAudioManager;
    private int mAudioFocusState;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LightAudioManager instance;

    private LightAudioManager(Context context) {
        // Only the system service is taken from the context; the context itself is not stored.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                String op = null;
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        op = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        op = "AUDIOFOCUS_LOSS_TRANSIENT";
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        op = "AUDIOFOCUS_LOSS";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        op = "AUDIOFOCUS_GAIN";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        op = "AUDIOFOCUS_GAIN_TRANSIENT";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        op = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        op = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                        break;
                    default:
                        op = "AUDIOFOCUS_INVALID";
                        break;
                }

                // Focus changes are only logged; nothing here pauses, ducks or mutes playback in
                // response.
                VIULogger.water(VIULogger.WATER, "LightAudioManager", "onAudioFocusChange: " + op);
            }
        };
    }


    /**
     * The context from the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static LightAudioManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LightAudioManager.class) {
                if (instance == null) {
                    instance = new LightAudioManager(context);
                }
            }
        }
        return instance;
    }

    private AudioManager.OnAudioFocusChangeListener mFocusListener;

    public void onPause() {
        VIULogger.water(Log.DEBUG, "LightAudioManager", "LightAudioManager.onPause");
        // Trace: onStart sets 1; onPause abandons focus and sets 3; onResume requests focus and
        // sets 2; a second onPause abandons again because 2 also qualifies. After onStop sets 4,
        // onPause abandons nothing.
        if (mAudioFocusState == AUDIO_HAS_FOCUS || mAudioFocusState == AUDIO_HAD_FOCUS) {
            int result = mAudioManager.abandonAudioFocus(mFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                VIULogger.water(Log.DEBUG, "LightAudioManager", "abandonAudioFocus success");
            } else {
                VIULogger.water(Log.ERROR, "LightAudioManager", "abandonAudioFocus failed");
            }
        }
        // Set even when nothing was abandoned, so the next onResume will request focus.
        mAudioFocusState = AUDIO_NO_FOCUS_EXPECTME;
    }


    /**
     * Acts regardless of mAudioFocusState and does not change it: muting abandons focus, and
     * unmuting requests full focus for music.
     */
    public void onAudioMute(boolean muteEnabled) {
        VIULogger.water(Log.DEBUG, "LightAudioManager", "LightAudioManager.onAudioMute");
        if (muteEnabled) {
            int result = mAudioManager.abandonAudioFocus(mFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                VIULogger.water(Log.DEBUG, "LightAudioManager", "abandonAudioFocus success");
            } else {
                VIULogger.water(Log.ERROR, "LightAudioManager", "abandonAudioFocus failed");
            }

        } else {
            int result = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                VIULogger.water(Log.DEBUG, "LightAudioManager", "Audio focus request granted for STREAM_MUSIC streams");
            } else {
                VIULogger.water(Log.ERROR, "LightAudioManager", "Audio focus request failed");
            }
        }

    }


    /**
     * Values stored in mAudioFocusState; only the comparisons in onPause and onResume read them.
     */
    protected static final int AUDIO_NO_FOCUS_EXPECTME = 3;
    protected static final int AUDIO_HAD_FOCUS = 2;
    protected static final int AUDIO_HAS_FOCUS = 1;
    protected static final int AUDIO_NO_FOCUS_NO_DUCK = 4;

    public void onResume() {
        VIULogger.water(Log.DEBUG, "LightAudioManager", "LightAudioManager.onResume");

        if (mAudioFocusState == AUDIO_NO_FOCUS_EXPECTME) {
            if (!DataCenter.getInstance().getMonitor().isMuted()) {
                int result = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    VIULogger.water(Log.DEBUG, "LightAudioManager", "Audio focus request granted for STREAM_MUSIC streams");
                } else {
                    VIULogger.water(Log.ERROR, "LightAudioManager", "Audio focus request failed");
                }
            }
        }
        // Set whether or not focus was requested, so a second onResume with no onPause in between
        // requests nothing.
        mAudioFocusState = AUDIO_HAD_FOCUS;
    }

    public void onStart() {
        VIULogger.water(Log.DEBUG, "LightAudioManager", "LightAudioManager.start");
        // The state is set before the mute check, so after a muted start onPause still abandons
        // focus.
        mAudioFocusState = AUDIO_HAS_FOCUS;
        if (!DataCenter.getInstance().getMonitor().isMuted()){
            int result = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                VIULogger.water(Log.DEBUG, "LightAudioManager", "Audio focus request granted for STREAM_MUSIC streams");
            } else {
                VIULogger.water(Log.ERROR, "LightAudioManager", "Audio focus request failed");
            }
        }
    }

    public void onStop() {
        VIULogger.water(Log.DEBUG, "LightAudioManager", "LightAudioManager.stop");

        // Focus is abandoned unconditionally here, and the state set is one that neither onPause
        // nor onResume acts on until onStart runs again.
        mAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        int result = mAudioManager.abandonAudioFocus(mFocusListener);
        if (result == 1) {
            VIULogger.water(Log.DEBUG, "LightAudioManager", "abandonAudioFocus success");
        } else {
            VIULogger.water(Log.ERROR, "LightAudioManager", "abandonAudioFocus failed");
        }
    }

}
