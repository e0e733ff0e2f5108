package com.draletro.adapter.contract;

import android.view.SurfaceView;

import com.draletro.play.binding.video.VideoBinding;
import com.draletro.play.binding.video.VideoCallback;
import com.draletro.play.binding.video.VideoEventListener;
import com.draletro.play.preferences.PlayerConfig;

/**
 * 视频播放契约接口
 *
 * <p>定义视频播放器的统一接口，包括初始化、播放控制、资源管理。</p>
 *
 * <p><b>实现类：</b></p>
 * <ul>
 *   <li>{@link com.draletro.player.view.PlayerView} - 标准播放器</li>
 *   <li>{@link com.draletro.adapter.xrtc.base.VRTCPlayerController} - VRTC播放器</li>
 * </ul>
 *
 * @see com.draletro.player.view.PlayerView#setSurfaceView
 */
public interface PlayerContract {

    /**
     * 释放播放器资源
     */
    void release();

    /**
     * 重置播放器状态
     */
    void reset();

    /**
     * 暂停视频播放和渲染
     */
    void pause();

    /**
     * 设置渲染视图
     *
     * @param surfaceView 视频渲染视图
     */
    void setSurfaceView(SurfaceView surfaceView);

    /**
     * 设置屏幕方向
     *
     * @param orientation 方向值
     */
    void setOrientation(int orientation);

    /**
     * 初始化播放器
     *
     * @param playerConfig 播放器配置
     * @param videoBinding 视频绑定
     * @param eventListener 事件监听
     * @param callback 回调
     * @return 初始化是否成功
     */
    boolean initialize(PlayerConfig playerConfig, VideoBinding videoBinding, VideoEventListener eventListener, VideoCallback callback);

    /**
     * 恢复视频播放
     */
    void resume();

    /**
     * 开启视频渲染输出
     */
    void startRender();

    /**
     * 停止视频播放和渲染
     */
    void stop();
}
