// Stand-in for the GL helpers of the WebRTC-based media engine (org.webrtc): buffers are real, GL calls are none; not the real engine.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {
    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /**
     * Never throws; WebRTC's throws when glGetError reports an error.
     */
    public static void checkNoGLES2Error(String msg) {
    }

    public static int generateTexture(int target) {
        return 0;
    }
}
