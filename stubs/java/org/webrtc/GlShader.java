// Stand-in for the GL shader program of the WebRTC-based media engine (org.webrtc): compiles nothing; not the real engine.
package org.webrtc;

public class GlShader {
    public GlShader(String vertexSource, String fragmentSource) {
    }

    public int getAttribLocation(String label) {
        // Always 0 in this stub, while WebRTC's GlShader throws when the program has no such
        // attribute.
        return 0;
    }

    public int getUniformLocation(String label) {
        return 0;
    }

    public void useProgram() {
    }

    public void release() {
    }
}
