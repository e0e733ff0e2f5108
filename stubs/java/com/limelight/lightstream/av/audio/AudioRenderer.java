// Stand-in for the moonlight-fork audio renderer interface; not the real engine.
package com.limelight.lightstream.av.audio;

public interface AudioRenderer {
    int configure(int audioConfiguration);

    void start();

    void stop();

    void release();

    void submit(byte[] audioData);

    default void setup(int audioConfiguration) {
        configure(audioConfiguration);
    }

    default void playSample(byte[] audioData) {
        submit(audioData);
    }

    default void cleanup() {
        release();
    }
}
