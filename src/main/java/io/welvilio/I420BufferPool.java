package io.welvilio;

import java.nio.ByteBuffer;

public class I420BufferPool {
    private final static String TAG = "I420BufferPool";

    /**
     * Holds at most three cached frames used round-robin; only slots below realLength are filled.
     */
    public JavaI420Buffer[] javaI420Buffers = new JavaI420Buffer[3];
    private static I420BufferPool instance;

    public ByteBuffer byteBuffer = null;
    public int bufferSize = 0;

    public int nextIndex = 0;
    public int realLength = 0;

    /**
     * Lazy creation without locking, so two threads calling first can each build an instance.
     */
    public static I420BufferPool getInstance() {
        if (instance == null) {
            instance = new I420BufferPool();
        }
        return instance;
    }

    public JavaI420Buffer getNextBuffer(int width, int height) {
        // Fill phase: slots are allocated until all three exist, and each stored buffer carries
        // one extra retain held by the pool.
        if (nextIndex >= realLength) {
            VRtcContext.logWrite(TAG, 9, "alloc because buffer not full");
            JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
            buffer.retain();
            javaI420Buffers[nextIndex] = buffer;
            realLength++;
            // Caps realLength at three once every slot has been filled.
            if (realLength > 3) realLength = 3;
            nextIndex = (nextIndex + 1) % 3;
            return buffer;
        }
        // cur buffer has been used
        if (javaI420Buffers[nextIndex].getRefCount() > 1) {
            VRtcContext.logWrite(TAG, 9, "cur frame is in use");
            return JavaI420Buffer.allocate(width, height);
        }
        // java layer ref count
        javaI420Buffers[nextIndex].retain();
        // can reuse buffer
        if (javaI420Buffers[nextIndex].canUse(width, height)) {
            JavaI420Buffer buffer = javaI420Buffers[nextIndex];
            nextIndex = (nextIndex + 1) % 3;
            return buffer;
        }
        VRtcContext.logWrite(TAG, 9, "cannot reuse because wh");
        // Drops the caller reference just added and the pool's own reference; the slot is
        // replaced by a new buffer of the requested size.
        javaI420Buffers[nextIndex].release();
        javaI420Buffers[nextIndex].release();
        // if cur buffer cannot be used, we alloc a new once
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        buffer.retain();
        javaI420Buffers[nextIndex] = buffer;
        return buffer;
    }

    public void releaseAll() {
        // Every buffer still holding a count is released once; nextIndex and realLength reset so
        // the next calls allocate again.
        for (int i=0;i<realLength;i++) {
            if (javaI420Buffers[i].getRefCount() > 0) {
                javaI420Buffers[i].release();
            }
        }
        nextIndex = 0;
        realLength = 0;
    }

    /**
     * Reuses one native buffer while the requested size is unchanged; a different size frees it
     * and allocates anew.
     */
    public synchronized ByteBuffer getByteBuffer(int bufferSize) {
        if (byteBuffer == null) {
            byteBuffer = JniCommon.nativeAllocateByteBuffer(bufferSize);
            this.bufferSize = bufferSize;
            return byteBuffer;
        }

        if (this.bufferSize != bufferSize) {
            if (byteBuffer != null) {
                JniCommon.nativeFreeByteBuffer(byteBuffer);
            }
            byteBuffer = JniCommon.nativeAllocateByteBuffer(bufferSize);
            this.bufferSize = bufferSize;
        }
        return byteBuffer;
    }

    public synchronized void releaseByteBuffer() {
        if (byteBuffer != null) {
            JniCommon.nativeFreeByteBuffer(byteBuffer);
            byteBuffer = null;
            bufferSize = 0;
        }
    }
}
