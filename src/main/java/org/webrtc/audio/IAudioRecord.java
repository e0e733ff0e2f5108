/*
 * Abstracts an Android recorder behind AudioRecord-like methods. It also supplies static helpers
 * that turn AudioFormat constants into byte sizes, throwing IllegalArgumentException for any value
 * not listed.
 */
package org.webrtc.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;

public interface IAudioRecord {
    void startRecording();
    int read(ByteBuffer buffer, int size);

    boolean setMicrophoneMute(boolean enable);

    void stop();
    void release();

    int getSampleRate();
    int getAudioSource();
    int getAudioFormat();
    int getChannelCount();

    int getBufferSizeInFrames();
    int getAudioSessionId();
    int getRecordingState();
    int getState();

    AudioRecord getSystemAudioRecord();
    boolean isTimeout();

    /**
     * ENCODING_DEFAULT is counted as 16-bit, so it returns 2.
     */
    public static int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_DEFAULT: // default
            case AudioFormat.ENCODING_PCM_16BIT: // 16 bit
                return 2;
            case AudioFormat.ENCODING_PCM_8BIT: // 8 bit
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT: // 32 bit
                return 4;
            case AudioFormat.ENCODING_IEC61937: // 16 bit
                return 2;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }

    }

    /**
     * Maps only CHANNEL_IN_MONO and CHANNEL_IN_STEREO; every other mask, multichannel ones
     * included, throws.
     */
    public static int getChannelCount(int channelConfig) {
        switch (channelConfig) {
            case AudioFormat.CHANNEL_IN_MONO:
                return 1;
            case AudioFormat.CHANNEL_IN_STEREO:
                return 2;
            default:
                throw new IllegalArgumentException("Bad audio channel config: " + channelConfig);
        }
    }

    /**
     * Takes a channel count, not a channel config. For example, 16000 Hz, PCM_16BIT and 1 channel
     * give 16000*2*1 = 32000 bytes.
     */
    public static long getBytesPerSecond(int sampleRate, int audioFormat, int channelCount) {
        return sampleRate * getBytesPerSample(audioFormat) * channelCount;
    }
}
