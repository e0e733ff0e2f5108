/*
 * Captures camera frames, encodes them as H264 and sends each encoded frame as a stream packet
 * over the PlayerControl connection. The caller sets a context first, then calls startCapture with
 * RequestParams. That call builds the EGL, texture and encoder factory objects, then starts the
 * camera either directly or after a permission request answered through onPermissionResult. When
 * the camera opens, an encoder is chosen on a single background executor, and captured frames are
 * encoded on that same executor. Encoder setup, encoding and release therefore run in submission
 * order. stopCapturing and release undo the setup.
 */
package com.draletro.core.capture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.PacketCreator;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.player.PlayerControl;

import io.welvilio.CameraVideoCapturer;
import io.welvilio.CapturerObserver;
import io.welvilio.DefaultVideoEncoderFactory;
import io.welvilio.EglBase;
import io.welvilio.EncodedImage;
import io.welvilio.SurfaceTextureHelper;
import io.welvilio.VideoCapturer;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoEncoder;
import io.welvilio.VideoFrame;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraCapturerManager {

    private final static String TAG = "CameraCapturerManager";

    private final boolean mirrorX = false;
    private final boolean mirrorY = false;
    private static CameraCapturerManager instance;
    private DefaultVideoEncoderFactory videoEncoderFactory;
    private EglBase eglBase;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoCapturer videoCapturer;
    private VideoEncoder videoEncoder;
    private VideoDumpHandler dumpHandler;
    /**
     * Sequence number written into each stream packet. It is reset to 0 on each startCapturing and
     * incremented once per encoded frame. Being a short, it wraps from 32767 to -32768.
     */
    private short frameIndex;
    private RequestParams requestParams;
    private Context context;

    /**
     * One shared thread runs encoder setup, frame encoding and encoder release. It is static and
     * is not shut down anywhere in this class.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards creating, starting and stopping videoCapturer. The encoder field is only touched from
     * tasks on the executor.
     */
    private final Object lock = new Object();

    /**
     * Camera events are only logged, except onCameraOpening, which sets up the encoder.
     */
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler = new CameraVideoCapturer.CameraEventsHandler() {
        @Override
        public void onCameraError(String errorDescription) {
            CaptureLogger.debug(TAG, "onCameraError: " + errorDescription);
        }

        @Override
        public void onCameraDisconnected() {
            CaptureLogger.debug(TAG, "onCameraDisconnected");
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            CaptureLogger.debug(TAG, "onCameraFreezed errorDescription: " + errorDescription);
        }

        @Override
        public void onCameraOpening(String camerName) {
            CaptureLogger.debug(TAG, "onCameraOpening cameraName: " + camerName);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The encoder settings below read the requestParams stored by startCapture, so
                    // the camera has to open after startCapture has set them.
                    VideoCodecInfo[] supportedCodecs = videoEncoderFactory.getSupportedCodecs();
                    CaptureLogger.debug(TAG, "VideoCodecInfo： " + Arrays.toString(supportedCodecs));
                    // 编码策略
                    VideoEncoder.Settings settings = new VideoEncoder.Settings(0,
                            requestParams.width,
                            requestParams.height,
                            requestParams.bitrate,
                            requestParams.fps,
                            0,
                            false,
                            null);
                    // The H264 codecs on the list are tried in turn until one initializes; a
                    // codec that fails is released, and capturing stops only if none succeeds.
                    for (VideoCodecInfo videoCodecInfo : supportedCodecs) {
                        // Codecs whose name lacks "H264" are skipped. If none is listed, the loop
                        // does nothing and the null check after it decides the outcome.
                        if (!videoCodecInfo.name.contains("H264")) continue;
                        // video encoder
                        if (videoEncoder != null) {
                            // An encoder left over from an earlier attempt is released before a
                            // new one replaces it.
                            videoEncoder.release();
                        }
                        videoEncoder = videoEncoderFactory.createEncoder(videoCodecInfo);
                        VideoCodecStatus status = VideoCodecStatus.UNINITIALIZED;
                        if (videoEncoder != null) {
                            status = videoEncoder.initEncode(settings, new VideoEncoder.Callback() {
                                @Override
                                public void onEncodedFrame(EncodedImage encodedImage, VideoEncoder.CodecSpecificInfo codecSpecificInfo) {
                                    // retain and release bracket the copy out of the encoded
                                    // buffer and the send, so the buffer stays valid while it is
                                    // read.
                                    encodedImage.retain();
                                    // Key frames are flagged 1 and every other frame type 0.
                                    byte keyFrame = (byte) (encodedImage.frameType == EncodedImage.FrameType.VideoFrameKey ? 1 : 0);
                                    ByteBuffer encodeBuffer = encodedImage.buffer;
                                    byte[] videoBuff = new byte[encodeBuffer.remaining()];
                                    encodeBuffer.get(videoBuff);
                                    // The packet fields are: capture time in ms, the key flag,
                                    // frameIndex (used and then incremented), the encoded width
                                    // and height cast to short, a 0 byte, the rotation as a short,
                                    // a 0 short, and the copied bytes.
                                    byte[] frame = PacketCreator.createStreamData(System.currentTimeMillis(), keyFrame, frameIndex++, (short) encodedImage.encodedWidth, (short) encodedImage.encodedHeight, (byte) 0, (short) encodedImage.rotation, (short) 0, videoBuff);
                                    PlayerControl.getInstance().getConnection().sendControlPacket(frame);
                                    encodedImage.release();
                                }
                            });
                        }
                        // OK ends the search and keeps that encoder. Any other status logs,
                        // releases and clears the encoder, so the next H264 codec is tried.
                        if (status == VideoCodecStatus.OK) break;
                        CaptureLogger.error(TAG, "VideoEncoder init fail, status=" + status + ", ");
                        if (videoEncoder != null) {
                            videoEncoder.release();
                            videoEncoder = null;
                        }
                    }
                    // Null here means no H264 codec initialized, so capture is stopped instead of
                    // running without an encoder.
                    if (videoEncoder == null) {
                        stopCapturing();
                    }
                }
            });
        }

        @Override
        public void onFirstFrameAvailable() {
            CaptureLogger.debug(TAG, "onFirstFrameAvailable");
        }

        @Override
        public void onCameraClosed() {
            CaptureLogger.debug(TAG, "onCameraClosed");
        }
    };

    private CameraCapturerManager() {
    }

    /**
     * Double-checked locking on the class creates the single instance on first use.
     */
    public static CameraCapturerManager getInstance() {
        if (instance == null) {
            synchronized (CameraCapturerManager.class) {
                if (instance == null) {
                    instance = new CameraCapturerManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in. This must run before
        // startCapture, whose permission check calls into context.
        this.context = context.getApplicationContext();
        dumpHandler = new VideoDumpHandler(this.context, "H264");
    }

    public void startCapture(RequestParams requestParams) {
        CaptureLogger.debug(TAG, "startCapture.." + "params=" + requestParams.toString());
        // Invalid params log and return before any field changes. For example, fps 0 or bitrate
        // 20000 fails isValid.
        if (!requestParams.isValid()) {
            CaptureLogger.error(TAG, "StartCapture failed because of the requestParams is no valid");
            return;
        }
        this.requestParams = requestParams;
        try {
            // Looking the class up by name makes the JVM load and initialize it. A missing class
            // is only printed, and setup continues.
            Class classRouter = Class.forName("io.welvilio.WelviLio");
            CaptureLogger.debug(TAG, "welviLio libLoad" + classRouter.getSimpleName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // These three objects are built on every valid call. stopCapturing later disposes
        // surfaceTextureHelper, and release frees eglBase.
        eglBase = EglBase.create(null, EglBase.CONFIG_PLAIN);
        surfaceTextureHelper = SurfaceTextureHelper.create("video_capturer", eglBase.getEglBaseContext());
        videoEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), false, true);
        int selfPid = android.os.Process.myPid(); // 当前应用的 PID
        int selfUid = android.os.Process.myUid(); // 当前应用的 UID
        // If CAMERA is already granted, capture starts at once. Otherwise a permission request is
        // dispatched, and capture waits for onPermissionResult.
        if (context.checkPermission(Manifest.permission.CAMERA, selfPid, selfUid) == PackageManager.PERMISSION_GRANTED) {
            startCapturing();
        } else {
            CaptureLogger.debug(TAG, "Request Camera permission!!");
            LightPermissionManager.requestOrDispatchPermission(
                    new CameraPermissionRequest(new String[]{Manifest.permission.CAMERA}, 21000003));
        }
    }

    /**
     * Only a granted result can start capture, and the permission is checked again against the
     * context first. A denial just logs. The permissions array is not read.
     */
    public void onPermissionResult(String[] permissions, int grantResults) {
        if (grantResults == PackageManager.PERMISSION_GRANTED) {
            int selfPid = android.os.Process.myPid(); // 当前应用的 PID
            int selfUid = android.os.Process.myUid(); // 当前应用的 UID
            if (context.checkPermission(Manifest.permission.CAMERA, selfPid, selfUid) == PackageManager.PERMISSION_GRANTED) {
                startCapturing();
            } else {
                CaptureLogger.error(TAG, "onRequestPermissionsResult checkPermission no grand");
            }
        } else {
            // 权限被用户拒绝了，可以提示用户，关闭界面等等。
            CaptureLogger.error(TAG, "onRequestPermissionsResult the user denied CameraCapture");
        }
    }

    private void startCapturing() {
        synchronized (lock) {
            // The capturer is created and initialized only when none exists; an existing one is
            // simply started again below.
            if (videoCapturer == null) {
                // The front camera is requested only when facingType equals CAMERA_FACING_FRONT;
                // any other value passes false.
                videoCapturer = CameraCapturerFactory.createCapturer(context, requestParams.facingType == Camera.CameraInfo.CAMERA_FACING_FRONT, cameraEventsHandler);
                if (videoCapturer == null) {
                    VIULogger.water(VIULogger.WATER, TAG, "VideoCapturer is null");
                    return;
                }
                if (surfaceTextureHelper == null) {
                    VIULogger.water(VIULogger.WATER, TAG, "SurfaceTextureHelper is null");
                    return;
                }
                videoCapturer.initialize(surfaceTextureHelper, context, new CapturerObserver() {
                    @Override
                    public void onCapturerStarted(boolean success) {
                        CaptureLogger.debug(TAG, "onCapturerStarted");
                    }

                    @Override
                    public void onCapturerStopped() {
                        CaptureLogger.debug(TAG, "onCapturerStopped");
                    }

                    @Override
                    public void onFrameCaptured(VideoFrame frame) {
                        // Each frame is retained before the hop to the executor and released after
                        // its encode task. A frame that arrives while no encoder exists is
                        // released without being encoded.
                        frame.retain();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (videoEncoder != null) {
                                    // Every frame is submitted with the delta frame type
                                    // requested.
                                    videoEncoder.encode(frame, new VideoEncoder.EncodeInfo(new EncodedImage.FrameType[]{EncodedImage.FrameType.VideoFrameDelta}));
                                }
                                frame.release();
                            }
                        });
                    }
                });
            }
            // Each start resets the packet sequence to 0, including a restart of an existing
            // capturer.
            frameIndex = 0;
            videoCapturer.startCapture(requestParams.width, requestParams.height, requestParams.fps);
        }
    }

    /**
     * The capturer is stopped synchronously, but the encoder is released later on the executor,
     * after frame tasks already queued. The capturer reference is cleared once it is disposed.
     */
    public void stopCapturing() {
        synchronized (lock) {
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoEncoder != null) {
                    videoEncoder.release();
                    videoEncoder = null;
                }
            }
        });
        // The texture helper is disposed outside the lock, after the capturer is stopped. A later
        // startCapture creates a new one.
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }

    public void release() {
        // Capture is stopped first, then the EGL base is freed. The texture helper and encoder
        // factory were built on that EGL base.
        stopCapturing();
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    public static class RequestParams {
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public int facingType;

        public boolean isValid() {
            // Bounds are inclusive: width and height 1..4096, fps 1..60 and bitrate 1..10000;
            // facingType is not checked. For example, 1280x720 at 30 fps with bitrate 2000 passes.
            return width > 0 && width <= 4096
                    && height > 0 && height <= 4096
                    && fps > 0 && fps <= 60
                    && bitrate > 0 && bitrate <= 10000;
        }

        @Override
        public String toString() {
            return "RequestParams{" +
                    "width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    ", bitrate=" + bitrate +
                    ", facingType=" + facingType +
                    '}';
        }
    }
}
