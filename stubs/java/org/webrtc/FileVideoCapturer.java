// Stand-in for the file capturer of the WebRTC-based media engine (org.webrtc): reads no file and captures nothing; not the real engine.
package org.webrtc;

import android.content.Context;

import java.io.IOException;

public class FileVideoCapturer implements VideoCapturer {
    /**
     * The file is ignored in this stub, while WebRTC's FileVideoCapturer opens it and throws
     * IOException when it cannot.
     */
    public FileVideoCapturer(String inputFile) throws IOException {
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
