// Stand-in for the data channel of the WebRTC-based media engine (org.zallenor): state and observer, sends nothing; not the real engine.
package org.zallenor;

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
    private Observer observer;
    private State state = State.CONNECTING;

    public DataChannel(String label) {
        this.label = label;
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
        return false;
    }

    public void dispose() {
        state = State.CLOSED;
    }
}
