/*
 * Wraps one audio controller for a WebRTC session. prepare resolves a config, hands its input
 * options and record factory to a JavaAudioDeviceModule builder, and marks the controller
 * initialized. setAdm then attaches the built module, addPeerConnectTrack adds an audio track to a
 * peer connection, and startRecord and stopRecord unmute and mute the microphone through the
 * controller. release resets the controller so a later prepare can apply a new config.
 */
package org.webrtc.privilin.audio;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.webrtc.AudioTrack;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.JavaAudioDeviceModule;

public class HmAudioManager {

    private String TAG = "HmAudioManager";

    private static HmAudioManager mInstance;

    private static final String AUDIO_TRACK_ID = "ARDAMSa0";

    /**
     * Controller state lasts across prepare and release cycles, since getInstance keeps returning
     * the same manager.
     */
    HmAudioConfig.AudioConrollerImpl mAudioConroller = new HmAudioConfig.AudioConrollerImpl();

    private HmAudioConfig.AudioConroller.Config mConfig;

    private HmAudioManager() {
    }

    public static HmAudioManager getInstance() {
        if (null == mInstance) {
            mInstance = new HmAudioManager();
        }
        return mInstance;
    }

    /**
     * The config that a prepare given none takes (null: the default below).
     */
    public void setConfig(HmAudioConfig.AudioConroller.Config config) {
        mConfig = config;
    }

    public void prepare(HmAudioConfig.AudioConroller.Config config, JavaAudioDeviceModule.Builder builder) {

        // The config falls back first to the one given by setConfig, then to a new
        // shared-recording config that starts muted.
        if (config == null) {
            config = mConfig;
        }
        if (config == null) {
            config = new HmAudioConfig.AudioConroller.Config();
            config.mInitMuted = true;
            config.mRecordType = HmAudioConfig.AudioConroller.RECORD_SHARED;
        }
        // The result is ignored: if the controller is already inited, setParameters returns false
        // and the earlier config stays, so the builder is filled from that one.
        mAudioConroller.setParameters(config);

        if (mAudioConroller.mConfig.mAudioInputSampleRate != null) {
            builder.setInputSampleRate(this.mAudioConroller.mConfig.mAudioInputSampleRate);
        }
        if (mAudioConroller.mConfig.mAudioInputStereo != null) {
            builder.setUseStereoInput(mAudioConroller.mConfig.mAudioInputStereo);
        }
        if (mAudioConroller.mConfig.mAudioInputAudioFormat != null) {
            builder.setAudioFormat(mAudioConroller.mConfig.mAudioInputAudioFormat);
        }
        // May pass null, for example for RECORD_EXCLUSIVE.
        builder.setAudioRecordFactory(mAudioConroller.mAudioFactory);
        // From here until release, setParameters is refused and writePcm may forward data.
        mAudioConroller.setInited();
    }

    public void addPeerConnectTrack(PeerConnection peerConnection, MediaConstraints mediaConstraints, PeerConnectionFactory peerConnectionFactory) {

        // A random int suffix gives each call a new stream label, while the track id stays the
        // fixed AUDIO_TRACK_ID.
        List<String> mediaStreamLabels =
                Collections.singletonList("ARDAMS_AUDIO" + new Random().nextInt());
        AudioTrack audioTrack =
                peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID,
                        peerConnectionFactory.createAudioSource(mediaConstraints));

        audioTrack.setEnabled(true);
        peerConnection.addTrack(audioTrack, mediaStreamLabels);
    }

    public void setAdm(JavaAudioDeviceModule adm) {
        // The current mute state is applied to the module at once.
        mAudioConroller.setAdm(adm);
    }

    /**
     * PCM into the record of the RECORD_EXTERNAL source; -1 when there is none, or it is not recording.
     */
    public int writePcm(byte[] data) {
        return mAudioConroller.writePcm(data, 0, data.length);
    }

    public void startRecord() {
        Logging.i(TAG, "Microphone mute = false");
        // With no module attached yet, the unmute is only stored and takes effect at setAdm.
        mAudioConroller.mute(false);
    }

    public void stopRecord() {
        mAudioConroller.mute(true);
        Logging.i(TAG, "Microphone mute = true");
    }

    public void release() {
        // reset clears init, the module and the pending-mute flag, but keeps mMuted and the built
        // factory.
        mAudioConroller.reset();
    }

}
