// Stand-in for ijkplayer's IjkMediaPlayer (native player, not served): a plain stand-in that plays
// nothing; prepareAsync reports prepared and the first rendered frame so the caller's flow runs.
package tv.privilin.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private String mDataSource;

    public static void native_startStastics(int videoFPSPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTime) {
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void prepareAsync() {
        mHandler.post(() -> {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        mOnPreparedListener = null;
        mOnInfoListener = null;
        mOnErrorListener = null;
    }

    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
