/*
 * Supplies IAudioRecord objects whose reads return bytes pushed in through write, not bytes from a
 * microphone. Each create stops the previous InputAudioBuffer and builds a new one sized from the
 * requested buffer size. It also computes a first-read backlog from the sample rate, format,
 * channel count and configured delay. The factory and the returned AudioInput share that buffer,
 * so write feeds whatever record is currently reading. When a file path was given, write also
 * copies every chunk to that PCM file.
 */
package org.webrtc.audio;

import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.Logging;

/**
 * Builds records fed by write rather than a microphone; only the buffer from the latest create
 * receives data.
 */
public class InputAudioRecordFactory implements AudioRecordFactory, InputAudioWriter {
    /**
     * Adapts one InputAudioBuffer to IAudioRecord; the getters return stored constructor values or
     * fixed constants instead of querying a system recorder.
     */
    private static class AudioInput implements IAudioRecord {
        private int mAudioSource;
        private int mSampleRate;
        private int mChannelConfig;
        private int mAudioFormat;
        private int mBufferSizeInBytes;
        /**
         * Gates read on the record side; the buffer keeps its own started flag, and data flows
         * only when both are set.
         */
        AtomicBoolean mStarted;
        InputAudioBuffer mAudioBuffer;

        public AudioInput(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes, InputAudioBuffer audioBuffer) {
            this.mAudioSource = audioSource;
            this.mSampleRate = sampleRate;
            this.mChannelConfig = channelConfig;
            this.mAudioFormat = audioFormat;
            this.mBufferSizeInBytes = bufferSizeInBytes;
            this.mStarted = new AtomicBoolean(false);
            this.mAudioBuffer = audioBuffer;
        }

        public void startRecording(){
            mStarted.set(true);
            mAudioBuffer.start();
        }

        /**
         * Before startRecording this returns -1 at once; afterwards it blocks inside the buffer
         * until enough bytes arrive or the buffer is stopped. A size not below the buffer capacity
         * throws AssertionError.
         */
        public int read(ByteBuffer buffer, int size) {
            if (mStarted.get()) {
                return mAudioBuffer.read(buffer, size);
            }

            return -1;
        }

        public void stop(){
            mAudioBuffer.stop();
            mStarted.set(false);
        }

        /**
         * After release the buffer is stopped, so a later read reaches it and gets -1.
         */
        public void release() {
            mAudioBuffer.stop();
        }

        public int getSampleRate() {
            return mSampleRate;
        }

        public int getAudioSource() {
            return mAudioSource;
        }

        public int getAudioFormat() {
            return mAudioFormat;
        }

        public int getChannelCount() {
            // Returns the channel count derived from the channel config passed to create.
            return IAudioRecord.getChannelCount(mChannelConfig);
        }

        /**
         * Returns the byte size given to create, not a frame count.
         */
        public int getBufferSizeInFrames() {
            return mBufferSizeInBytes;
        }

        public int getAudioSessionId() {
            return 0;
        }

        /**
         * Fixed values that do not follow startRecording, stop or release.
         */
        public int getRecordingState() {
            return AudioRecord.RECORDSTATE_RECORDING;
        }

        public int getState() {
            return AudioRecord.STATE_INITIALIZED;
        }

        /**
         * No platform recorder stands behind this record, so callers get null here.
         */
        public AudioRecord getSystemAudioRecord(){
            return null;
        }

        public boolean isTimeout() {
            return false;
        }

        /**
         * Mute has no effect on the data; the call only reports success.
         */
        public boolean setMicrophoneMute(boolean enable) {
            return true;
        }
    }

    private final static String TAG = "InputAudioRecordFactory";
    private InputAudioBuffer mAudioBuffer;
    private SimplePcmFile mSimplePcmFile;
    /**
     * Read only inside create, so a change reaches the next record, not the current one.
     */
    private long mAudioReadDelayMs = 5;
    private final long AUDIO_READ_DELAY_MS_MAX = 10;
    private final long AUDIO_READ_DELAY_MS_MIN = 0;

    public InputAudioRecordFactory() {
    }

    /**
     * 将PCM数据写入该录音到文件中
     * @param filePath  文件地址
     */
    public InputAudioRecordFactory(String filePath) {
        mSimplePcmFile = new SimplePcmFile(filePath);
    }

    /**
     * Clamped to 0..10 ms; only records created after the call are affected.
     */
    public void setAudioReadDelayMs(long audioReadDelayMs) {
        if (audioReadDelayMs < AUDIO_READ_DELAY_MS_MIN) {
            this.mAudioReadDelayMs = AUDIO_READ_DELAY_MS_MIN;
        } else if (audioReadDelayMs > AUDIO_READ_DELAY_MS_MAX) {
            this.mAudioReadDelayMs = AUDIO_READ_DELAY_MS_MAX;
        } else {
            this.mAudioReadDelayMs = audioReadDelayMs;
        }
    }

    /**
     * The old buffer is stopped before the format helpers run, so an unsupported format or channel
     * config throws after the stop, leaving the field on that stopped buffer.
     */
    public IAudioRecord create(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        // Stopping the old buffer wakes and ends any reader still blocked on it.
        if (mAudioBuffer != null) {
            mAudioBuffer.stop();
            Logging.d(TAG, "stop last audiobuffer: " + mAudioBuffer.hashCode());
        }
        long bytesPerSecond = IAudioRecord.getBytesPerSecond(sampleRate, audioFormat, IAudioRecord.getChannelCount(channelConfig));
        // Backlog held before the first read: 32000 bytes/s at 5 ms gives 160 bytes.
        int readDelayBytes = (int)(bytesPerSecond * mAudioReadDelayMs / 1000);
        // The requested byte size becomes the ring capacity (raised to 160), so every read and
        // write on this record must be shorter than it.
        mAudioBuffer = new InputAudioBuffer(bufferSizeInBytes, readDelayBytes);
        Logging.d(TAG, "create IAudioRecord   bufferPtr:" + mAudioBuffer.hashCode() + " bufferSizeInBytes:" + bufferSizeInBytes +
                " readDelayMs:" + mAudioReadDelayMs + " readDelayBytes:" + readDelayBytes +
                " sampleRate:" + sampleRate + " channelConfig:" + channelConfig + " audioFormat:" + audioFormat);
        return new AudioInput(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes, mAudioBuffer);
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        // Before the first create nothing is buffered or written to the file, and -1 is returned.
        int ret = -1;
        if (mAudioBuffer == null) {
            return ret;
        }
        // Data also goes to the file, if one is set, even when the buffer refused it with -1.
        ret = mAudioBuffer.write(data, offset, length);
        if (mSimplePcmFile != null) {
            mSimplePcmFile.getWriter().write(data, offset, length);
        }
        return ret;
    }

    @Override
    public boolean isAecSupported() {
        // Returns false for all three effects.
        return false;
    }

    @Override
    public boolean isAgcSupported() {
        return false;
    }

    @Override
    public boolean isNSSupported() {
        return false;
    }
}
