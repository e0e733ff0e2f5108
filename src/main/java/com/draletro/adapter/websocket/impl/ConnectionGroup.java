package com.draletro.adapter.websocket.impl;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;

/**
 * Joins the audio, video and control channels into one connection: complete (0) once all three
 * are open, and one failure for the first channel that closes or fails. A failure before
 * completion is the connect result; after completion it is a lost connection. Nothing is reported
 * after stop.
 */
class ConnectionGroup implements ConnectionCallback {
    /**
     * Completion fires on this many connects, one for each of audio, video and control.
     */
    private static final int CHANNEL_COUNT = 3;

    private final ConnectionCallback callback;
    private int connectedCount;
    private boolean completed;
    private boolean finished;

    ConnectionGroup(ConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * start only announces the attempt; it does not check finished.
     */
    public synchronized void start() {
        callback.onConnectedStart();
    }

    /**
     * stop only silences this group; it closes no channel.
     */
    public synchronized void stop() {
        finished = true;
    }

    @Override
    public synchronized void onChannelConnected(int code) {
        if (finished) {
            return;
        }
        connectedCount++;
        // The code of the connect that reaches the count is the one passed as the result.
        if (connectedCount == CHANNEL_COUNT) {
            completed = true;
            callback.onConnectedComplete(code);
        }
    }

    @Override
    public synchronized void onChannelFailed(int code) {
        if (finished) {
            return;
        }
        // finished is set first, so only the first failure is reported and data forwarding stops
        // with it.
        finished = true;
        VIULogger.water(Log.DEBUG, "ConnectionGroup", "channel failed, code=" + code + ", completed=" + completed);
        // Example: audio and video open, then control fails: onConnectedComplete(code) is the
        // connect result. Once all three had opened, it is onConnectionLost(code).
        if (completed) {
            callback.onConnectionLost(code);
        } else {
            callback.onConnectedComplete(code);
        }
    }

    @Override
    public void onAudioData(byte[] data) {
        // Data is forwarded only until the group is stopped or has failed.
        if (!finished) {
            callback.onAudioData(data);
        }
    }

    @Override
    public void onVideoData(byte[] data) {
        if (!finished) {
            callback.onVideoData(data);
        }
    }

    @Override
    public void onControlData(byte[] data) {
        if (!finished) {
            callback.onControlData(data);
        }
    }
}
