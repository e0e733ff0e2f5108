/*
 * Plays a live stream by feeding each frame from a stream source to a video renderer and reporting
 * statistics on a timer. setSurface and setUrl must be called before start(), because start()
 * reads them when it builds the renderer from the config and the source from the url. The source
 * then calls back into this object as its sink: onFormat configures the renderer and onFrame
 * passes every frame on. Each timer tick posts a PlaybackStats snapshot to the main thread.
 * flush() posts the finished callback and stops the timer, and destroy() stops the source, the
 * renderer and the timer.
 */
package com.draletro.lpestimate.player.impl;

import android.content.Context;
import android.media.MediaFormat;
import android.view.Surface;

import com.draletro.lpestimate.player.PlaybackListener;
import com.draletro.lpestimate.player.PlaybackStats;
import com.draletro.lpestimate.player.Player;
import com.draletro.lpestimate.player.PlayerContract;
import com.draletro.lpestimate.player.PlayerProgressListener;
import com.draletro.lpestimate.player.helper.BufferPool;
import com.draletro.lpestimate.player.helper.ClockHelper;
import com.draletro.lpestimate.player.render.RendererFactory;
import com.draletro.lpestimate.player.render.VideoRenderer;
import com.draletro.lpestimate.player.stream.FrameSink;
import com.draletro.lpestimate.player.stream.StreamFactory;
import com.draletro.lpestimate.player.stream.StreamSource;
import com.draletro.lpestimate.util.TickTimer;
import com.draletro.play.utils.AppExecutors;

/**
 * 直播流播放，负责将直播流取到数据不断传输给渲染器实现播放
 *
 */
public class StreamPlayer implements PlayerContract, FrameSink, TickTimer.TickListener {
    private VideoRenderer renderer;
    private PlaybackListener listener;
    private PlayerProgressListener statsListener;
    private String url;
    private Surface surface;
    private BufferPool.FrameLatencyTracker pool = new BufferPool.FrameLatencyTracker(1000);
    private StreamSource streamSource;
    private Player.PlayerConfig config;
    private Context context;
    private TickTimer timer;

    public StreamPlayer(Context context, Player.PlayerConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        ClockHelper.init(this.context, "");
        // The timer is only created here; it begins ticking in start(), where this object is
        // registered as its listener.
        timer = new TickTimer(1, 30 * 1000);
    }

    /**
     * 上报播放器状态流
     */
    private void reportStats() {
        // The fields are read on the thread that runs the tick, which only happens after start()
        // has created the renderer. The listener is checked on the main thread at delivery time,
        // so clearing it before the post runs drops the report.
        final PlaybackStats stats = new PlaybackStats();

        stats.frameCount = renderer.getFrameCount();
        stats.url = config.getUrl();
        stats.height = config.getHeight();
        stats.width = config.getWidth();
        stats.cacheSize = config.getCacheSize();

        // -1 marks that the renderer is not yet rendering, so no video width is known.
        stats.videoWidth = renderer.isRendering() ? renderer.getVideoWidth() : -1;

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (statsListener != null) {
                    statsListener.onProgress(stats);
                }
            }
        });

    }

    @Override
    public int getVideoWidth() {
        // Throws if called before start(), since the renderer is created there.
        return this.renderer.getVideoWidth();
    }

    @Override
    public void onTick(int leftTick) {
        //定时上报统计结果
        reportStats();
    }

    @Override
    public void onFormat(MediaFormat format) {
        //通知渲染器配置的format即将到来
        renderer.setup(format);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void setStatsListener(PlayerProgressListener listener) {
        this.statsListener = listener;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void destroy() {
        // The source is stopped before the renderer, so onFrame() gets no further data once the
        // renderer stops. Requires start() to have created both objects.
        this.streamSource.stop();
        this.renderer.stop();
        this.timer.stop();
    }

    @Override
    public void start() {
        //初始化渲染器
        renderer = RendererFactory.create(config);
        // Uses the surface held at this moment; a later setSurface call is not passed on to the
        // renderer.
        renderer.setSurface(surface);

        //根据配置选择直播流源
        streamSource = StreamFactory.create(url, config);
        // The sink is attached before the source starts, so the first format and frames reach this
        // object.
        streamSource.setSink(this);
        streamSource.start();
        timer.start(this);
    }

    @Override
    public void onFrame(byte[] data, int offset, int size, int flags, int time) {
        // The buffer slice and its flags and time go to the renderer untouched; frames arriving
        // before onFormat reach a renderer that has not been set up.
        renderer.submitDecodeUnit(data, offset, size, flags, time);
    }

    public void onFinish() {}

    @Override
    public void flush() {
        //播放结束时在主线程回调
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlaybackFinished();
                }
            }
        });
        // Stopping the timer here ends the stats reports once the stream has finished, even
        // without destroy().
        timer.stop();
    }
}
