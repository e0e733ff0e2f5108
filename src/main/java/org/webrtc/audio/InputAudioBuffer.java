/*
 * A fixed-size byte ring buffer that carries audio from a writer thread to a reader thread under
 * one lock. write copies data in with wrap-around and, when the buffer is full, overwrites the
 * oldest bytes. read blocks until enough bytes are buffered and copies them into a ByteBuffer.
 * Both return -1 unless start() has been called. stop() empties the buffer and wakes blocked
 * readers. The first read after start, stop or resize also waits for an extra readDelayBytes
 * cushion.
 */
package org.webrtc.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.Logging;

public class InputAudioBuffer implements InputAudioWriter {
    private Object mDataLock = new Object();
    private boolean mStarted = false;
    private byte[] mDataBuffer;
    private int mReadPos = 0;
    private int mWritePos = 0;
    private int mSize;
    private int mCapacity;
    private static final String TAG = "InputAudioBuffe";
    private static final int MIN_CAPACITY_BYTES = 160;
    private int mDelayBytes;
    private boolean mFirstRead;

    public InputAudioBuffer(int capacity, int readDelayBytes) {
        // Negative delays become 0, and capacities under 160 bytes are raised to 160.
        this.mDelayBytes = readDelayBytes <= 0 ? 0 : readDelayBytes;
        this.mSize = 0;
        if (capacity < MIN_CAPACITY_BYTES)
            capacity = MIN_CAPACITY_BYTES;
        this.mCapacity = capacity;
        this.mDataBuffer = new byte[this.mCapacity];
        this.mFirstRead = true;
    }

    public void start() {
        Logging.w(TAG, "start");
        synchronized (mDataLock) {
            mStarted = true;
            mFirstRead = true;
        }
    }

    public void stop() {
        Logging.w(TAG, "stop");
        synchronized (mDataLock) {
            mStarted = false;
            mReadPos = 0;
            mWritePos = 0;
            mSize = 0;
            mFirstRead = true;
            // wake a blocked reader so it can see the stop
            mDataLock.notifyAll();
        }
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        // length must be from 1 to capacity-1; otherwise AssertionError is thrown before the lock
        // is taken.
        assertTrue(length < mCapacity && length > 0);
        synchronized (mDataLock) {
            if (!mStarted) return -1;
            // Wraps when the chunk runs past the end. Capacity 1000, write position 900 and length
            // 200 copy 100 bytes to 900..999 and 100 to 0..99, leaving the write position at 100.
            if (mWritePos == 0 || mWritePos + length <= mCapacity) {
                System.arraycopy(data, offset, mDataBuffer, mWritePos, length);
            } else {
                int len1 = mCapacity - mWritePos;
                System.arraycopy(data, offset, mDataBuffer, mWritePos, len1);
                System.arraycopy(data, offset + len1, mDataBuffer, 0, length - len1);
            }
            mWritePos = (mWritePos + length) % mCapacity;
            mSize += length;

            // On overflow the oldest data is discarded: size is clamped to full and the read
            // position moves to the write position, where the oldest kept byte now sits.
            if (mSize >= mCapacity) {
                mSize = mCapacity;
                mReadPos = mWritePos;
                onWriteOverrun();
            }
            // Wakes one waiting reader; stop() uses notifyAll instead.
            mDataLock.notify();
        }

        return length;
    }

    public int read(ByteBuffer buffer, int length) {
        assertTrue(length < mCapacity);
        synchronized (mDataLock) {
            if (!mStarted) return -1;
            do {
                int minDataLength = length;
                // The cushion is held back only until the first successful read. For example,
                // length 320 with delay 640 waits for 960 bytes.
                if (mFirstRead) {
                    minDataLength += mDelayBytes;
                }
                try {
                    if (mSize < minDataLength) {
                        // Waits once per pass, then checks the size and mStarted again. A spurious
                        // wakeup or a write that is still too small just loops.
                        mDataLock.wait();
                    }
                    if (mSize >= minDataLength) {
                        // clear() makes the data land at index 0, so the target must have room for
                        // length bytes. The buffer is left with position at length and is not
                        // flipped.
                        buffer.clear();
                        if (mReadPos + length <= mCapacity) {
                            buffer.put(mDataBuffer, mReadPos, length);
                        } else {
                            int len1 = mCapacity - mReadPos;
                            buffer.put(mDataBuffer, mReadPos, len1);
                            buffer.put(mDataBuffer, 0, length - len1);
                        }
                        mReadPos = (mReadPos + length) % mCapacity;
                        mSize -= length;
                        break;
                    }
                } catch (Exception e) {
                    onErrorReport("read " + e.toString());
                }
            } while (mStarted);

            // Reached either after a successful copy or because stop() cleared mStarted; in the
            // second case -1 is returned.
            if (mStarted) {
                mFirstRead = false;
                return length;
            }
        }
        return -1;
    }

    public int size() {
        synchronized (mDataLock) {
            return mSize;
        }
    }

    public boolean resize(int newCapacity) {
        if (newCapacity < MIN_CAPACITY_BYTES) return false;
        synchronized (mDataLock) {
            // Resizing is refused while started, and it discards all buffered data.
            if (mStarted) return false;
            this.mCapacity = newCapacity;
            this.mDataBuffer = new byte[newCapacity];
            this.mReadPos = 0;
            this.mWritePos = 0;
            this.mSize = 0;
            this.mFirstRead = true;
            return true;
        }
    }

    private void onWriteOverrun() {
        Logging.d(TAG, "write overrun!");
    }

    private void onReadUnderrun() {
        Logging.d(TAG, "read underrun!");
    }

    private void onErrorReport(String msg) {
        Logging.d(TAG, "error report: " + msg);
    }

    /**
     * Throws whether or not JVM assertions are enabled.
     */
    private static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }
}
