/*
 * Reacts to text on a data channel by switching the peer connection property fec.open. "open" sets
 * it to 1 and "close" sets it to 0, both ignoring case, and any other text is only logged.
 */
package org.webrtc.privilin;

import org.webrtc.Logging;
import org.webrtc.PeerConnection;

public class HmDCObserverFectl implements HmDCSimple.Observer {
    private static final String TAG = "fec_chn";
    private static final String kClose = "close";
    private static final String kOpen = "open";
    private PeerConnection mPc;

    /**
     * The PeerConnection is called directly for open and close messages, so it must not be null.
     */
    public HmDCObserverFectl(PeerConnection pc) {
        this.mPc = pc;
    }

    @Override
    public void onReceiveMessage(Object channelCookie, String message) {
        Logging.v("fec_chn", message);
        handleOpenFec(message);
    }

    private void handleOpenFec(String message) {
        Logging.d("fec_chn", "handleOpenFec:" + message);
        if ("open".equalsIgnoreCase(message)) {
            this.mPc.setPropertyLong("fec.open", 1);
        } else if (kClose.equalsIgnoreCase(message)) {
            this.mPc.setPropertyLong("fec.open", 0);
        }
    }
}
