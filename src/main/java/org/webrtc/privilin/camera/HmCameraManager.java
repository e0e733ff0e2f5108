/*
 * Builds one local video capturer (a video file, or a Camera2 or Camera1 camera), connects it to a
 * WebRTC video source and track, adds that track to a peer connection and applies stored min/max
 * bitrates to the video sender. Start and stop requests run in order on a single-thread executor,
 * and a shared pending-command counter lets only the newest of a queued burst run. Each start
 * waits on a lock, for up to 5000 ms per wait, until the camera-switch callback reports done or
 * failed. Expected call order is setContext, setPeerConnectFactory, setLocalRenderer then
 * setLocalVideoSink (or setEglBase), setVideo, addPeerConnectTrack, then startVideoSource; release
 * tears down the capturer, track, source, helper and renderers.
 */
package org.webrtc.privilin.camera;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.privilin.HmRtcAdapterImpl;
import org.webrtc.privilin.HmRtcGlobalConfig;

/**
 * Holds all capture, track and bitrate state in one lazily created instance that every caller
 * reaches through getInstance.
 */
public class HmCameraManager {
    /**
     * Intent extra keys read from mActivityIntent by createVideoCapturer, useCamera2 and
     * captureToTexture to pick the capture source.
     */
    public static final String EXTRA_VIDEO_FILE_AS_CAMERA = "org.appspot.apprtc.VIDEO_FILE_AS_CAMERA";
    public static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.appspot.apprtc.CAPTURETOTEXTURE";
    public static final String EXTRA_HWCODEC_ENABLED = "org.appspot.apprtc.HWGCODEC";
    public static final String EXTRA_CAMERA2 = "org.appspot.apprtc.CAMERA2";
    /**
     * Picks the facing that createCameraCapturer looks for; startVideoSourceInternal overwrites it
     * with its useFront argument on every start.
     */
    public static boolean useFrontCamera;

    /**
     * Bitrates are kept in kbps and multiplied by this for RtpParameters, which take bps: 2500
     * kbps becomes 2500000 bps.
     */
    private static final int BPS_IN_KBPS = 1000;
    /**
     * Select which bound setVideoBitrate and innerSetVideoBitrate update; setVideoBitrate ignores
     * any other value, while innerSetVideoBitrate treats any value other than MIN as max.
     */
    public static final int MIN_BITRATE_FLAG = 0;
    public static final int MAX_BITRATE_FLAG = 1;
    public static final String VIDEO_TRACK_TYPE = "video";
    /**
     * Track ids passed to the factory when the audio and video tracks are built.
     */
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";

    /**
     * Upper bound for each wait on mVideoCapturerStartingLock while a start is pending.
     */
    private static final long mVideoCapturerStartingLockWaitTimeoutMillis = 5000L;

    private static HmCameraManager mInstance;
    private final String TAG = HmCameraManager.class.getSimpleName();

    private final int DEFAULT_CAMERA_VIDEO_WIDTH = 1280;
    private final int DEFAULT_CAMERA_VIDEO_HEIGHT = 720;
    private final int DEFAULT_CAMERA_VIDEO_FRAME_RATE = 30;
    /**
     * Both defaults are 2500 kbps, so min and max are equal and the sender is pinned at one rate
     * until setVideoBitrate changes them.
     */
    private final int DEFAULT_MIN_BITRATE = 2500;
    private final int DEFAULT_MAX_BITRATE = 2500;
    private int minBitrate = DEFAULT_MIN_BITRATE;
    private int maxBitrate = DEFAULT_MAX_BITRATE;

    private boolean enableVideo = true;
    private boolean enableAudio = true;

    private Intent mActivityIntent;
    /**
     * Weak references, so this singleton does not keep the context or the peer connection from
     * being collected; get() may return null.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<PeerConnection> mPeerConnectionRef;
    private PeerConnectionFactory mFactory;
    /**
     * Found by findVideoSender; innerSetVideoBitrate does nothing while it is null.
     */
    private RtpSender mLocalVideoSender;
    /**
     * True until a start is confirmed by the switch callback; startVideoSource only starts when it
     * is true, and changeCameraCaptureFormat only acts when it is false.
     */
    private boolean mVideoCapturerStopped = true;
    private CameraEventObserver mCameraObserver;
    private HmRtcAdapterImpl mHmRtcAdapter;

    private HmRtcAdapterImpl.ProxyVideoSink mLocalProxyVideoSink;
    private VideoSink localRender;

    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;

