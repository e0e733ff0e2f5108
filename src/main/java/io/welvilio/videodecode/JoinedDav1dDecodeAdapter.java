/*
 * Chooses a concrete adapter at each init and forwards every later call to it. AV1 streams with no
 * hardware AV1 decoder go to a dav1d adapter that is built lazily. Everything else goes to the
 * primary adapter given at construction. Until init has chosen, or if the choice is null, calls
 * return OK or an empty name and do nothing.
 */
package io.welvilio.videodecode;

import android.util.Log;

import io.welvilio.EncodedImage;
import io.welvilio.HardwareVideoDecoderFactory;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecMimeType;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderSettings;

public class JoinedDav1dDecodeAdapter implements DecodeAdapter {

    private static final String TAG = "JoinedDav1d";
    private DecodeAdapter primaryAdapter;
    private DecodeAdapter usingAdapter;
    private DecodeAdapter dav1dAdapter;

    public JoinedDav1dDecodeAdapter(DecodeAdapter primaryAdapter) {
        this.primaryAdapter = primaryAdapter;
    }

    @Override
    public VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo, VideoDecoder.Callback callback) {
        VRtcContext.logWrite(TAG, Log.DEBUG, "onVideoDecodeInit width=" + settings.width + ", height=" + settings.height + ", codecInfo=" + codecInfo.toString());
        // Software AV1 decoding is used only when no hardware AV1 decoder is available
        if (codecInfo.getName().equalsIgnoreCase(VideoCodecMimeType.AV1.name()) && !isHardwareAV1Support()) {
            this.usingAdapter = this.createDav1dAdapter();
        } else {
            // If primaryAdapter is null, usingAdapter is too, and the null checks below turn each
            // later call into a no-op.
            this.usingAdapter = this.primaryAdapter;
        }

        if (this.usingAdapter != null) {
            this.usingAdapter.onVideoDecodeInit(name, settings, codecInfo, callback);
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage) {
        if(this.usingAdapter != null) {
            return this.usingAdapter.onVideoDecodeFrame(name, inputImage);

        }
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus onVideoDecodeRelease(String name) {
        if(this.usingAdapter != null) {
            return this.usingAdapter.onVideoDecodeRelease(name);
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public void onPaused() {
        if(this.usingAdapter != null) {
            this.usingAdapter.onPaused();
        }
    }

    @Override
    public void onResumed() {
        if(this.usingAdapter != null) {
            this.usingAdapter.onResumed();
        }
    }

    @Override
    public String getCodecName() {
        if (this.usingAdapter != null) {
            return this.usingAdapter.getCodecName();
        }
        return "";
    }

    private boolean isHardwareAV1Support(){
        boolean support = false;
        // A fresh factory is built on each check and its supported list is scanned by name,
        // ignoring case; for example, a list of VP8 and av1 gives true.
        HardwareVideoDecoderFactory hardwareVideoDecoderFactory = new HardwareVideoDecoderFactory(null);
        VideoCodecInfo[] supportedCodecs = hardwareVideoDecoderFactory.getSupportedCodecs();
        if (supportedCodecs != null) {
            for (VideoCodecInfo info : supportedCodecs) {
                if (info.getName().equalsIgnoreCase("AV1")) {

                    support = true;
                }
            }
        }
        return support;

    }

    /**
     * Creates the dav1d adapter once and returns the same instance on later inits, so switching
     * back to AV1 reuses it.
     */
    public DecodeAdapter createDav1dAdapter() {
        if (this.dav1dAdapter == null) {
            this.dav1dAdapter = new Dav1dDecodeAdapter();
        }
        return this.dav1dAdapter;
    }

}
