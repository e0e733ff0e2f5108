// Stand-in for the Java audio device module of the WebRTC-based media engine (org.zallenor): a builder that keeps its settings, no audio I/O; not the real engine.
package org.zallenor.audio;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private boolean microphoneMute;

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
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
    }
}
