package com.draletro.adapter.contract;

import com.draletro.core.input.TouchEventDispatcher;
import com.draletro.play.ui.InputCallbacks;

/**
 * 渲染视图契约接口
 *
 * <p>由 {@link StreamFactory#createStreamView} 按协议创建的画面视图共同实现：
 * 视频宽高比适配、缩放方式、位置刷新与输入回调绑定。</p>
 *
 * <p><b>实现类：</b></p>
 * <ul>
 *   <li>{@link com.draletro.play.ui.StreamView} - 标准画面</li>
 *   <li>{@link com.draletro.adapter.xrtc.base.VRTCRenderView} - VRTC画面</li>
 * </ul>
 */
public interface RenderViewContract {

    /**
     * 初始化视图
     */
    void init();

    /**
     * 按当前屏幕与刘海区域刷新视图位置
     */
    void refreshViewPosition();

    /**
     * 设置期望的画面宽高比
     */
    void setDesiredAspectRatio(double desiredAspectRatio);

    /**
     * Input binding is part of the contract, so the standard and VRTC views take the same
     * callbacks.
     */
    void setInputCallbacks(InputCallbacks inputCallbacks);

    void setTouchEventDispatcher(TouchEventDispatcher touchEventDispatcher);

    /**
     * 更新缩放方式
     *
     * @param fullScreen 是否全屏铺满
     */
    void updateScaleType(boolean fullScreen, int width, int height);

    /**
     * 按视频宽高更新画面比例
     */
    void updateWHVideoSize(int width, int height);
}
