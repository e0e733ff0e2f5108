/*
 * Decodes video by delegating to one of two decoders: a direct-surface decoder that outputs to the
 * render view's surface, or an AndroidVideoDecoder backed by a surface texture. initDecode picks
 * the direct-surface decoder when the render view already has a surface and falls back to the
 * other one when there is no surface or init fails. While the surface-texture decoder is active,
 * decode waits for the surface to appear and requests a key frame. On the next key frame it
 * releases that decoder and the render view's EGL side, then initializes the direct-surface
 * decoder at the last decoded size.
 */
package org.webrtc;

import android.os.SystemClock;

public class CompositeVideoDecoder implements VideoDecoder {

    private static String TAG = "CompositeVideoDecoder";
    private AndroidVideoDecoder surfaceTextureVideoDecoder;
    private DirectSurfaceVideoDecoder directSurfaceVideoDecoder;
    private boolean isSurfaceTextureVideoDecoder;
    /**
     * One-shot flag set in decode; the next decode call clears it and returns REQUEST_KEYFRAME
     * instead of the delegate's status.
     */
    private boolean keyFrameRequired;
    private Callback mDecodeCallback;
    private DirectSurfaceHelper mRenderView;
    /**
     * True from a key-frame request caused by the surface arriving until a key frame arrives or
     * the single 1000 ms retry fires.
     */
    private boolean mPendingInitDSDecoder;
    /**
     * elapsedRealtime of the last key-frame request; used to space the retry by more than 1000 ms.
     */
    private long mLastKeyFrameRequiredTimeMs;
    /**
     * Starts true and is cleared after the first request on surface arrival; nothing shown sets it
     * back, initDecode included.
     */
    private boolean needToRequireKeyFrame = true;


    /**
     * Receives decode, size queries and release; null until initDecode picks a decoder, which
     * makes the size getters return 0.
     */
    private VideoDecoder activeVideoDecoder;

    /**
     * renderView is cast to DirectSurfaceHelper, so a non-null object of another type throws
     * ClassCastException here; null is accepted and makes initDecode return FALLBACK_SOFTWARE.
     */
    CompositeVideoDecoder(AndroidVideoDecoder surfaceTextureVideoDecoder,DirectSurfaceVideoDecoder directSurfaceVideoDecoder,Object renderView){
        Logging.d(TAG,"CompositeVideoDecoder Constructor");
        this.surfaceTextureVideoDecoder = surfaceTextureVideoDecoder;
        this.directSurfaceVideoDecoder = directSurfaceVideoDecoder;
        this.mRenderView = (DirectSurfaceHelper) renderView;
    }

