/*
 * Declares the contract types for a data channel layer. Propertys carries a creator flag and a
 * long parameter. Handler is the side that sends bytes and reports its buffer limit, connection
 * state and id. Listener receives incoming bytes, send progress and state changes, each tagged
 * with a channel id.
 */
package org.webrtc.privilin;

public class PrivilinDataChannel {

    /**
     * Both fields are set only in the constructor and have no setters, so a Propertys is fixed
     * once built.
     */
    public static class Propertys {
        private boolean mIsCreater = false;
        private long mParameter = 0;

        public Propertys(boolean iscreater, long parameter) {
            this.mIsCreater = iscreater;
            this.mParameter = parameter;
        }

        public boolean isCreater() {
            return this.mIsCreater;
        }

        public long getParameter() {
            return this.mParameter;
        }
    }

    public interface Handler {
        public static final int SEND_FLAG_BINARY = 1;
        public static final int SEND_FLAG_ORDERED = 3;
        public static final int SEND_RET_BLOCK = 1;
        public static final int SEND_RET_FAILED = -1;
        public static final int SEND_RET_OK = 0;

        void dispose();

        long getMaxBufferSize();

        boolean isConnected();

        int sendData(byte[] data, int offset, int length, int flags);

        int getId();
    }

    public interface Listener {
        public static final int CONNECTED = 0;
        public static final int DISCONNECTED = 1;
        public static final int WRITEABLE = 2;

        void onReceivedData(int channelId, byte[] data, int offset, int length);

        void onSent(long sentBytes, long bufferedBytes);

        void onStateChange(int channelId, int state, long extra);
    }
}
