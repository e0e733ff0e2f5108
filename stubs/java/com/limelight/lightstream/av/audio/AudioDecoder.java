// Stand-in for the moonlight-fork (native Opus) audio decoder: no real decoding, no native load;
// frames are handed on unchanged while started.
package com.limelight.lightstream.av.audio;

public class AudioDecoder {
    private final AudioFrameListener listener;
    private volatile boolean started;

    public AudioDecoder(AudioFrameListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void decode(byte[] data) {
        if (started && listener != null) {
            listener.onAudioFrame(data);
        }
    }

    public void release() {
        started = false;
    }
}
