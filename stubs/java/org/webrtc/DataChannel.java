// Stand-in for the data channel of the WebRTC-based media engine (org.webrtc): state and observer; once its
// peer connection is connected it is open and sends its messages over the peer connection's transport; not the real engine.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    private final String label;
    private final PeerConnection peer;
    private Observer observer;
    private volatile State state = State.CONNECTING;

    DataChannel(String label, PeerConnection peer) {
        this.label = label;
        this.peer = peer;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return peer.send(this, bytes, buffer.binary);
    }

    void open() {
        state = State.OPEN;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }

    void receive(byte[] bytes, boolean binary) {
        Observer current = observer;
        if (current != null) {
            current.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
        }
    }

    public void dispose() {
        boolean wasOpen = state == State.OPEN;
        state = State.CLOSED;
        Observer current = observer;
        if (wasOpen && current != null) {
            current.onStateChange();
        }
    }
}
