// Stand-in for the Java audio device module of the WebRTC-based media engine (org.webrtc): a builder that keeps its
// settings; while a peer connection sends audio it records 10 ms chunks from the record of its record factory and hands
// those not muted to the connection; no system audio of its own; not the real engine.
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private final Builder settings;
    private volatile boolean microphoneMute;
    private volatile IAudioRecord record;

    private JavaAudioDeviceModule(Builder settings) {
        this.settings = settings;
    }

    /**
     * The context is ignored here; the org.webrtc builder keeps it to reach the system audio
     * service.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    /** Records until stopRecording; chunks recorded while the microphone is muted are dropped. */
    public synchronized void startRecording(InputAudioWriter sink) {
        if (settings.audioRecordFactory == null || record != null) {
            return;
        }
        int rate = settings.inputSampleRate > 0 ? settings.inputSampleRate : 48000;
        int format = settings.audioFormat > 0 ? settings.audioFormat : AudioFormat.ENCODING_PCM_16BIT;
        int chunk = rate / 100 * (settings.useStereoInput ? 2 : 1) * IAudioRecord.getBytesPerSample(format);
        IAudioRecord current = settings.audioRecordFactory.create(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate,
                settings.useStereoInput ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO, format, chunk * 100);
        record = current;
        current.startRecording();
        Thread thread = new Thread(() -> {
            ByteBuffer buffer = ByteBuffer.allocateDirect(chunk);
            while (record == current) {
                int read = current.read(buffer, chunk);
                // Muted chunks are dropped here, where the org.webrtc recorder passes zero-filled
                // chunks instead.
                if (read > 0 && !microphoneMute) {
                    byte[] bytes = new byte[read];
                    buffer.rewind();
                    buffer.get(bytes);
                    sink.write(bytes, 0, read);
                } else if (read <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "webrtc-audio-record");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopRecording() {
        IAudioRecord current = record;
        record = null;
        if (current != null) {
            current.stop();
            current.release();
        }
    }

    public static class Builder {
        private int inputSampleRate;
        private boolean useStereoInput;
        private int audioFormat;
        private AudioRecordFactory audioRecordFactory;

        public Builder setInputSampleRate(int inputSampleRate) {
            this.inputSampleRate = inputSampleRate;
            return this;
        }

        public Builder setUseStereoInput(boolean useStereoInput) {
            this.useStereoInput = useStereoInput;
            return this;
        }

        public Builder setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        public Builder setAudioRecordFactory(AudioRecordFactory factory) {
            this.audioRecordFactory = factory;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }
}
