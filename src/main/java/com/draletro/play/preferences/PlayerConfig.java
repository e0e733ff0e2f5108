package com.draletro.play.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stream and input preferences, read from the SDK's shared preferences.
 */
public class PlayerConfig {
    /**
     * Every instance reads this same private file, so the values persist across sessions.
     */
    private static final String PREFS_NAME = "lp_player_config";

    public int audioConfig;
    public int gopSize;
    public boolean bindDecoderToIdr;
    public boolean disableFullRange;
    public boolean disableRefreshCheck;
    public boolean enableAudio = true;
    public boolean enableLowLatency;
    public boolean hdrEnabled;
    public boolean lowLatency;
    public boolean multiControllerEnabled = true;
    public boolean simulateLongPress;
    public boolean validSessionCodecH265;
    public boolean vsyncDisabled;

    /**
     * Each key falls back to the field's default. With no stored keys, enableAudio and
     * multiControllerEnabled are true, and every other field is false or 0.
     */
    public static PlayerConfig from(Context context) {
        // Values are read once, so later edits to the preferences do not reach the returned
        // object.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        PlayerConfig config = new PlayerConfig();
        // getInt and getBoolean throw ClassCastException when a key was stored with another type.
        config.audioConfig = prefs.getInt("audioConfig", config.audioConfig);
        config.gopSize = prefs.getInt("gopSize", config.gopSize);
        config.bindDecoderToIdr = prefs.getBoolean("bindDecoderToIdr", config.bindDecoderToIdr);
        config.disableFullRange = prefs.getBoolean("disableFullRange", config.disableFullRange);
        config.disableRefreshCheck = prefs.getBoolean("disableRefreshCheck", config.disableRefreshCheck);
        config.enableAudio = prefs.getBoolean("enableAudio", config.enableAudio);
        config.enableLowLatency = prefs.getBoolean("enableLowLatency", config.enableLowLatency);
        config.hdrEnabled = prefs.getBoolean("hdrEnabled", config.hdrEnabled);
        config.lowLatency = prefs.getBoolean("lowLatency", config.lowLatency);
        config.multiControllerEnabled = prefs.getBoolean("multiControllerEnabled", config.multiControllerEnabled);
        config.simulateLongPress = prefs.getBoolean("simulateLongPress", config.simulateLongPress);
        config.validSessionCodecH265 = prefs.getBoolean("validSessionCodecH265", config.validSessionCodecH265);
        config.vsyncDisabled = prefs.getBoolean("vsyncDisabled", config.vsyncDisabled);
        return config;
    }

    /**
     * A copy of the given config, or the defaults when there is none.
     */
    public static PlayerConfig create(PlayerConfig source) {
        PlayerConfig config = new PlayerConfig();
        if (source == null) {
            return config;
        }
        config.audioConfig = source.audioConfig;
        config.gopSize = source.gopSize;
        config.bindDecoderToIdr = source.bindDecoderToIdr;
        config.disableFullRange = source.disableFullRange;
        config.disableRefreshCheck = source.disableRefreshCheck;
        config.enableAudio = source.enableAudio;
        config.enableLowLatency = source.enableLowLatency;
        config.hdrEnabled = source.hdrEnabled;
        config.lowLatency = source.lowLatency;
        config.multiControllerEnabled = source.multiControllerEnabled;
        config.simulateLongPress = source.simulateLongPress;
        config.validSessionCodecH265 = source.validSessionCodecH265;
        config.vsyncDisabled = source.vsyncDisabled;
        return config;
    }
}
