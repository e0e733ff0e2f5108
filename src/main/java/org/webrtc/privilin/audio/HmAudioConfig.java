/*
 * Holds the audio capture settings and the controller that turns them into a record factory and
 * applies microphone mute. A Config picks one of four record types. setParameters stores it and
 * builds the matching factory, which the caller reads and then locks with setInited; after that,
 * setParameters is refused until reset. Mute state carries across these steps: a mute asked for
 * before init overrides the config's initial mute at the next setParameters, and setAdm reapplies
 * the stored mute to a newly attached device module.
 */
package org.webrtc.privilin.audio;

import org.webrtc.Logging;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.AudioRecordFactory;
import org.webrtc.audio.InputAudioRecordFactory;
import org.webrtc.audio.InputAudioWriter;
import org.webrtc.audio.SharedAudioRecordFactory;

public class HmAudioConfig {

    static class AudioConrollerImpl implements AudioConroller {

        /**
         * Set by setInited and cleared by reset; while true, setParameters returns false and
         * writePcm may forward data.
         */
        private boolean mInited = false;
        AudioRecordFactory mAudioFactory;
        Config mConfig;
        private AudioDeviceModule mAdm;
        private boolean mMuted;
        /**
         * True when mute was called before init, so that setParameters keeps mMuted instead of
         * taking config.mInitMuted; setParameters and reset clear it.
         */
        private boolean mPreMuteSetted;
        /**
         * Set only for RECORD_EXTERNAL, where one InputAudioRecordFactory object serves as both
         * the factory and this writer.
         */
        private InputAudioWriter mInputAudioWriter;

        public void setInited() {
            mInited = true;
        }

        public void reset() {
            mInited = false;
            mAdm = null;
            mPreMuteSetted = false;
        }

        public void setAdm(AudioDeviceModule adm) {
            Logging.i("AudioConrollerImpl", "setAdm, mAdm: " + mAdm + ", adm: " + adm + ", mMuted: " + mMuted);
            mAdm = adm;
            // Reapplies the last requested mute so a module attached later starts in the state
            // asked for earlier; with a null adm only the flag is recorded.
            mute(mMuted);
        }

        private void createFactory() {

            // RECORD_DISABLE leaves mAudioFactory and mInputAudioWriter as an earlier call left
            // them, while RECORD_EXCLUSIVE sets the factory to null.
            switch (mConfig.mRecordType) {
                case RECORD_DISABLE:
                    break;
                case RECORD_EXTERNAL:
                    InputAudioRecordFactory recordFactory = new InputAudioRecordFactory();
                    mAudioFactory = recordFactory;
                    mInputAudioWriter = recordFactory;
                    break;
                case RECORD_SHARED:
                    // The shared factory receives the initial mute already resolved by
                    // setParameters.
                    mAudioFactory = new SharedAudioRecordFactory(mConfig.mInitMuted, true);
                    break;
                case RECORD_EXCLUSIVE:
                    mAudioFactory = null;
                    break;
            }

        }

        @Override
        public boolean setParameters(Config config) {

            if (mInited) {
                return false;
            }

            mConfig = config;

            // Example: mute(true) before init sets mPreMuteSetted, so a config with mInitMuted
            // false is rewritten to true here, and the caller's Config object sees the change.
            if (!mPreMuteSetted) {
                mMuted = config.mInitMuted;
            } else {
                config.mInitMuted = mMuted;
            }

            // Clears the pending mute so the next setParameters takes the config's value unless
            // mute is called again first.
            mPreMuteSetted = false;

            createFactory();

            return true;
        }

        @Override
        public int writePcm(byte[] data, int offset, int length) {
            // Returns -1 both when there is no external writer and before setInited; otherwise the
            // writer's result is returned unchanged.
            if (mInputAudioWriter != null && mInited) {
                return mInputAudioWriter.write(data, offset, length);
            } else {
                return -1;
            }
        }

        @Override
        public boolean mute(boolean mute) {
            mMuted = mute;

            if (!mInited) {
                mPreMuteSetted = true;
            }

            // Returns true only when a module is attached and told; the mute flag is stored either
            // way.
            if (mAdm != null) {
                mAdm.setMicrophoneMute(mute);
                return true;
            }

            return false;
        }
    }

    public interface AudioConroller {

        int RECORD_DISABLE = 0;
        int RECORD_EXTERNAL = 1;
        int RECORD_SHARED = 2;
        int RECORD_EXCLUSIVE = 3;

        boolean setParameters(Config config);

        int writePcm(byte[] data, int offset, int length);

        boolean mute(boolean mute);

        public static class Config {
            public int mRecordType;
            public boolean mInitMuted;
            /**
             * Boxed so that null means the builder keeps its own default for that input option.
             */
            public Integer mAudioInputSampleRate;
            public Boolean mAudioInputStereo;
            public Integer mAudioInputAudioFormat;
        }
    }
}
