/*
 * Holds audio playback state and a set of session monitor flags, mostly as plain fields with
 * accessors. setAudioOpen and setPaused store their value and then ask the shared
 * AudioStatusManager to refresh; the other setters only store. reset returns pause, level and
 * started to their constructor values and leaves volume, mute, offset and the monitor flags
 * unchanged.
 */
package com.draletro.core.datacenter;

import com.draletro.play.binding.audio.AudioStatusManager;

public class AudioConfig {
    public int level;
    public int offset;
    public boolean muted;
    public boolean lowLatency;
    public int volume;
    public boolean started;
    public boolean forced;

    private boolean paused;
    private boolean audioOpen;
    private boolean defaultEnabled;

    /**
     * Defaults: volume 70, level 3, offset 0, sound enabled by default, unmuted. audioOpen is not
     * assigned, so it starts false.
     */
    public AudioConfig() {
        muted = false;
        defaultEnabled = true; // 默认开启声音
        lowLatency = false;
        volume = 70;
        started = false;
        level = 3;
        offset = 0;
        paused = false;
    }

    /**
     * Unlike setPaused, reset changes paused without calling refreshAudioStatus.
     */
    public void reset() {
        paused = false;
        level = 3;
        started = false;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAudioOpen(boolean open) {
        // The field is assigned before the refresh call, so anything the refresh reads from this
        // object already sees the new value.
        this.audioOpen = open;
        AudioStatusManager.getInstance().refreshAudioStatus();
    }

    public int getLevel() {
        return level;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDefaultEnabled(boolean enabled) {
        this.defaultEnabled = enabled;
    }

    public int getOffset() {
        return offset;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setPaused(boolean pauseState) {
        this.paused = pauseState;
        AudioStatusManager.getInstance().refreshAudioStatus();
    }

    public boolean isAudioOpen() {
        return this.audioOpen;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isDefaultEnabled() {
        return this.defaultEnabled;
    }

    public boolean isPaused() {
        return paused;
    }

    // ---- session monitor flags ----
    public int value;
    public boolean vibrate;
    public boolean launchSucceeded;
    public boolean launchSuccessReported;
    public boolean relaunch;
    public boolean isQueuing;
    public boolean queuingReported;
    public boolean reEnterEnabled = true;
    public boolean customPortMode;
    public boolean released;
    public boolean active;
    /**
     * -1 means no app-supplied uid; any value of 0 or more counts as set.
     */
    private int trafficStatsUid = -1;

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setLaunchSuccess(boolean launchSucceeded) {
        this.launchSucceeded = launchSucceeded;
    }

    public void setLaunchSuccessReported(boolean reported) {
        this.launchSuccessReported = reported;
    }

    public boolean isReEnterEnabled() {
        return reEnterEnabled;
    }

    public boolean isCustomPortMode() {
        return customPortMode;
    }

    public void setTrafficStatsUid(int uid) {
        this.trafficStatsUid = uid;
    }

    /**
     * Tag for TrafficStats on the SDK's own sockets; the app's uid when it set one, else the
     * process uid.
     */
    public int getTrafficStatsTag() {
        // For example, after setTrafficStatsUid(0) this returns 0, while any negative value falls
        // back to the process uid.
        return trafficStatsUid >= 0 ? trafficStatsUid : android.os.Process.myUid();
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isActive() {
        return active;
    }
}