    private SurfaceTextureHelper mSurfaceTextureHelper;
    private VideoSource mVideoSource;

    private VideoCapturer mVideoCapturer;
    /**
     * Filled with the first front and back device names found; an empty string means none known,
     * and startVideoSourceInternal then issues no capture request.
     */
    private String frontCameraName = "";
    private String backCameraName = "";

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoFps;
    private AudioSource audioSource;
    /**
     * Current capture format, null until setCameraCaptureFormat, reset or startVideoSource fills
     * it.
     */
    private HmCameraSettings mCameraCaptureFormat;

    /**
     * Guards mPeerConnectionRef and the sender scans, since release and the camera callbacks can
     * run on other threads.
     */
    private final Object mPeerConnectionRefLock = new Object();
    /**
     * Runs start and stop commands one at a time; the counter is the number of commands queued but
     * not finished, read and changed only under mCameraOperationCmdLock.
     */
    private final ExecutorService mCameraOperationCmdExecutor = Executors.newSingleThreadExecutor();
    private int mCameraOperationCmdCnt;
    private final Object mCameraOperationCmdLock = new Object();

    private EglBase rootEglBase;

    /**
     * Starting is set before a capture request and cleared by the switch callback; failed is set
     * only by the error callback. Both are read after waiting on the starting lock.
     */
    private boolean mVideoCapturerStarting;
    private boolean mVideoCapturerStartFailed;
    private final Object mVideoCapturerStartingLock = new Object();

    private MediaConstraints mAudioConstraints;

    private SurfaceViewRenderer mLocalSurfaceRenderer;
    private TextureViewRenderer mLocalTextureRender;


    /**
     * Told when a capture request is issued (onOpen) and each time the capturer is disposed
     * (onClose).
     */
    public interface CameraEventObserver {
        void onOpen();

        void onClose();
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static HmCameraManager getInstance() {
        if (mInstance == null) {
            mInstance = new HmCameraManager();
        }
        return mInstance;
    }

    private HmCameraManager() {
    }

    public void setContext(Context mContext) {
        this.mContextRef = new WeakReference<>(mContext);
    }

    public void setAdapter(HmRtcAdapterImpl adapter) {
        mHmRtcAdapter = adapter;
    }

    public void setEventObserver(CameraEventObserver observer) {
        mCameraObserver = observer;
    }

    /**
     * Acts only on renderers already registered by setLocalRenderer. With none registered, nothing
     * happens and rootEglBase is left as it was. If both kinds are registered, each is
     * initialised, but the proxy ends up targeting the texture renderer because it is handled
     * last.
     */
    public void setLocalVideoSink(EglBase rootEgl, HmRtcAdapterImpl.ProxyVideoSink target) {
        Logging.d(TAG, "setLocalVideoSink");
        if (mLocalSurfaceRenderer != null) {
            this.rootEglBase = rootEgl;
            mLocalSurfaceRenderer.init(rootEgl.getEglBaseContext(), null);
            mLocalSurfaceRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            mLocalProxyVideoSink = target;
            mLocalProxyVideoSink.setTarget(mLocalSurfaceRenderer, null, null);
        }

        if (mLocalTextureRender != null) {
            this.rootEglBase = rootEgl;
            mLocalTextureRender.init(rootEgl.getEglBaseContext(), null);
            mLocalTextureRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            mLocalProxyVideoSink = target;
            mLocalProxyVideoSink.setTarget(mLocalTextureRender, null, null);
        }
    }

    /**
     * Sinks of any other type are ignored, and registering one kind does not clear the other.
     */
    public void setLocalRenderer(VideoSink localRenderer) {
        if (localRenderer instanceof SurfaceViewRenderer) {
            this.mLocalSurfaceRenderer = (SurfaceViewRenderer) localRenderer;
        } else if (localRenderer instanceof TextureViewRenderer) {
            this.mLocalTextureRender = (TextureViewRenderer) localRenderer;
        }
    }

    /**
     * Does nothing until setLocalVideoSink has stored a proxy.
     */
    public void setLocalProxyVideoSinkTarget(VideoSink regularSink) {
        if (mLocalProxyVideoSink != null) {
            mLocalProxyVideoSink.setTarget(regularSink, null, null);
        }
    }

    public HmRtcAdapterImpl.ProxyVideoSink getLocalProxyVideoSink() {
        return mLocalProxyVideoSink;
    }

