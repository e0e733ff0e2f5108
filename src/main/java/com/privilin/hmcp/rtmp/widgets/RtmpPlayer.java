package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.listeners.HmcpVideoPlayerListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import java.util.HashMap;
import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * Plays the video (and the separate audio, when there is one) of an RTMP stream with two ijk
 * players, drawing into a SurfaceView or TextureView added to the video view.
 */
public class RtmpPlayer {
    private static final String TAG = RtmpPlayer.class.getSimpleName();
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    /**
     * The level turnDownSound uses; turnOffSound uses 0 and turnOnSound uses 1.
     */
    private static final float SOUND_DOWN = 0.3f;

    private final Context mAppContext;
    private final AbsIjkVideoView ijkVideoView;
    private final HmcpRequest mRequestManager;
    /**
     * Bound to the main looper, so onConverted from the DNS thread runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mVideoPlayer;
    private IjkMediaPlayer mAudioPlayer;
    private IRenderView mRenderView;
    private Surface mSurface;
    private HmcpVideoPlayerListener mListener;
    private HashMap<String, String> mMetaInfos;
    private String mVideoUrl;
    private String mAudioUrl;
    /**
     * Remembered so that players created later start at the last level set.
     */
    private float mVolume = 1.0f;
    /**
     * Set only after all players are built; stopPlay reads it to decide whether to report
     * onPlayerStop.
     */
    private boolean isPlaying;

    public RtmpPlayer(Context context, AbsIjkVideoView ijkVideoView, HmcpRequest requestManager) {
        this.mAppContext = context.getApplicationContext();
        this.ijkVideoView = ijkVideoView;
        this.mRequestManager = requestManager;
    }

    /**
     * As the rtc player's initVideoView: the render view of the configured type goes into the view.
     */
    public void initVideoView(Context context) {
        setRender(HmcpManager.getInstance().getVideoViewType());
    }

    public void initMetaInfo(HashMap<String, String> metaInfos) {
        mMetaInfos = metaInfos;
    }

    public void setHmcpVideoPlayerListener(HmcpVideoPlayerListener listener) {
        mListener = listener;
    }

    public IMediaPlayer getIMediaPlayer(boolean isVideo) {
        return isVideo ? mVideoPlayer : mAudioPlayer;
    }

    public IRenderView getRenderView() {
        return mRenderView;
    }

