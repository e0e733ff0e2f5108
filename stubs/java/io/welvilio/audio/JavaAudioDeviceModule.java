// Stand-in for the VRtc engine's Java audio device (WebRTC-style JavaAudioDeviceModule): keeps the
// builder settings and mute flags, opens no AudioTrack/AudioRecord; not the real engine.
package io.welvilio.audio;

import android.content.Context;
import android.media.AudioAttributes;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH
    }

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            return this;
        }

        public Builder setUseLowLatency(boolean useLowLatency) {
            return this;
        }

        public Builder setUseStereoOutput(boolean useStereoOutput) {
            return this;
        }

        public Builder setAudioAttributes(AudioAttributes audioAttributes) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean enabled) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean enabled) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    private boolean speakerMute;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        return 0;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

}