    /**
     * Source priority: a file path extra, then Camera2 when supported and allowed, else Camera1.
     * The Camera2-without-texture case returns null after only a log line, while the other
     * failures also go to mHmRtcAdapter.reportError, so the adapter must be set first.
     */
    public VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;
        String videoFileAsCamera =
                mActivityIntent != null ? mActivityIntent.getStringExtra(EXTRA_VIDEO_FILE_AS_CAMERA) : null;
        if (videoFileAsCamera != null) {
            try {
                // FileVideoCapturer throws IOException when the file cannot be opened; that is
                // reported and null is returned.
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException e) {
                mHmRtcAdapter.reportError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (useCamera2()) {
            if (!captureToTexture()) {
                Logging.e(TAG, "Camera2 only supports capturing to texture. Either disable Camera2 or enable "
                        + "capturing to texture in the options.");
                return null;
            }
            Logging.d(TAG, "Creating capture using camera2 API.");
            // A null context is passed when setContext was never called.
            Context context = mContextRef == null ? null : mContextRef.get();
            videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
        } else {
            Logging.d(TAG, "Creating capture using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }

        if (videoCapturer == null) {
            mHmRtcAdapter.reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * Without an intent, only device support decides; with one, the Camera2 extra defaults to
     * true. Both paths call mContextRef.get(), so setContext must come first.
     */
    private boolean useCamera2() {
        if (mActivityIntent != null) {
            return Camera2Enumerator.isSupported(mContextRef.get()) &&
                    mActivityIntent.getBooleanExtra(EXTRA_CAMERA2, true);
        } else {
            return Camera2Enumerator.isSupported(mContextRef.get());
        }


    }

    /**
     * Defaults differ by case: no intent gives true, an intent without the extra gives false. For
     * example, with an intent that carries neither extra on a Camera2 device, useCamera2 is true,
     * this is false, and createVideoCapturer returns null.
     */
    private boolean captureToTexture() {
        return mActivityIntent != null ? mActivityIntent.getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED, false)
                : true;
    }

    /**
     * The first pass records the first front and back names, only while they are still empty, so
     * names from an earlier call are kept. The second pass creates a capturer for the first device
     * whose facing matches useFrontCamera and never falls back to the other facing; it returns
     * null if none match or every create returns null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        Logging.d(TAG, "Looking though all cameras.");

        for (String deviceName : deviceNames) {
            Logging.d(TAG, "camera deviceName: " + deviceName + ", isFrontFacing: "
                    + enumerator.isFrontFacing(deviceName) + ", isBackFacing: " + enumerator.isBackFacing(deviceName));
            if (enumerator.isFrontFacing(deviceName) && "".equals(frontCameraName)) {
                frontCameraName = deviceName;
            }
            if (enumerator.isBackFacing(deviceName) && "".equals(backCameraName)) {
                backCameraName = deviceName;
            }
        }

        if (useFrontCamera) {
            Logging.d(TAG, "Looking for front facing cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    Logging.d(TAG, "Creating front facing camera capture.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        } else {
            Logging.d(TAG, "Looking for back  other cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isBackFacing(deviceName)) {
                    Logging.d(TAG, "Creating back camera capture.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }

        return null;
    }

    /**
     * createVideoCapturer reads this intent's extras; a null intent selects the defaults in
     * useCamera2 and captureToTexture.
     */
    public void setActivityIntent(Intent intent) {
        this.mActivityIntent = intent;
    }


    /**
     * Stores the capturer that addPeerConnectTrack and the start and stop methods use, and the
     * sink that createVideoTrack attaches to the new track.
     */
    public void setVideo(VideoCapturer videoCapturer, VideoSink videoSink) {
        mVideoCapturer = videoCapturer;
        this.localRender = videoSink;
    }

    /**
     * Does nothing without a capturer from setVideo. Only the video track is added to the peer
     * connection, under stream label ARDAMS_VIDEO, and its sender is then located, which may also
     * apply the stored bitrates.
     */
    public void addPeerConnectTrack(PeerConnection peerConnection) {
        if (mVideoCapturer != null) {
            final List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
            final List<String> videoMediaStreamLabels = Collections.singletonList("ARDAMS_VIDEO");
            final List<String> audioMediaStreamLabels =
                    Collections.singletonList("ARDAMS_AUDIO" + new Random().nextInt());
            // createVideoTrack throws IllegalStateException when no EGL base has been set.
            VideoTrack videoTrack = createVideoTrack(mVideoCapturer);
            if (null != videoTrack) {
                peerConnection.addTrack(
                        videoTrack, videoMediaStreamLabels);
                findVideoSender(peerConnection);
            } else {
                Logging.d(TAG, "Failed to createVideoTrack.");
            }
        }
    }

    /**
     * Builds an audio source from mAudioConstraints and a track with AUDIO_TRACK_ID, enabled per
     * enableAudio, and keeps both in fields.
     */
    private AudioTrack createAudioTrack() {
        audioSource = mFactory.createAudioSource(mAudioConstraints);
        localAudioTrack = mFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        localAudioTrack.setEnabled(enableAudio);
        return localAudioTrack;
    }

    /**
     * Frames flow capturer to source to track to the local sink: the helper owns a capture thread
     * sharing the root EGL context, and the capturer is initialised with that helper and the
     * source's observer. The size and rate chosen below are only logged; the capture format
     * actually used is passed later by startVideoSourceInternal.
     */
    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        if (rootEglBase == null) {
            throw new IllegalStateException("rootEglBase is null, create video track failed.");
        }

        mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
        if (null == mSurfaceTextureHelper) {
            Logging.d(TAG, "Failed to create SurfaceViewRenderer.");
            return null;
        }

        mVideoSource = mFactory.createVideoSource(capturer.isScreencast());
        // Needs a live context: a cleared or never-set reference fails here.
        capturer.initialize(mSurfaceTextureHelper, mContextRef.get().getApplicationContext(),
                mVideoSource.getCapturerObserver());

        int videoWith = DEFAULT_CAMERA_VIDEO_WIDTH;
        int videoHeight = DEFAULT_CAMERA_VIDEO_HEIGHT;
        int videoFrameRate = DEFAULT_CAMERA_VIDEO_FRAME_RATE;
        if (null != mCameraCaptureFormat) {
            videoWith = mCameraCaptureFormat.getWidth();
            videoHeight = mCameraCaptureFormat.getHeight();
            videoFrameRate = mCameraCaptureFormat.getFrameRate();
        }

        Logging.d(TAG, "createCameraVideoTrack " + videoWith + "x" + videoHeight + ":"
                + videoFrameRate + "fps.");

        localVideoTrack = mFactory.createVideoTrack(VIDEO_TRACK_ID, mVideoSource);
        localVideoTrack.setEnabled(enableVideo);

        if (null != this.localRender) {
            localVideoTrack.addSink(this.localRender);
        }

        // Capture has not begun yet, so the flag stays true and startVideoSource() is allowed to
        // start it.
        mVideoCapturerStopped = true;

        return localVideoTrack;
    }

    /**
     * If several video senders exist, the last one scanned wins. A weak reference to the
     * connection is kept for key-frame requests, and when the global upload flag is on the stored
     * bitrates are applied right away.
     */
    private void findVideoSender(PeerConnection peerConnection) {
        synchronized (mPeerConnectionRefLock) {
            for (final RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() != null) {
                    if (sender.track().kind().equals(VIDEO_TRACK_TYPE)) {
                        Logging.d(TAG, "Found video sender.");
                        mLocalVideoSender = sender;
                        mPeerConnectionRef = new WeakReference<>(peerConnection);

                        if (HmRtcGlobalConfig.rtc_upload_video_on) {
                            // getInstance returns this same object, so this applies the bitrates
                            // to the sender just stored.
                            HmCameraManager.getInstance().doSetVideoBitrate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs from onCameraSwitchDone and asks each video sender's encoder for a key frame. It logs
     * and does nothing once release has cleared the reference or the connection has been
     * collected.
     */
    private void requestLocalEncoderSendKeyFrame() {
        synchronized (mPeerConnectionRefLock) {
            Logging.d(TAG, "try request local encoder send a key frame.");

            final PeerConnection strongRefPC = mPeerConnectionRef == null ? null : mPeerConnectionRef.get();
            if (strongRefPC != null) {
                for (final RtpSender sender : strongRefPC.getSenders()) {
                    if (sender.track() != null) {
                        if (sender.track().kind().equals(VIDEO_TRACK_TYPE)) {
                            sender.requestEncoderSendKeyFrame();
                            Logging.d(TAG, "requested local encoder sending a key frame on sender with id: "
                                    + sender.id());
                        }
                    }
                }
            } else {
                Logging.d(TAG, "Not requestLocalEncoderSendKeyFrame as PeerConnection is null.");
            }
        }
    }

    /**
     * Used by createAudioTrack when it builds the audio source.
     */
    public void setAudioConstraints(MediaConstraints mAudioConstraints) {
        this.mAudioConstraints = mAudioConstraints;
    }

    /**
     * Must be set, here or through setLocalVideoSink, before createVideoTrack runs.
     */
    public void setEglBase(EglBase eglBase) {
        this.rootEglBase = eglBase;
    }


    public void setPeerConnectFactory(PeerConnectionFactory peerConnectFactory) {
        this.mFactory = peerConnectFactory;
    }

    /**
     * Reconfigures only a running capturer when the format differs. cameraSettings must not be
     * null, since equals is called on it. The stored mCameraCaptureFormat is not updated, so a
     * later startVideoSource() goes back to the old stored format.
     */
    public void changeCameraCaptureFormat(HmCameraSettings cameraSettings) {
        Logging.d(TAG, "cameraSettings:" + cameraSettings);
        if (mVideoCapturer != null && !cameraSettings.equals(mCameraCaptureFormat) && !mVideoCapturerStopped) {
            int width = cameraSettings.getWidth();
            int height = cameraSettings.getHeight();
            int framerate = cameraSettings.getFrameRate();
            mVideoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * Starts only when a capturer exists and is stopped, filling in the default 1280x720 at 30 fps
     * if no format is stored yet.
     */
    public void startVideoSource() {
        if (mVideoCapturer != null && mVideoCapturerStopped) {
            Log.d(TAG, "start video source.");
            if (null == mCameraCaptureFormat) {
                mCameraCaptureFormat = new HmCameraSettings(DEFAULT_CAMERA_VIDEO_WIDTH,
                        DEFAULT_CAMERA_VIDEO_HEIGHT, DEFAULT_CAMERA_VIDEO_FRAME_RATE);
            }
            startVideoSource(mCameraCaptureFormat.getWidth(), mCameraCaptureFormat.getHeight(),
                    mCameraCaptureFormat.getFrameRate(), useFrontCamera);
        }
    }

    /**
     * Counts the command before queueing it, so a task already waiting sees that a newer one is
     * behind it. For example, with the executor busy, start, stop and start give a count of 3. The
     * first task sees 3 and is skipped, the second sees 2 and is skipped, and only the third runs.
     */
    public void startVideoSource(final int videoWidth, final int videoHeight, final int videoFrameRate, boolean useFront) {
        synchronized (mCameraOperationCmdLock) {
            mCameraOperationCmdCnt++;

            // A queued command is skipped when newer commands are pending behind it.
            mCameraOperationCmdExecutor.execute(() -> {
                boolean cancel;
                synchronized (mCameraOperationCmdLock) {
                    cancel = mCameraOperationCmdCnt > 1;
                }

                if (!cancel) {
                    startVideoSourceInternal(videoWidth, videoHeight, videoFrameRate, useFront);
                } else {
                    Log.d(TAG, "startVideoSource is ignored.");
                }

                // Decremented after the command finishes or is skipped, so the next task sees only
                // the commands still queued behind it.
                synchronized (mCameraOperationCmdLock) {
                    mCameraOperationCmdCnt--;
                }
            });
        }
    }

    /**
     * Shares the counter with startVideoSource, so a stop queued behind a start cancels that
     * start, and a start cancels a stop in the same way.
     */
    public void stopVideoSource() {
        synchronized (mCameraOperationCmdLock) {
            mCameraOperationCmdCnt++;

            mCameraOperationCmdExecutor.execute(() -> {
                boolean cancel;
                synchronized (mCameraOperationCmdLock) {
                    cancel = mCameraOperationCmdCnt > 1;
                }

                if (!cancel) {
                    stopVideoSourceInternal();
                } else {
                    Log.d(TAG, "stopVideoSource is ignored.");
                }

                synchronized (mCameraOperationCmdLock) {
                    mCameraOperationCmdCnt--;
                }
            });
        }
    }

    /**
     * Runs on the executor thread, so at most one start or stop is active at a time. It issues the
     * capture request, then blocks until the switch callback, release or the timeout ends the
     * wait.
     */
    private void startVideoSourceInternal(final int videoWidth, final int videoHeight, final int videoFrameRate, boolean useFront) {
        Log.d(TAG, "Start starting video source. mVideoCapturerStopped = " + mVideoCapturerStopped);
        if (mVideoCapturer != null) {
            // Set before the request so the wait below has a pending start to wait on. When no
            // camera name is known, no request is made and the flag stays set, so the wait runs
            // its full 5000 ms and ends in the failure branch.
            mVideoCapturerStarting = true;
            mVideoCapturerStartFailed = false;

            // A running capturer is fully disposed before it is started again with the new format
            // or camera.
            if (!mVideoCapturerStopped) {
                Log.d(TAG, "Stop video source first.");
                stopVideoSourceInternal();
            }

            useFrontCamera = useFront;

            Log.d(TAG, "start video source.");
            // Front is used only when requested and a front name is known; otherwise the back name
            // is used, even when it is empty.
            String currentCameraName = (useFrontCamera && !"".equals(frontCameraName)) ?
                    frontCameraName : backCameraName;
            if (!"".equals(currentCameraName)) {
                // Stores the requested format as current, so a later startVideoSource() reuses it.
                setCameraCaptureFormat(new HmCameraSettings(videoWidth, videoHeight, videoFrameRate));
                int w = mCameraCaptureFormat.getWidth();
                int h = mCameraCaptureFormat.getHeight();
                int f = mCameraCaptureFormat.getFrameRate();

                // Done asks for a key frame and clears the starting flag; error also sets the
                // failed flag. Both wake the waiting thread.
                CameraVideoCapturer.CameraSwitchHandler handler = new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean isFrontCamera) {
                        Logging.d(TAG, "onCameraSwitchDone: isFrontCamera = " + isFrontCamera);
                        requestLocalEncoderSendKeyFrame();

                        synchronized (mVideoCapturerStartingLock) {
                            mVideoCapturerStarting = false;
                            mVideoCapturerStartingLock.notifyAll();
                        }
                    }

                    @Override
                    public void onCameraSwitchError(String errorDescription) {
                        Logging.d(TAG, "onCameraSwitchError: errorDescription = " + errorDescription);

                        synchronized (mVideoCapturerStartingLock) {
                            mVideoCapturerStartFailed = true;
                            mVideoCapturerStarting = false;
                            mVideoCapturerStartingLock.notifyAll();
                        }
                    }
                };

                ((CameraVideoCapturer)mVideoCapturer).startCaptureWithSpecifiedCamera(handler, w, h, f, currentCameraName);

                // onOpen fires as soon as the request is issued, before the switch callback
                // confirms success.
                if (null != mCameraObserver) {
                    mCameraObserver.onOpen();
                }
            }
        }

        synchronized (mVideoCapturerStartingLock) {
            // Every branch leaves mVideoCapturerStarting false, so this loop waits at most once: a
            // callback after 200 ms ends in success, and no callback within 5000 ms ends in
            // failure and a stop.
            while (mVideoCapturerStarting) {
                try {
                    mVideoCapturerStartingLock.wait(mVideoCapturerStartingLockWaitTimeoutMillis);
                    // wait() can return early on a notify from release(). The flags decide
                    // success. If the start flag is still set or the switch failed, this is treated
                    // as a failure even when the wake came early.
                    if (!mVideoCapturerStarting && !mVideoCapturerStartFailed) {
                        Logging.d(TAG, "Start video source completed successfully.");
                        mVideoCapturerStopped = false;
                    } else {
                        Logging.d(TAG, "Start video source completed failedly as waiting "+ mVideoCapturerStartingLockWaitTimeoutMillis + " ms timeout.");
                        mVideoCapturerStarting = false;
                        stopVideoSourceInternal();
                    }
                } catch (InterruptedException e) {
                    Logging.w(TAG, "Start capture interrupted while waiting for the last session to open.");
                    // Restores the interrupt status that wait() cleared, so code later on the
                    // executor thread can still see it.
                    Thread.currentThread().interrupt();

                    mVideoCapturerStarting = false;
                    stopVideoSourceInternal();
                }
            }
        }

        Log.d(TAG, "Finished starting video source. mVideoCapturerStopped = " + mVideoCapturerStopped);
    }


    /**
     * Disposes the capturer but keeps the reference, so this runs again on every call: each call
     * disposes once more and fires onClose, even when already stopped.
     */
    private void stopVideoSourceInternal() {
        Log.d(TAG, "Start stopping video source. mVideoCapturerStopped = " + mVideoCapturerStopped);
        if (mVideoCapturer != null) {
            Log.d(TAG, "Stop video source.");
            mVideoCapturer.dispose();
            if (null != mCameraObserver) {
                mCameraObserver.onClose();
            }
            mVideoCapturerStopped = true;
        }

        Log.d(TAG, "end Stop video source. mVideoCapturerStopped = " + mVideoCapturerStopped);
    }

    /**
     * Only stores the value; doSetVideoBitrate or findVideoSender pushes it to the sender. A null
     * bitrate throws NullPointerException when unboxed.
     */
    public void setVideoBitrate(Integer bitrate, int bitrateType) {
        if (bitrateType == MIN_BITRATE_FLAG) {
            minBitrate = bitrate;
        } else if (bitrateType == MAX_BITRATE_FLAG) {
            maxBitrate = bitrate;
        }
    }

    /**
     * The parameters map in order to the front and back orientation of Camera1, then of Camera2. A
     * rotation other than 0, 90, 180 or 270 leaves that orientation as it was (45 changes
     * nothing), while all four mirror flags are always overwritten.
     */
    public void setCameraExternalControlDefaultValue(int camera1ForcedlyRotate, int camera2ForcedlyRotate,
                                                     boolean isCamera1MirrorH, boolean isCamera2MirrorH,
                                                     int camera3ForcedlyRotate, int camera4ForcedlyRotate,
                                                     boolean isCamera3MirrorH, boolean isCamera4MirrorH) {
        if (camera1ForcedlyRotate == 0 || camera1ForcedlyRotate == 90 ||
                camera1ForcedlyRotate == 180 || camera1ForcedlyRotate == 270) {
            CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationFrontCamera1 =
                    camera1ForcedlyRotate;
        }

        if (camera2ForcedlyRotate == 0 || camera2ForcedlyRotate == 90 ||
                camera2ForcedlyRotate == 180 || camera2ForcedlyRotate == 270) {
            CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationBackCamera1 =
                    camera2ForcedlyRotate;
        }

        CameraVideoCapturer.CameraExternalControl.isFrontMirrorCamera1 = isCamera1MirrorH;
        CameraVideoCapturer.CameraExternalControl.isBackMirrorCamera1 = isCamera2MirrorH;

        if (camera3ForcedlyRotate == 0 || camera3ForcedlyRotate == 90 ||
                camera3ForcedlyRotate == 180 || camera3ForcedlyRotate == 270) {
            CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationFrontCamera2 =
                    camera3ForcedlyRotate;
        }

        if (camera4ForcedlyRotate == 0 || camera4ForcedlyRotate == 90 ||
                camera4ForcedlyRotate == 180 || camera4ForcedlyRotate == 270) {
            CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationBackCamera2 =
                    camera4ForcedlyRotate;
        }

        CameraVideoCapturer.CameraExternalControl.isFrontMirrorCamera2 = isCamera3MirrorH;
        CameraVideoCapturer.CameraExternalControl.isBackMirrorCamera2 = isCamera4MirrorH;


        Log.d(TAG, "set CameraExternalControl: externalForcedlyFrameOrientationFrontCamera1: " +
                CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationFrontCamera1 + "externalForcedlyFrameOrientationBackCamera1: " +
                CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationBackCamera1 +
                ", CameraExternalControl.isFrontMirrorCamera1: " +
                CameraVideoCapturer.CameraExternalControl.isFrontMirrorCamera1 +
                ", CameraExternalControl.isBackMirrorCamera1: " +
                CameraVideoCapturer.CameraExternalControl.isBackMirrorCamera1 +
                "externalForcedlyFrameOrientationFrontCamera2: " +
                CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationFrontCamera2 +
                "externalForcedlyFrameOrientationBackCamera2: " +
                CameraVideoCapturer.CameraExternalControl.externalForcedlyFrameOrientationBackCamera2 +
                ", CameraExternalControl.isFrontMirrorCamera2: " +
                CameraVideoCapturer.CameraExternalControl.isFrontMirrorCamera2 +
                ", CameraExternalControl.isBackMirrorCamera2: " +
                CameraVideoCapturer.CameraExternalControl.isBackMirrorCamera2
        );
    }

    /**
     * Restores defaults only in this object; the sender keeps its current bitrates until
     * doSetVideoBitrate runs again.
     */
    public void reset() {
        this.minBitrate = DEFAULT_MIN_BITRATE;
        this.maxBitrate = DEFAULT_MAX_BITRATE;
        this.mCameraCaptureFormat = new HmCameraSettings(DEFAULT_CAMERA_VIDEO_WIDTH,
                DEFAULT_CAMERA_VIDEO_HEIGHT, DEFAULT_CAMERA_VIDEO_FRAME_RATE);
    }

    /**
     * Reads the sender's parameters, sets the chosen bound on every encoding, then writes them
     * back. For example, 800 kbps becomes 800000 bps. Any value above 2147483 kbps overflows int
     * when multiplied.
     */
    private void innerSetVideoBitrate(int bitrateType, int videoBitrate) {
        if (videoBitrate < 0) {
            Log.w(TAG, "Bitrate is not set.");
            return;
        }

        Log.d(TAG, "Requested video bitrate: " + videoBitrate);

        if (null == mLocalVideoSender) {
            Log.e(TAG, "Sender is not ready.");
            return;
        }

        RtpParameters parameters = mLocalVideoSender.getParameters();
        // With no encodings there is nothing to set, so nothing is written back.
        if (parameters.encodings.size() == 0) {
            Log.e(TAG, "RtpParameters are not ready.");
            return;
        }

        for (RtpParameters.Encoding encoding : parameters.encodings) {
            if (bitrateType == MIN_BITRATE_FLAG) {
                encoding.minBitrateBps = videoBitrate == -1 ? null : videoBitrate * BPS_IN_KBPS;
            } else {
                encoding.maxBitrateBps = videoBitrate == -1 ? null : videoBitrate * BPS_IN_KBPS;
            }
        }
        // Set on every call; it asks the sender not to trade resolution or frame rate when under
        // load.
        parameters.degradationPreference = RtpParameters.DegradationPreference.DISABLED;
        if (!mLocalVideoSender.setParameters(parameters)) {
            Log.e(TAG, "RtpSender.setParameters failed.");
        }

    }


    /**
     * Two separate setParameters round trips, min first and then max; a failure in one does not
     * stop the other.
     */
    public void doSetVideoBitrate() {
        innerSetVideoBitrate(MIN_BITRATE_FLAG, minBitrate);
        innerSetVideoBitrate(MAX_BITRATE_FLAG, maxBitrate);
    }

    /**
     * Null falls back to 1280x720 at 30 fps, so the format is never null after this call.
     */
    public void setCameraCaptureFormat(HmCameraSettings cameraSettings) {
        Logging.d(TAG, "cameraSettings:" + cameraSettings);
        if (cameraSettings == null) {
            this.mCameraCaptureFormat = new HmCameraSettings(DEFAULT_CAMERA_VIDEO_WIDTH,
                    DEFAULT_CAMERA_VIDEO_HEIGHT, DEFAULT_CAMERA_VIDEO_FRAME_RATE);
        } else {
            this.mCameraCaptureFormat = cameraSettings;
        }
        Logging.d(TAG, "mCameraCaptureFormat" + mCameraCaptureFormat);

    }


    /**
     * Returns a copy, so callers cannot change the stored format. It throws NullPointerException
     * if no format has been stored yet.
     */
    public HmCameraSettings getHmCameraSettings() {
        return new HmCameraSettings(mCameraCaptureFormat.getWidth(), mCameraCaptureFormat.getHeight(),
                mCameraCaptureFormat.getFrameRate());
    }


    public int getMinBitrate() {
        return minBitrate;
    }


    public int getMaxBitrate() {
        return maxBitrate;
    }

    /**
     * Runs on the caller's thread while a start may be waiting on the executor. Clearing the
     * connection reference first stops key-frame requests, and the notify wakes that waiter, which
     * sees the start still pending and takes the failure branch. The track is disposed before its
     * source, and the source before the helper that feeds it.
     */
    public void release() {
        Logging.d(TAG, "release");

        synchronized (mPeerConnectionRefLock) {
            mPeerConnectionRef = null;
        }

        synchronized (mVideoCapturerStartingLock) {
            if (mVideoCapturerStarting) {
                mVideoCapturerStartingLock.notifyAll();
            }
        }

        stopVideoSourceInternal();

        if (localVideoTrack != null) {
            localVideoTrack.dispose();
            localVideoTrack = null;
        }

        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }

        if (mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }

        if (mLocalSurfaceRenderer != null) {
            mLocalSurfaceRenderer.release();
            mLocalSurfaceRenderer = null;
        }

        if (mLocalTextureRender != null) {
            mLocalTextureRender.release();
            mLocalTextureRender = null;
        }
    }
}
