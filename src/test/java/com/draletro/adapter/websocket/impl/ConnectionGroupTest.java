package com.draletro.adapter.websocket.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The three AV channels count as one connection: complete once all are open, and only the first
 * channel failure is reported, as the connect result before completion and as a lost connection
 * after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionGroupTest {
    private final List<String> events = new ArrayList<>();

    private final ConnectionCallback session = new ConnectionCallback() {
        @Override
        public void onConnectedStart() {
            events.add("start");
        }

        @Override
        public void onConnectedComplete(int result) {
            events.add("complete:" + result);
        }

        @Override
        public void onConnectionLost(int result) {
            events.add("lost:" + result);
        }

        @Override
        public void onAudioData(byte[] data) {
            events.add("audio");
        }

        @Override
        public void onVideoData(byte[] data) {
            events.add("video");
        }

        @Override
        public void onControlData(byte[] data) {
            events.add("control");
        }
    };

    @Test
    public void allChannelsOpenThenFirstFailureIsLost() {
        // Three connects complete the group, and video that arrives before that is still passed
        // through.
        ConnectionGroup group = new ConnectionGroup(session);
        group.start();
        group.onChannelConnected(0);
        group.onChannelConnected(0);
        group.onVideoData(new byte[1]);
        group.onChannelConnected(0);
        // After completion the first failure is reported as lost with its code. The audio that
        // follows is dropped.
        group.onChannelFailed(1);
        group.onChannelFailed(1);     // the other channels closing after it
        group.onAudioData(new byte[1]);
        assertEquals("[start, video, complete:0, lost:1]", events.toString());
    }

    @Test
    public void failureBeforeAllOpenIsTheConnectResult() {
        ConnectionGroup group = new ConnectionGroup(session);
        group.start();
        group.onChannelConnected(0);
        // One channel failure ends the attempt with its code, and the connects after it complete
        // nothing.
        group.onChannelFailed(1);
        group.onChannelConnected(0);
        group.onChannelConnected(0);
        assertEquals("[start, complete:1]", events.toString());
    }

    @Test
    public void nothingAfterStop() {
        ConnectionGroup group = new ConnectionGroup(session);
        group.start();
        // After stop, later connects, data and failures never reach the session.
        group.stop();
        group.onChannelConnected(0);
        group.onChannelConnected(0);
        group.onChannelConnected(0);
        group.onControlData(new byte[1]);
        group.onChannelFailed(1);
        assertEquals("[start]", events.toString());
    }
}
