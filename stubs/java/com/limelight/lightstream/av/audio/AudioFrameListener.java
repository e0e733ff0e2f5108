// Stand-in for the moonlight-fork decoded-audio callback; not the real engine.
package com.limelight.lightstream.av.audio;

public interface AudioFrameListener {
    void onAudioFrame(byte[] pcm);
}
