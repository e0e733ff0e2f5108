/*
 * Wraps one reliable WebRTC data channel as a message transport for an `HmTransDevice.Observer`.
 * `init` creates the channel and registers this object for its events. `sendText` and `sendData`
 * frame the payload behind a two-byte header and send it. State callbacks emit `onOpen` at most
 * once per open and `onClose` when the channel closes, after which the channel and observer
 * references are dropped. `release` disposes the channel explicitly, and incoming messages are
 * passed to the observer unchanged.
 */
package org.webrtc.privilin;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.DataChannel;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.privilin.countly.RtcCountlyUtil;

public class HmTransDeviceImpl implements HmTransDevice, DataChannel.Observer {
    private static final String TAG = "HmTransDeviceImpl";

    private final static byte MESSAGE_TYPE_TEXT = 0;
    private final static byte MESSAGE_TYPE_BINARY = 1;
    private final static byte DATA_TYPE_RAW_INPUT = 1;

    // 用于保证只回调一次OnOpen
    private AtomicBoolean mEmitOnOpen = new AtomicBoolean(false);

    private DataChannel mReliableDC;
    private HmTransDevice.Observer mObserver;

    /**
     * Shared by both send paths, so the first-frame event is recorded once, for whichever kind of
     * message succeeds first.
     */
    private boolean mSentFirstFrame;
    private String mReliableDCName;
    private int mFlag;
    /**
     * Reused across calls and replaced only by a larger array, so it may be longer than the
     * current frame; each send wraps only the first `sendLen` bytes.
     */
    byte[] mSendTextBuf;
    private Object mSendTextLock = new Object();
    byte[] mSendDataBuf;
    private Object mSendDataLock = new Object();

    public boolean init(PeerConnection peerConn, String channelName, int flags, HmTransDevice.Observer observer) {
        DataChannel.Init reliableInit = new DataChannel.Init();
        this.mReliableDCName = channelName;
        this.mObserver = observer;

        // A default `Init` is used, so the `flags` argument affects only the log line.
        mReliableDC = peerConn.createDataChannel(channelName, reliableInit);
        if (mReliableDC == null) {
            Logging.e(TAG, "Failed to create reliable data channel.");
            return false;
        } else {
            mReliableDC.registerObserver(this);
            RtcCountlyUtil.recordEvent(13591, "name:" + mReliableDCName);
        }

        Logging.d(TAG, "Initialize transport device, name:" + channelName + ", flag:" + flags);
        // The channel may already be open when created. This check and `onStateChange` share
        // `mEmitOnOpen`, so only whichever sees OPEN first calls `onOpen`.
        if (mReliableDC.state() == DataChannel.State.OPEN && mObserver != null) {
            if (mEmitOnOpen.compareAndSet(false, true)) {
                mObserver.onOpen();
                RtcCountlyUtil.recordEvent(13592, "name:" + mReliableDCName);
                Logging.d(TAG, "onOpen1");
            }
        }

        return true;
    }

    public void release() {
        try {
            if (mReliableDC != null) {
                // Unregistering before dispose stops further state callbacks into this object
                // during teardown.
                mReliableDC.unregisterObserver();
                mReliableDC.dispose();
            }
            Logging.d(TAG, "Release transport device, name:" + mReliableDCName);
        } catch (Exception e) {
            Logging.e(TAG, "Release transport device, name:" + mReliableDCName, e);
        }

        mReliableDC = null;
        mObserver = null;
    }

