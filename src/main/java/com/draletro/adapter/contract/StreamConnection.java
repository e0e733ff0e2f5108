package com.draletro.adapter.contract;

import com.limelight.lightstream.ConnectionListener;
import com.limelight.lightstream.av.audio.AudioRenderer;
import com.limelight.lightstream.av.video.VideoRenderer;

/**
 * 流连接接口
 *
 * <p>定义与云游戏服务器通信的统一接口，封装不同底层传输协议的差异。</p>
 *
 * <p><b>主要功能：</b></p>
 * <ul>
 *   <li>连接管理：connect、disconnect、close、start、stop</li>
 *   <li>输入事件：鼠标、触屏、手柄状态</li>
 *   <li>数据通道：自定义数据发送</li>
 *   <li>音频控制：静音控制</li>
 *   <li>渲染绑定：视频和音频渲染器设置</li>
 * </ul>
 *
 * <p><b>实现类：</b></p>
 * <ul>
 *   <li>{@link com.draletro.adapter.websocket.WebSocketAdapter} - WebSocket协议</li>
 *   <li>{@link com.draletro.adapter.moon.MoonAdapter} - MOON协议</li>
 *   <li>{@link com.draletro.adapter.xrtc.full.FullXrtcAdapter} - VRTC Full协议</li>
 *   <li>{@link com.draletro.adapter.xrtc.lite.LiteXrtcAdapter} - VRTC Lite协议</li>
 * </ul>
 */
public interface StreamConnection {

    /**
     * 按整型参数执行控制操作
     *
     * @param code 控制参数
     * @return 结果码
     */
    int sendPacket(int code);

    /**
     * 关闭连接并销毁适配器
     */
    void close();

    /**
     * 建立连接
     *
     * @return 连接结果码
     */
    int connect(String host, int port, String wsHost, String wsPort, int width, int height, int fps, int bitrate, int gameMode, int additionalStatsInterval, int clientStatsInterval, boolean enableAudio, boolean enableVideo, int audioMode, int videoMode, byte[] authKey, byte[] authKeyId, int auth, int debugMode, long sessionTime, int codec, boolean hdr, int colorSpace, String appId, String wsToken, String cloudExtend, int streamFlags);

    /**
     * 停止数据传输
     */
    void stop();

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 启动数据传输
     */
    void start();

    /**
     * 发送键盘输入事件
     *
     * @param keyCode 键盘键码
     * @param mediaMode 媒体模式
     * @param controllerFlag 控制器标志
     */
    void sendKeyboardInput(short keyCode, byte mediaMode, byte controllerFlag);

    /**
     * 发送控制器状态事件
     *
     * @param controllerNumber 控制器编号
     * @param activeGamepadMask 在用手柄掩码
     * @param buttonFlags 按钮标志位
     * @param leftTrigger 左扳机轴值
     * @param rightTrigger 右扳机轴值
     * @param leftStickX 左摇杆X轴
     * @param leftStickY 左摇杆Y轴
     * @param rightStickX 右摇杆X轴
     * @param rightStickY 右摇杆Y轴
     */
    void sendControllerState(short controllerNumber, short activeGamepadMask,
                             short buttonFlags, byte leftTrigger, byte rightTrigger,
                             short leftStickX, short leftStickY, short rightStickX, short rightStickY);

    /**
     * 发送鼠标移动事件
     *
     * @param deltaX X轴移动量
     * @param deltaY Y轴移动量
     */
    void sendMouseMove(byte deltaX, byte deltaY);

    /**
     * 发送鼠标按钮事件
     *
     * @param action 按钮动作
     * @param rightClick   是否右键
     */
    void sendMouseButton(short action, short rightClick, byte other);

    /**
     * 发送鼠标滚轮事件
     *
     * @param amount 滚轮滚动量
     */
    void sendMouseScroll(byte amount);

    /**
     * 发送数据
     *
     * @param data 数据
     * @param dataSize 数据长度
     */
    void sendData(final byte[] data, int dataSize);

    /**
     * 发送触屏事件
     *
     * @param eventType 事件类型
     * @param pointerIndex 触点索引
     * @param flags 标志位
     * @param x X坐标
     * @param y Y坐标
     */
    void sendTouchEvent(byte eventType, byte pointerIndex,
                        byte flags, short x, short y);

    /**
     * 发送鼠标事件
     *
     * @param action 鼠标动作
     * @param buttonIndex 按钮索引
     * @param keyCode 按键码
     * @param mediaMode 媒体模式
     * @param x X坐标
     * @param y Y坐标
     */
    void sendMouseEvent(byte action, byte buttonIndex, byte keyCode,
                        byte mediaMode, short x, short y);

    /**
     * 设置连接监听器
     *
     * @param listener 连接监听器
     */
    void setListener(com.limelight.lightstream.a listener);

    /**
     * 设置渲染器
     *
     * <p>绑定视频和音频渲染器到连接实例。</p>
     *
     * @param videoRenderer 视频渲染器
     * @param audioRenderer 音频渲染器
     */
    void setRenderers(VideoRenderer videoRenderer, AudioRenderer audioRenderer);

    /**
     * 设置静音状态
     *
     * @param muted true表示静音，false表示取消静音
     */
    void setMuted(boolean muted);

    /**
     * 发送游戏数据
     *
     * @param gameData 游戏数据
     */
    void sendGameData(byte[] gameData);
}