    public String getStreamUrl() {
        return mVideoUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Any previous render view is removed first, so at most one sits in the video view; an unknown
     * type logs an error and leaves none.
     */
    public void setRender(int render) {
        if (mRenderView != null) {
            ijkVideoView.removeView(mRenderView.getView());
            mRenderView = null;
        }
        switch (render) {
            case RENDER_SURFACE_VIEW:
                mRenderView = new SurfaceRenderView(ijkVideoView.getContext());
                break;
            case RENDER_TEXTURE_VIEW:
                mRenderView = new TextureRenderView(ijkVideoView.getContext());
                break;
            default:
                LogUtils.e(TAG, "invalid render " + render);
                return;
        }
        mRenderView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Index 0 puts the render view behind the other children of the video view.
        ijkVideoView.addView(mRenderView.getView(), 0);
    }

    /**
     * Only requests a new layout; no size is stored here.
     */
    public void setImageSize() {
        if (mRenderView != null) {
            mRenderView.requestLayout();
        }
    }

    /**
     * Replaces the host of each url with its address from the DNS cache.
     */
    public void convertVideoAndAudioPathSync(String videoUrl, String audioUrl) {
        mVideoUrl = convert(videoUrl);
        mAudioUrl = convert(audioUrl);
    }

    /**
     * The lookup runs on its own thread; onConverted is posted to the main thread once both urls
     * are converted.
     */
    public void convertVideoAndAudioPathASync(final String videoUrl, final String audioUrl, final Runnable onConverted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                convertVideoAndAudioPathSync(videoUrl, audioUrl);
                mHandler.post(onConverted);
            }
        }, "rtmp-dns").start();
    }

    private String convert(String url) {
        // The url is kept unchanged when it is empty, when IP resolving is off, when it has no
        // host, or when the cache gives no address.
        if (TextUtils.isEmpty(url) || !DnsManager.getInstance().mOpenResolveIp) {
            return url;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        String address = DnsManager.getInstance().getHostAddressSync(host);
        // String.replace changes every occurrence of the host text in the url, not only the host
        // part.
        return TextUtils.isEmpty(address) ? url : url.replace(host, address);
    }

    public void startPlay(String videoUrl, String audioUrl) {
        LogUtils.i(TAG, "startPlay video=" + videoUrl + " audio=" + audioUrl);
        // Any current players are stopped and released first, which also reports onPlayerStop if
        // they were playing.
        stopPlay();
        mVideoUrl = videoUrl;
        mAudioUrl = audioUrl;
        // An empty video url is reported as error (0, 0), and nothing plays.
        if (TextUtils.isEmpty(videoUrl)) {
            notifyError(0, 0);
            return;
        }
        // Any exception while creating players is recorded and reported as error (0, 0); isPlaying
        // then stays false.
        try {
            mVideoPlayer = createPlayer(videoUrl, true);
            // A separate audio player is made only when the audio url is set and differs from the
            // video url.
            if (!TextUtils.isEmpty(audioUrl) && !TextUtils.equals(audioUrl, videoUrl)) {
                mAudioPlayer = createPlayer(audioUrl, false);
            }
            isPlaying = true;
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("RtmpPlayer::startPlay::" + e);
            notifyError(0, 0);
        }
    }

    private IjkMediaPlayer createPlayer(String url, boolean isVideo) throws Exception {
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setDataSource(url);
        // New players start at the last level set, so a mute made before playing holds.
        player.setVolume(mVolume, mVolume);
        if (isVideo) {
            // Without a surface yet, onSurface hands one to the player once the render view
            // creates it.
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // Only the rendering-start info counts; returning false leaves all info
                    // unhandled here.
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        onFirstFrameArrival();
                    }
                    return false;
                }
            });
        }
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Playback begins as soon as preparation finishes; startPlay does not wait for it.
                mp.start();
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Errors from either player reach the listener with both codes.
                notifyError(what, extra);
                return true;
            }
        });
        // This is asynchronous and returns before the stream is opened.
        player.prepareAsync();
        return player;
    }

    /**
     * As the rtc player does: the listener hears of the frame, then (but for a pre-stream, whose
     * op 5 reports it) the app gets the first-frame scene and status.
     */
    private void onFirstFrameArrival() {
        if (mListener != null) {
            mListener.onFirstFrameArrival();
        }
        if (ijkVideoView.getCurrentApkType() == 1) {
            return;
        }
        SendSceneState.firstFrameArrival(mAppContext, ijkVideoView.getHmcpPlayerListener());
        ijkVideoView.UiMessageSend(Constants.STATUS_FIRST_FRAME_ARRIVAL, "");
        // Set only after the scene and status are sent, so never for apk type 1.
        ijkVideoView.isCallbackFirstFrameArrived = true;
    }

    private void notifyError(int frameworkErr, int implErr) {
        if (mListener != null) {
            mListener.onError(frameworkErr, implErr);
        }
    }

    public void stopPlay() {
        stopPlay(false, true);
    }

    public void stopPlay(boolean retainLastFrame, boolean stopMediaCodec) {
        // The flag is cleared before release, so one play reports onPlayerStop at most once.
        boolean wasPlaying = isPlaying;
        isPlaying = false;
        mVideoPlayer = releasePlayer(mVideoPlayer);
        mAudioPlayer = releasePlayer(mAudioPlayer);
        if (wasPlaying && mListener != null) {
            mListener.onPlayerStop();
        }
    }

    /**
     * Always returns null, so the caller clears its field in the same assignment.
     */
    private IjkMediaPlayer releasePlayer(IjkMediaPlayer player) {
        if (player != null) {
            player.stop();
            player.release();
        }
        return null;
    }

    /**
     * onPlayerRelease is reported even when the view is kept.
     */
    public void release(boolean removeView) {
        stopPlay();
        if (removeView && mRenderView != null) {
            ijkVideoView.removeView(mRenderView.getView());
            mRenderView = null;
        }
        if (mListener != null) {
            mListener.onPlayerRelease();
        }
    }

    public void turnOffSound() {
        setVolume(0f);
    }

    public void turnOnSound() {
        setVolume(1.0f);
    }

    public void turnDownSound() {
        setVolume(SOUND_DOWN);
    }

    private void setVolume(float volume) {
        mVolume = volume;
        ijkVideoView.setCurrentSound(volume);
        // Volume goes to the audio player when there is one, else to the video player.
        IjkMediaPlayer soundPlayer = mAudioPlayer != null ? mAudioPlayer : mVideoPlayer;
        if (soundPlayer != null) {
            soundPlayer.setVolume(volume, volume);
        }
    }

    public int getCurrentBitRate() {
        // Returns 0 while there is no video player; the TCP speed is cast to int.
        return mVideoPlayer == null ? 0 : (int) mVideoPlayer.getTcpSpeed();
    }

    public Bitmap getShortcut() {
        // Only a TextureView can hand back its current image, so with a SurfaceView this returns
        // null.
        if (mRenderView instanceof TextureRenderView) {
            return ((TextureRenderView) mRenderView).getBitmap();
        }
        return null;
    }

    /**
     * The resolution with the given id, else the one with defaultId, else the first.
     */
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String id, String defaultId) {
        // A null or empty list gives null.
        if (resolutionInfoList == null || resolutionInfoList.isEmpty()) {
            return null;
        }
        ResolutionInfo defaultInfo = null;
        // An exact id match returns at once; a defaultId match is only remembered. For example,
        // with ids a, b, c, id c and default b, the result is c.
        for (ResolutionInfo info : resolutionInfoList) {
            if (TextUtils.equals(info.id, id)) {
                return info;
            }
            if (TextUtils.equals(info.id, defaultId)) {
                defaultInfo = info;
            }
        }
        // When neither id is found, the first entry is used.
        return defaultInfo != null ? defaultInfo : resolutionInfoList.get(0);
    }

    private void onSurface(Surface surface) {
        // Kept so that a player created later gets this surface too.
        mSurface = surface;
        if (mVideoPlayer != null) {
            mVideoPlayer.setSurface(surface);
        }
    }

    private class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {
        SurfaceRenderView(Context context) {
            super(context);
            // The surface lifecycle callbacks below feed onSurface.
            getHolder().addCallback(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public float getLandscapeX(int rawX, int rawY) {
            return getWidth() == 0 ? 0 : (rawX - getLeft()) / (float) getWidth();
        }

        @Override
        public float getLandscapeY(int rawX, int rawY) {
            return getHeight() == 0 ? 0 : (rawY - getTop()) / (float) getHeight();
        }

        /**
         * The view is turned by 90 degrees in portrait: its x runs along the screen's y.
         */
        @Override
        public float getPortaitX(int rawX, int rawY) {
            float width = getMeasuredWidth();
            // For example, with width 1000 and getY() plus getBottom() equal to 1000, rawY 250
            // gives 0.25.
            return width == 0 ? 0 : (rawY - (getY() + getBottom() - width) / 2) / width;
        }

        @Override
        public float getPortaitY(int rawX, int rawY) {
            float height = getMeasuredHeight();
            return height == 0 ? 0 : (height - (rawX - (getX() + getRight() - height) / 2)) / height;
        }

        @Override
        public void setVideoRotation(int degree) {
            setRotation(degree);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The video player, if any, starts drawing into the new surface.
            onSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The destroyed surface is taken back from the player by passing null.
            onSurface(null);
        }
    }

    private class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
        TextureRenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public float getLandscapeX(int rawX, int rawY) {
            return getWidth() == 0 ? 0 : (rawX - getLeft()) / (float) getWidth();
        }

        @Override
        public float getLandscapeY(int rawX, int rawY) {
            return getHeight() == 0 ? 0 : (rawY - getTop()) / (float) getHeight();
        }

        /**
         * The view is turned by 90 degrees in portrait: its x runs along the screen's y.
         */
        @Override
        public float getPortaitX(int rawX, int rawY) {
            float width = getMeasuredWidth();
            return width == 0 ? 0 : (rawY - (getY() + getBottom() - width) / 2) / width;
        }

        @Override
        public float getPortaitY(int rawX, int rawY) {
            float height = getMeasuredHeight();
            return height == 0 ? 0 : (height - (rawX - (getX() + getRight() - height) / 2)) / height;
        }

        @Override
        public void setVideoRotation(int degree) {
            setRotation(degree);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The texture is wrapped in a Surface for the player.
            onSurface(new Surface(surface));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the texture goes away.
            onSurface(null);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
