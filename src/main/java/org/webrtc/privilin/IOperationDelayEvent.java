package org.webrtc.privilin;

public interface IOperationDelayEvent {
    /**
     * Called with each operation-delay value reported during the session.
     */
    void onOperationDelayCallback(long value);
}
