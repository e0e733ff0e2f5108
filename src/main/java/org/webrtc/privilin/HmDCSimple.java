package org.webrtc.privilin;

public interface HmDCSimple {
    interface Observer {
        /**
         * Called per received message. channelCookie tells the observer which channel it came
         * from.
         */
        void onReceiveMessage(Object channelCookie, String message);
    }
}
