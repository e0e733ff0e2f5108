/*
 * Base for text-message channels over a WebRTC DataChannel. The constructor registers an inner
 * observer that decodes each non-empty, non-binary message as UTF-8 and passes it to the
 * subclass's onReceiveMessage. release unregisters the observer and disposes the channel unless it
 * was marked shared. The public constructor always marks the channel unshared, so release disposes
 * it.
 */
package org.webrtc.privilin;

import java.nio.charset.Charset;

import org.webrtc.DataChannel;
import org.webrtc.Logging;

public abstract class HmDCBase {
    private DataChannel mDataChannel;
    private SimpleDcObserver mDataObserver;
    private String mName;
    private boolean mShared;

    private class SimpleDcObserver implements DataChannel.Observer {
        private SimpleDcObserver() {
        }

        @Override
        public void onStateChange() {
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Binary or zero-length buffers fall through to the error log and are dropped.
            if (!buffer.binary && buffer.data != null && buffer.data.capacity() != 0) {
                byte[] bytes = new byte[buffer.data.capacity()];
                buffer.data.get(bytes);
                String message = new String(bytes, Charset.forName("UTF-8"));
                HmDCBase.this.onReceiveMessage(message);
                return;
            }
            Logging.e(HmDCBase.this.mName, "DataChannel data is null!");
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }
    }

    public abstract void onReceiveMessage(String str);

    private HmDCBase(String name, DataChannel dc, boolean freeByOther) {
        this.mName = name;
        // A null or empty name becomes dc_ plus the hash code, which then serves as the log tag.
        if (name == null || this.mName.length() == 0) {
            this.mName = "dc_" + hashCode();
        }
        if (dc != null) {
            this.mDataChannel = dc;
            this.mShared = freeByOther;
            this.mDataObserver = new SimpleDcObserver();
            this.mDataChannel.registerObserver(this.mDataObserver);
            return;
        }
        // A null channel is rejected before any observer is registered.
        throw new IllegalStateException(name + " dc is null");
    }

    public HmDCBase(String name, DataChannel dc) {
        this(name, dc, false);
    }

    public void release() {
        if (this.mDataChannel != null) {
            this.mDataChannel.unregisterObserver();
        }
        // A channel marked shared is unregistered but left open for its owner to dispose.
        if (this.mDataChannel != null && !this.mShared) {
            this.mDataChannel.dispose();
        }
        // Clearing the reference makes a second release call do nothing.
        this.mDataChannel = null;
        this.mDataObserver = null;
    }
}
