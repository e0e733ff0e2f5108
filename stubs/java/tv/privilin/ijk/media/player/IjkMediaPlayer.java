// Stand-in for ijkplayer's IjkMediaPlayer (native player, not served): a plain stand-in that decodes
// nothing; prepareAsync opens a connection to the data source's host and port (rtmp's 1935 by default)
// and sends it the url, then reports prepared and the first rendered frame, or an error when the
// source cannot be reached.
package tv.privilin.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private String mDataSource;
    private Socket mConnection;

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
        final String source = mDataSource;
        Thread connect = new Thread(() -> {
            Socket socket = new Socket();
            try {
                Uri uri = Uri.parse(source);
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 5000);
                OutputStream out = socket.getOutputStream();
                out.write((source + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | RuntimeException e) {
                mHandler.post(() -> {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, 1, -1004);
                    }
                });
                return;
            }
            synchronized (this) {
                mConnection = socket;
            }
            // The first rendered frame is reported at once with prepared, though nothing is
            // decoded. ijkplayer sends it only once a video frame is shown.
            mHandler.post(() -> {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }, "ijk-prepare");
        connect.setDaemon(true);
        connect.start();
    }

    @Override
    public void start() {
    }

    @Override
    public synchronized void stop() {
        if (mConnection != null) {
            try {
                mConnection.close();
            } catch (IOException e) {
                // already closed
            }
            mConnection = null;
        }
    }

    @Override
    public void release() {
        stop();
        mOnPreparedListener = null;
        mOnInfoListener = null;
        mOnErrorListener = null;
    }

    /**
     * Always 0 here. ijkplayer returns the measured TCP speed.
     */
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
