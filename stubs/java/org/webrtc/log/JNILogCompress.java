// Stand-in for the native log compressor of the WebRTC-based media engine (org.webrtc): zlib compression through java.util.zip; not the real engine.
package org.webrtc.log;

import java.util.zip.Deflater;

public class JNILogCompress {
    /**
     * Compresses dataSize bytes of data into out; returns the compressed length, or -1 when out is
     * too small.
     */
    public static int LibzipCompress(byte[] data, int dataSize, byte[] out) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data, 0, dataSize);
            deflater.finish();
            int size = deflater.deflate(out);
            return deflater.finished() ? size : -1;
        } finally {
            deflater.end();
        }
    }
}