    public boolean sendText(String text, int flag) {
        if (TextUtils.isEmpty(text)) {
            Logging.e(TAG, "The sent message is null.");
            return false;
        }
        try {
            byte[] buffer = text.getBytes(Charset.forName("UTF-8"));
            // The frame is [`DATA_TYPE_RAW_INPUT`, `MESSAGE_TYPE_TEXT`, UTF-8 bytes]; for "hi"
            // that is 4 bytes: 1, 0, 'h', 'i'.
            final int sendLen = buffer.length + 2;
            boolean ret;
            synchronized (mSendTextLock) {
                if(mSendTextBuf == null || mSendTextBuf.length < sendLen) {
                    mSendTextBuf = new byte[sendLen];
                }
                mSendTextBuf[0] = DATA_TYPE_RAW_INPUT;
                mSendTextBuf[1] = MESSAGE_TYPE_TEXT;
                System.arraycopy(buffer, 0, mSendTextBuf, 2, buffer.length);

                // The send happens while the lock is held, so another `sendText` cannot overwrite
                // the shared buffer mid-send. The frame is flagged binary, and the second header
                // byte tells text apart.
                ret = (mReliableDC != null) && mReliableDC.send(new DataChannel.Buffer(ByteBuffer.wrap(mSendTextBuf, 0, sendLen), true));
            }
            if (ret && !mSentFirstFrame) {
                mSentFirstFrame = true;
                Logging.d(TAG, "Sent the first text message.");
                RtcCountlyUtil.recordEvent(13590);
            }
            return ret;
        } catch (Exception e) {
            Logging.e(TAG, "Failed to send message.", e);
            return false;
        }
    }

    public boolean sendData(byte[] data, int flag) {
        if (data == null || data.length == 0) {
            Logging.e(TAG, "The sent buffer is null.");
            return false;
        }

        try {
            // One byte of data gives a 3-byte frame: 1, 1, then the byte.
            final int sendLen = data.length + 2;
            boolean ret;
            synchronized (mSendDataLock) {
                if(mSendDataBuf == null || mSendDataBuf.length < sendLen) {
                    mSendDataBuf = new byte[sendLen];
                }
                mSendDataBuf[0] = DATA_TYPE_RAW_INPUT;
                // The binary path writes the binary message type, so the receiver can tell it from text.
                mSendDataBuf[1] = MESSAGE_TYPE_BINARY;
                System.arraycopy(data, 0, mSendDataBuf, 2, data.length);
                ret = (mReliableDC != null) && mReliableDC.send(new DataChannel.Buffer(ByteBuffer.wrap(mSendDataBuf, 0, sendLen), true));
            }
            if (ret && !mSentFirstFrame) {
                mSentFirstFrame = true;
                Logging.d(TAG, "Sent the first data message.");
                RtcCountlyUtil.recordEvent(13590);
            }
            return ret;
        } catch (Exception e) {
            Logging.e(TAG, "Failed to send message.", e);
            return false;
        }
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {

    }

    @Override
    public void onStateChange() {
        try {
            DataChannel.State state = mReliableDC.state();
            Logging.d(TAG, "Data channel " + mReliableDCName + " state changed: " + state);
            if (state == DataChannel.State.OPEN && mObserver != null) {
                // 可能被多次调用，需要回调一次open
                if (mEmitOnOpen.compareAndSet(false, true)) {
                    mObserver.onOpen();
                    RtcCountlyUtil.recordEvent(13592, "name:" + mReliableDCName);
                    Logging.d(TAG, "onOpen2");
                }
            } else if (state == DataChannel.State.CLOSED || state == DataChannel.State.CLOSING) {
                if (null != mObserver) {
                    mObserver.onClose();
                }
                mReliableDC = null;
                mObserver = null;
                mEmitOnOpen.set(false);
            }
        } catch (Exception e) {
            // Any failure here, including `mReliableDC` already being null, clears the same state
            // as a close but without calling `onClose`.
            mReliableDC = null;
            mObserver = null;
            mEmitOnOpen.set(false);
            Logging.d(TAG, "Data channel " + mReliableDCName + " state exception: " + e);
        }
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        if (buffer.data == null || buffer.data.capacity() == 0) {
            Logging.e(TAG, "DataChannel data is null!");
            return;
        }

        // The copy is sized from `capacity()` and the header bytes are not stripped, so the
        // observer receives the full frame.
        byte[] msg = new byte[buffer.data.capacity()];
        buffer.data.get(msg);
        // Copying to a local first means a concurrent close that nulls `mObserver` cannot cause a
        // null call between the check and the call.
        HmTransDevice.Observer observer = mObserver;
        if (observer != null) {
            observer.onMessage(msg, buffer.binary);
        }
    }
}
