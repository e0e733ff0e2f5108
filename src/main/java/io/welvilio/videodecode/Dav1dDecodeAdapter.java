/*
 * Decodes and renders frames through native methods. Java hands each encoded frame to native code
 * with its RTP timestamp, rotation and sharp ratio, and native code reports back through
 * onNativeEvent and onNativeLog. The output surface follows VRtcContext's target SurfaceHolder,
 * whose lifecycle callbacks are registered on the main thread and forwarded to the native
 * renderer. timingMap carries each input frame's timing to the decoded-frame event, where it
 * becomes a VideoFrame for the decoder callback.
 */
package io.welvilio.videodecode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import io.welvilio.EncodedImage;
import io.welvilio.TimestampAligner;
import io.welvilio.VRtcContext;
import io.welvilio.VideoCodecInfo;
import io.welvilio.VideoCodecStatus;
import io.welvilio.VideoDecoder;
import io.welvilio.VideoDecoderSettings;
import io.welvilio.VideoFrame;
import io.welvilio.VideoFrameTiming;
import io.welvilio.utils.SoUtils;
import io.welvilio.vr.Utils;
import io.welvilio.vr.VideoDump;

import java.nio.Buffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class Dav1dDecodeAdapter implements DecodeAdapter {


    static {
        // Loaded in the static block so the native methods below are bound before any instance can
        // call them.
        SoUtils.loadAppropriateLibrary("video_cav1", "video_cav1");
    }

    private static final String SO_4K = "video_cav1";
    private static final String SO_16K = "video_cav1";
    private static final String TAG = "Dav1dAdapter";
    private SurfaceHolder mSurfaceHolder;

    /**
     * Shared by all instances; makeSureSurface uses it so SurfaceHolder calls happen on the main
     * thread.
     */
    private static final Executor sMainExecutor = new MainThreadExecutor();
    private VideoDecoder.Callback callback;
    private VideoDump mVideoDump;

    //上报
    private JSONObject mJSONObject = new JSONObject();
    private boolean isReceivedFirstFrame = false;

    /**
     * Keyed by RTP timestamp so the native decoded-frame event can find the timing of its input
     * frame; entries are removed when their decoded frame arrives, and any left on release.
     */
    Map<Long, VideoFrameTiming> timingMap = new ConcurrentHashMap<>();

    @Override
    public String getCodecName() {
        return "dav1d";
    }

    @Override
    public VideoCodecStatus onVideoDecodeInit(String name, VideoDecoderSettings settings, VideoCodecInfo codecInfo,
                                              VideoDecoder.Callback callback) {
        VRtcContext.logWrite(TAG, Log.DEBUG, "onVideoDecodeInit:width=" + settings.width + ", height=" + settings.height + ", codecInfo=" + codecInfo.toString());
        this.callback = callback;
        // Registering the holder callback may be posted to the main thread, so it can finish after
        // nativeInit below.
        makeSureSurface();
        nativeInit(settings.width, settings.height);
        // A surface that already exists is handed straight to native code rather than waiting for
        // surfaceCreated.
        if (VRtcContext.getTargetSurface() != null) {
            nativeSurfaceCreated(VRtcContext.getTargetSurface());
        }

        if (VRtcContext.getDumpVideo()) {
            mVideoDump = new VideoDump(VRtcContext.getContext(), codecInfo.getName());
            mVideoDump.start();
        }


        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus onVideoDecodeFrame(String name, EncodedImage inputImage) {
        if (mVideoDump != null) {
            // frameSize holds the buffer's position and limit its remaining byte count. get()
            // advances the position, so it is restored afterwards, leaving the full frame for the
            // JSON size and the native decode.
            int frameSize = inputImage.buffer.position();
            int limit = inputImage.buffer.remaining();
            byte[] data = new byte[limit];
            inputImage.buffer.get(data);
            ((Buffer) inputImage.buffer).position(frameSize);
            mVideoDump.write(data);

            // Only the first 20 bytes, or fewer for a shorter frame, are logged in hex; a 7-byte
            // frame logs all 7.
            byte[] bytes = new byte[Math.min(20, data.length)];
            System.arraycopy(data, 0, bytes, 0, bytes.length);
            VRtcContext.logWrite(TAG, Log.DEBUG, "onVideoDecodeFrame frameSize=" + limit + ", frameData=" + Dav1dDecodeAdapter.toHexStringForLog(bytes));
        }

        if (!isReceivedFirstFrame) {
            isReceivedFirstFrame = true;
        }
        try {
            // mJSONObject is reused across frames, so each report overwrites the same four keys on
            // one object.
            mJSONObject.put("size", inputImage.buffer.remaining());
            mJSONObject.put("actualWidth", inputImage.encodedWidth);
            mJSONObject.put("actualHeight", inputImage.encodedHeight);
            mJSONObject.put("revNs", System.nanoTime());
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME, mJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called on every frame so that a new target SurfaceHolder in VRtcContext is picked up
        // without a new init.
        makeSureSurface();

        // Stays 0 when there is no callback or the frame has no timing, and in that case no entry
        // is stored.
        long rtpTimestamp = 0;
        if (callback != null) {
            VideoFrameTiming timing = inputImage.getTiming();
            if (timing != null) {
                rtpTimestamp = timing.getRtpTimestamp();
                // Timing is kept only when a callback exists, matching the callback check in the
                // decoded-frame event that removes it.
                timingMap.put(rtpTimestamp, timing);
            }
        }

        nativeVideoDecode(inputImage, rtpTimestamp, VRtcContext.getRotateDegree(), VRtcContext.getSharpRatio());
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus onVideoDecodeRelease(String name) {
        VRtcContext.logWrite(TAG, Log.DEBUG, "onVideoDecodeRelease.");
        nativeRelease();

        if (mVideoDump != null) {
            mVideoDump.close();
        }
        timingMap.clear();
        return VideoCodecStatus.OK;
    }

    @Override
    public void onPaused() {
        VRtcContext.logWrite(TAG, Log.DEBUG, "onPaused.");
    }

    @Override
    public void onResumed() {
        VRtcContext.logWrite(TAG, Log.DEBUG, "onResumed.");
    }

    /**
     * Forwards the holder's create, change and destroy events to the native renderer.
     * makeSureSurface keeps it attached to at most one holder at a time.
     */
    private SurfaceHolder.Callback mSurfaceCB = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "surfaceCreated.");
            nativeSurfaceCreated(holder.getSurface());
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "surfaceChanged.");
            nativeSurfaceChanged(width, height);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            VRtcContext.logWrite(TAG, Log.DEBUG, "surfaceDestroyed.");
            nativeSurfaceDestroyed();
        }

    };

    /**
     * The whole check runs on the main thread, so mSurfaceHolder is only read and written there.
     * When the target holder changes, the callback moves from the old holder to the new one, so
     * only the current holder's surface events reach native code; a null target just detaches it.
     */
    private void makeSureSurface() {
        sMainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SurfaceHolder targetSurfaceHolder = VRtcContext.getTargetSurfaceHolder();
                if (mSurfaceHolder != targetSurfaceHolder) {
                    if (mSurfaceHolder != null) {
                        mSurfaceHolder.removeCallback(mSurfaceCB);
                    }
                    mSurfaceHolder = targetSurfaceHolder;
                    if (mSurfaceHolder != null) {
                        mSurfaceHolder.addCallback(mSurfaceCB);
                        VRtcContext.logWrite(TAG, Log.DEBUG, "mSurfaceHolder.addCallback.");
                    }
                }
            }
        });
    }

    private native int nativeInit(int width, int height);

    private native int nativeRelease();

    private native int nativeSurfaceCreated(Surface surface);

    private native int nativeSurfaceDestroyed();

    private native int nativeSurfaceChanged(int width, int height);

    private native int nativeVideoDecode(
            EncodedImage encodedImage,
            long ts,
            int rotateDegree,
            int sharpRatio
    );

    /**
     * Passes the tag, level and message to the engine log unchanged.
     */
    private void onNativeLog(String tag, int level, String message) {
        VRtcContext.logWrite(tag, level, message);
    }

    /**
     * Handles events reported by the native decoder and forwards them as engine events.
     *
     * @param type
     * @param bundle
     */
    private void onNativeEvent(int type, Bundle bundle) {
        // Events are matched by number, and bundle values arrive as strings that Utils parses.
        // Codes other than 2 to 6 are ignored.
        if (type == 2) {
            // first frame
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, 0);
        } else if (type == 3) {
            // render frame
            int decodeTimeMs = Utils.parseInt(bundle.getString("decodeTimeMs"));
            // Rebuilt as a typed Bundle so frameIndex, renderMs and decodeTimeMs reach listeners
            // as int, long and int.
            Bundle arg = new Bundle();
            arg.putInt("frameIndex", Utils.parseInt(bundle.getString("frameIndex")));
            arg.putLong("renderMs", Utils.parseLong(bundle.getString("renderMs")));
            arg.putInt("decodeTimeMs", decodeTimeMs);
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_D_FRAME, arg);
        } else if (type == 4) {
            // renderFirst frame
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_FIRST_FRAME, 0);
        } else if (type == 5) {
            // decoded dimension changed
            int frameWidth = Utils.parseInt(bundle.getString("frame_width"));
            int frameHeight = Utils.parseInt(bundle.getString("frame_height"));
            VRtcContext.logWrite(TAG, 8, "Dimension Changed:" + bundle);
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_DIMENSION_CHANGED, new Integer[]{frameWidth, frameHeight});
        } else if (type == 6) {
            // decoded frame
            int decodeTimeMs = Utils.parseInt(bundle.getString("decodeTimeMs"));
            long rtpTimestamp = Utils.parseLong(bundle.getString("rtpTimestamp"));
            int frameWidth = Utils.parseInt(bundle.getString("frame_width"));
            int frameHeight = Utils.parseInt(bundle.getString("frame_height"));

            // isEmpty skips the lookup when nothing is pending, such as when no frame carried
            // timing.
            if (callback != null && !timingMap.isEmpty()) {
                // remove both finds and drops the entry, so each stored timing yields at most one
                // decoded frame and the map does not grow with delivered frames.
                VideoFrameTiming timing = timingMap.remove(rtpTimestamp);
                if (timing != null) {
                    // RTC time in nanoseconds divided by 1,000,000 gives milliseconds, so
                    // 2,500,000,000 ns becomes 2500.
                    timing.setDecodeEndMs(TimestampAligner.getRtcTimeNanos()/1000000);
                    // The frame carries the decoded size and the timing, with rotation 0 and the
                    // capture time as its timestamp.
                    VideoFrame videoFrame = new VideoFrame(frameWidth, frameHeight, false, 0, timing.getCaptureTimeNs(), timing);
                    callback.onDecodedFrame(videoFrame, decodeTimeMs, 0, false);
                }
            }
            // Reported for each decoded frame, whether or not a callback received it.
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_FRAME, new Object[]{System.nanoTime(), decodeTimeMs});
        }
    }


    /**
     * Runs work on the main looper: inline when already on the main thread, posted otherwise.
     */
    public static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mainThreadHandler.post(r);
            }
        }

        /**
         * Always posts, even from the main thread, and timeOutMS is a delay before running, not a
         * limit on run time.
         */
        public void execute(Runnable r, int timeOutMS) {
            mainThreadHandler.postDelayed(r, timeOutMS);
        }
    }

    /**
     * Masks each byte to the range 0 to 255, pads a single hex digit with a leading zero and
     * follows each byte with a space, so bytes 0x0A and 0xFF give "0a ff ". Null or empty input
     * gives an empty string.
     */
    public static String toHexStringForLog(byte[] content) {
        StringBuilder sb = new StringBuilder();
        if (content != null) {
            String substring;
            for (int i = 0; i < content.length; i++) {
                substring = Integer.toHexString(content[i] & 0xFF) + " ";
                if (substring.length() == 2) {
                    substring = "0" + substring;
                }
                sb.append(substring);
            }
        }

        return sb.toString();
    }
}
