package com.draletro.play.api;

import java.nio.ByteBuffer;

public interface OnAudioDataListener {
    void onAudioDecodeInit(int sampleRate, int channelCount);

    void onDecodedAudioData(ByteBuffer data, long timestamp);
}
