package org.webrtc.privilin.listeners;

import org.webrtc.SessionDescription;

/**
 * Hands the local SDP of an X86 session to the outer SDK, which does the HTTP exchange.
 */
public interface HmGSCallback {
    /**
     * local marks which side the given description belongs to.
     */
    void callBackToSaasSdk(SessionDescription sdp, boolean local);
}
