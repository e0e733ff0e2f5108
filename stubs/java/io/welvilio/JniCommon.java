// Stand-in for the VRtc engine's JNI buffer helpers (WebRTC-style JniCommon), on the Java heap;
// not the real engine.
package io.welvilio;

import java.nio.ByteBuffer;

public class JniCommon {
    public static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    /**
     * Empty in this stub, so the garbage collector reclaims the buffer; WebRTC frees the native
     * memory here.
     */
    public static void nativeFreeByteBuffer(ByteBuffer buffer) {
    }
}
