/*
 * Creates recorders that wrap a system AudioRecord and implement mute by releasing that recorder
 * rather than by zeroing samples. Each create passes the factory's initMute and supportTimeout
 * flags to a new SharedAudioRecord. Every read first runs CheckReCreate: while muted it releases
 * the recorder, and after unmute it builds and starts a new one. The read then either waits
 * briefly and returns ERROR or delegates to the wrapped read. setMicrophoneMute may come from
 * another thread; it updates an atomic flag and wakes a waiting read. AEC, AGC and NS are reported
 * as supported.
 */
package org.webrtc.audio;

import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.Logging;

public class SharedAudioRecordFactory implements AudioRecordFactory {
    private boolean mInitMute;
    private boolean mSupportTimeout;
    private static final String TAG = "SharedAudioRecordFactory";

    /**
     * Wraps a system recorder that is released while muted and recreated on the next read after
     * unmute.
     */
    static class SharedAudioRecord extends WrappedAudioRecord {
        /**
         * Used only as a monitor, so setMicrophoneMute can end a muted read's wait early.
         */
        private Object mSignalObj = new Object();
        /**
         * Cleared at the start of each read and set only when that read returned ERROR because of
         * mute.
         */
        private boolean mIsTimeout = false;
        private AtomicBoolean mMuteAudio = new AtomicBoolean();
        private boolean mSupportTimeout;

        public SharedAudioRecord(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes, boolean initMute, boolean supportTimeout) {
            super(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);

            mMuteAudio.set(initMute);
            this.mSupportTimeout = supportTimeout;
            // When created muted, no system recorder exists until the first unmuted read.
            if (!initMute) {
                this.initRecord();
            }
        }

        /**
         * A read while muted frees the system recorder; the first read after unmute builds and
         * starts a new one before reading, so that read also pays the start-up cost.
         */
        public int read(ByteBuffer buffer, int size) {
            // 判断是否被mute
            this.CheckReCreate();
            this.mIsTimeout = false;
            if (mMuteAudio.get()) {
                try {
                    synchronized (mSignalObj) {
                        // While muted, each read blocks up to 10 ms, or until setMicrophoneMute
                        // wakes it, and then returns ERROR.
                        mSignalObj.wait(10);
                    }
                } catch (Exception e) {
                }
                this.mIsTimeout = true;
                return AudioRecord.ERROR;
            }

            return super.read(buffer, size);
        }

        public boolean setMicrophoneMute(boolean mute) {
            Logging.d(TAG, "setMicrophoneMute " + mute);
            this.mMuteAudio.set(mute);
            this.notifyCheck();
            return true;
        }

        public boolean isTimeout() {
            // Reports a timeout only when enabled at construction.
            return this.mSupportTimeout ? this.mIsTimeout : false;
        }

        private void CheckReCreate() {
            Logging.v(TAG, "muted: "+mMuteAudio.get() + ", systemAudioRecord: " + getSystemAudioRecord());
            if (mMuteAudio.get() && getSystemAudioRecord() != null) {
                super.stop();
                super.release();
                Logging.d(TAG, "mute release record!");
            }

            // Covers both a record created muted, which never had a recorder, and one released by
            // an earlier muted read.
            if (!mMuteAudio.get() && getSystemAudioRecord() == null) {
                this.initRecord();
                super.startRecording();
                Logging.d(TAG, "mute startRecording record!");
            }
        }

        private void notifyCheck() {
            synchronized (mSignalObj) {
                // Wakes one waiting read; a read not waiting sees the new flag on its next call.
                mSignalObj.notify();
            }
        }
    }

    /**
     * Both flags apply to every record created afterwards.
     */
    public SharedAudioRecordFactory(boolean initMute, boolean supportTimeout) {
        this.mInitMute = initMute;
        this.mSupportTimeout = supportTimeout;
    }

    /**
     * By default records start muted and report mute reads as timeouts.
     */
    public SharedAudioRecordFactory() {
        this(true, true);
    }

    public IAudioRecord create(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        return new SharedAudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes, this.mInitMute, this.mSupportTimeout);
    }

    @Override
    public boolean isAecSupported() {
        return true;
    }

    @Override
    public boolean isAgcSupported() {
        return true;
    }

    @Override
    public boolean isNSSupported() {
        return true;
    }
}