    @Override
    public VideoCodecStatus initDecode(Settings settings, Callback mDecodeCallback) {
        // Clear any pending retry left from an earlier session before choosing a decoder.
        mPendingInitDSDecoder = false;
        mLastKeyFrameRequiredTimeMs = 0;
        if(directSurfaceVideoDecoder == null || surfaceTextureVideoDecoder == null || mRenderView == null){
            Logging.d(TAG,"initDecode error, fallback software,directSurfaceVideoDecoder:"+(directSurfaceVideoDecoder == null)
                    +",surfaceTextureVideoDecoder:"+(surfaceTextureVideoDecoder == null) +",mRenderView:"+(mRenderView == null));
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        this.mDecodeCallback = mDecodeCallback;
        // No surface yet: start with the surface-texture decoder; decode performs the switch once
        // the surface exists.
        if(this.mRenderView.getSurface() == null) {
            //HMTODO: SurfaceTextureVideoDecoder
            Logging.d(TAG,"surfaceTextureVideoDecoder.initDecode() because of surface==null");
            isSurfaceTextureVideoDecoder = true;
            activeVideoDecoder = surfaceTextureVideoDecoder;
            HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_EGL_CREATED,"init surfaceTexture becaused of surface==null");
            return activeVideoDecoder.initDecode(settings,mDecodeCallback);
        }
        //HMTODO:DirectSurfaceVideoDecoder
        Logging.d(TAG,"directSurfaceVideoDecoder.initDecode() because of surface!=null");
        isSurfaceTextureVideoDecoder = false;
        activeVideoDecoder = directSurfaceVideoDecoder;
        VideoCodecStatus videoCodecStatus = activeVideoDecoder.initDecode(settings,mDecodeCallback);
        // On failure the surface-texture decoder is initialized with the same settings, and its
        // status is what the caller gets.
        if(videoCodecStatus != VideoCodecStatus.OK){
            Logging.d(TAG,"surfaceTextureVideoDecoder.initDecode() because of directSurfaceVideoDecoder initial failed");
            activeVideoDecoder = surfaceTextureVideoDecoder;
            HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_EGL_CREATED,"init surfaceTexture becaused of directSurfaceVideoDecoder initial failed");
            videoCodecStatus = activeVideoDecoder.initDecode(settings,mDecodeCallback);
        }
        return videoCodecStatus;
    }

    @Override
    public VideoCodecStatus decode(EncodedImage encodedImage, DecodeInfo decodeInfo) {
        //HMTODO:try to init the ds decoder
        if(isSurfaceTextureVideoDecoder){
            if(this.mRenderView.getSurface() != null){
                // A delta frame cannot start the new decoder, so ask once for a key frame; this
                // frame is still decoded by the surface-texture decoder below.
                if((encodedImage.frameType != EncodedImage.FrameType.VideoFrameKey) && needToRequireKeyFrame){
                    Logging.e(TAG,"decode() - key frame required first");
                    needToRequireKeyFrame = false;
                    keyFrameRequired = true;
                    mPendingInitDSDecoder = true;
                    mLastKeyFrameRequiredTimeMs = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_REQUIRE_KEY,"require a key frame becaused of surface is arrived");
                }
                if(encodedImage.frameType == EncodedImage.FrameType.VideoFrameKey){
                    //HMTODO:create the directSurfaceVideoDecoder, release the surfaceTextureVideoDecoder
                    Logging.e(TAG,"decode() - received the first key frame");
                    mPendingInitDSDecoder = false;
                    long t = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_RECEIVED_KEY,"received a key frame,begin to release EGL decoder");
                    // If release fails, its status is returned without decoding this frame, and
                    // the flag still marks surface-texture mode, so a later key frame tries the
                    // switch again.
                    VideoCodecStatus videoCodecStatus = activeVideoDecoder.release();
                    if(videoCodecStatus != VideoCodecStatus.OK){
                        Logging.e(TAG,"decode() - SurfaceTextureVideoDecoder.release() failed:"+videoCodecStatus);
                        return videoCodecStatus;
                    }
                    t = SystemClock.elapsedRealtime() - t;
                    Logging.e(TAG,"decode() - SurfaceTextureVideoDecoder.release() successfully:"+(int)t);

                    t = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_RELEASE_EGL,"begin to release EGL context");
                    // Runs after the old decoder is released and before the direct-surface decoder
                    // is initialized.
                    mRenderView.releaseFromDirectSurface();
                    t = SystemClock.elapsedRealtime() - t;
                    Logging.e(TAG,"decode() - mRenderView.release() successfully:"+(int)t);

                    // The size is read while activeVideoDecoder is still the just-released
                    // surface-texture decoder, so the new decoder starts at the last decoded width
                    // and height.
                    Settings settings = new Settings(1,getDecodedWidth(),getDecodedHeight());
                    isSurfaceTextureVideoDecoder = false;
                    activeVideoDecoder = directSurfaceVideoDecoder;
                    t = SystemClock.elapsedRealtime();
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_INIT,"begin to init a direct surface decoder");
                    videoCodecStatus = activeVideoDecoder.initDecode(settings,mDecodeCallback);
                    if(videoCodecStatus != VideoCodecStatus.OK){
                        Logging.e(TAG,"decode() - directSurfaceVideoDecoder.initDecode() failed:"+videoCodecStatus);
                        activeVideoDecoder = surfaceTextureVideoDecoder;
                        HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_EGL_CREATED,"init surfaceTexture becaused of directSurfaceVideoDecoder initial failed");
                        videoCodecStatus = activeVideoDecoder.initDecode(settings,mDecodeCallback);
                        if(videoCodecStatus != VideoCodecStatus.OK){
                            return videoCodecStatus;
                        }
                    }
                    t = SystemClock.elapsedRealtime() - t;
                    HmAndroidCallbackDirectly.hmRecordCountlyEvent(RtcCountlyConstants.RTC_COMPOSITE_VIDEO_DECODER_INITIALIZED,"the direct surface decoder initialized successfully");
                    Logging.e(TAG,"decode() - directSurfaceVideoDecoder.initDecode() successfully:"+(int)t);
                }else if(mPendingInitDSDecoder){
                    long curTime = SystemClock.elapsedRealtime();
                    if(curTime - mLastKeyFrameRequiredTimeMs > 1000){
                        keyFrameRequired = true;
                        mLastKeyFrameRequiredTimeMs = curTime;
                        mPendingInitDSDecoder = false;
                        Logging.e(TAG,"DSDecoder request key frame!");
                    }
                }
            }
        }else {
            //HMTODO:DirectSurfaceVideoDecoder
            if(mRenderView.getSurface() == null){
                Logging.e(TAG,"decode() - directSurfaceVideoDecoder() NO_OUTPUT:");
                return VideoCodecStatus.NO_OUTPUT;
            }
        }
        // The frame is always decoded first; a pending key-frame request then replaces the
        // delegate's status.
        VideoCodecStatus videoCodecStatus = activeVideoDecoder.decode(encodedImage,decodeInfo);
        if(keyFrameRequired){
            keyFrameRequired = false;
            Logging.e(TAG,"decode() - return REQUEST_KEYFRAME");
            return VideoCodecStatus.REQUEST_KEYFRAME;
        }else{
            return videoCodecStatus;
        }
    }

    @Override
    public String getImplementationName() {
        // Prefers the direct-surface decoder's name whichever decoder is active.
        if(directSurfaceVideoDecoder != null){
            return directSurfaceVideoDecoder.getImplementationName();
        }else if(surfaceTextureVideoDecoder != null){
            return surfaceTextureVideoDecoder.getImplementationName();
        }else{
            return "CompositeVideoDecoder";
        }
    }

    @Override
    public int getDecodedWidth() {
        if(activeVideoDecoder != null){
            return activeVideoDecoder.getDecodedWidth();
        }
        return 0;
    }

    @Override
    public int getDecodedHeight() {
        if(activeVideoDecoder != null){
            return activeVideoDecoder.getDecodedHeight();
        }
        return 0;
    }

    @Override
    public VideoCodecStatus release() {
        // The delegate's release status is ignored and activeVideoDecoder stays set.
        if(activeVideoDecoder != null){
            activeVideoDecoder.release();
        }
        return VideoCodecStatus.OK;
    }
}
