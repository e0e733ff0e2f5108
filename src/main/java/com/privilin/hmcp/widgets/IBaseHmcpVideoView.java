/*
 * Declares the contract a video view implementation must provide to the rest of the SDK, grouped
 * by method families: starting, pausing and releasing playback, forwarding Activity lifecycle
 * events, querying resolution, bitrate and latency, sending input and messages, moving cloud
 * files, living and streaming, and tuning virtual input devices. Methods without a body must be
 * implemented by every class that implements the interface. Methods with a default body are
 * optional: an implementation that doesn't override them does nothing, or returns false, 0, 1 or a
 * fixed enum constant. Callbacks are handed in through setter methods or as per-call listener
 * arguments.
 */
package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ControlInfo;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.GameArchitectureType;
import com.privilin.hmcp.beans.HMInputOpData;
import com.privilin.hmcp.beans.HmInputOp;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.InternalJoinBattle;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.RemoteCaptureParameters;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResolutionInfoExtra;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.device.input.enums.KeyType;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.GamepadType;
import com.privilin.hmcp.enums.GyroscopeActivateMode;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.enums.StreamingMode;
import com.privilin.hmcp.enums.TouchMode;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.AudioRecordSourceCallback;
import com.privilin.hmcp.listeners.BatchCloudOperationListener;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.GetCloudIMECallback;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmInputOpListener;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.IOperationDelayCallback;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.IStreamingModeCallback;
import com.privilin.hmcp.listeners.IVideoDelayCallback;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnEnableHighBitrateListener;
import com.privilin.hmcp.listeners.OnJoinBattleListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnRelaunchGameListener;
import com.privilin.hmcp.listeners.OnRequestAliveListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnSwitchStreamTypeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.OnUpdateInstanceTimeListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.RemoteCaptureListener;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.StartRecordStreamListener;
import com.privilin.hmcp.listeners.StopRecordStreamListener;
import com.privilin.hmcp.listeners.StreamingCallback;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.rtmp.widgets.IHmcpIJKVideoView;
import com.privilin.hmcp.widgets.beans.VirtualOperateType;
import com.privilin.hmcp.widgets.virtualkey.VirtualKeyboardSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Only method signatures and default bodies appear here, so every behaviour beyond a default's
 * constant result comes from the implementing class.
 */
public interface IBaseHmcpVideoView {

    /**
     * Abstract, so each implementation decides how the supplied Context is kept and used.
     */
    void setAttachContext(Context context);

    /**
     * 设置 OperationDelayCallback 回调接口。
     *
     * @param operationDelayCallback
     */
    void setOperationDelayCallback(IOperationDelayCallback operationDelayCallback);

    /**
     * 设置视频服务视频延时回调。
     *
     * @param videoDelayCallback
     */
    void setVideoDelayCallback(IVideoDelayCallback videoDelayCallback);

    /**
     * 设置 SEI 回调。
     *
     * @param iSeiListener
     */
    void setSeiListener(ISeiListener iSeiListener);


    /**
     * IMediaPlayer
     *
     * @return
     */
    IMediaPlayer getIMediaPlayer(boolean isOption);

    /**
     * Overloads startPlay(boolean showIntroPic) by parameter list; which flag value, if any, this
     * form implies is up to the implementation.
     */
    void startPlay();

    /**
     * 开始设置播放。
     */
    void startPlay(boolean showIntroPic);

    /**
     * 播放。
     *
     * @param introPic 垫图参数
     */
    void play(Bundle introPic);

    /**
     * 播放。
     */
    void play();

    /**
     * 停止并释放播放控件相关的资源并隐藏
     */
    void stopAndDismiss(Activity activity, int time);

    /**
     * 停止播放，游戏仍运行。
     */
    void releaseNotStop();

    /**
     * Declared alongside releaseNotStop and release; the interface itself doesn't fix any order
     * between these calls.
     */
    void pauseGame();

    /**
     * 停止并释放播放控件相关的资源。
     */
    void release();

    /**
     * @param msg 释放资源时的信息
     */
    void release(String msg);

    /**
     * 获取当前输入方式。
     *
     * @return
     */
    int getCurrentInputMode();

    /**
     * 切换输入方式。
     */
    void switchInputMode();

    /**
     * 销毁时调用。
     */
    void onDestroy();

    /**
     * 活动重启时调用。
     */
    void onRestart(int isScreenChanged);

    /**
     * 活动暂停时调用。
     */
    void onPause();

    /**
     * 活动恢复时调用。
     */
    void onResume();

    /**
     * 活动开始时调用。
     */
    void onStart();

    /**
     * 活动停止时调用。
     */
    void onStop();

    /**
     * 获取分辨率列表。
     *
     * @return
     */
    List<ResolutionInfo> getResolutionList();

    /**
     * 设置分辨率。
     *
     * @param idx
     */
    void onSwitchResolution(String idx);


    /**
     * 获取设置的分辨率。
     *
     * @return
     */
    ResolutionInfo getSetResolution();

    /**
     * 获取当前分辨率。
     *
     * @return
     */
    ResolutionInfo getCurResolution();

    /**
     * 获取码率。
     *
     * @return
     */
    int getBitRate();

    /**
     * 获取视频延时
     *
     * @return
     */
    int getVideoLatency();

    /**
     * Two separate VideoDelayInfo getters, this one and getReportDelayInfo, plus the int
     * getVideoLatency, so a caller picks the form it needs rather than converting between them.
     */
    VideoDelayInfo getClockDiffVideoLatencyInfo();

    /**
     * Returns the same bean type as getClockDiffVideoLatencyInfo, so a caller tells the two apart
     * only by which method it called.
     */
    VideoDelayInfo getReportDelayInfo();

    /**
     * 网络是否正常
     *
     * @return
     */
    boolean isNetworkOk();

    /**
     * 获取网络信息文本
     *
     * @return
     */
    ArrayList getNetText();

    /**
     * 获取分辨率
     *
     * @return
     */
    ResolutionInfo getResolutionInfo();


    /**
     * 输入文本。
     *
     * @return
     */
    boolean inputText(String text);


    /**
     * 显示或隐藏键盘
     *
     * @param isShow
     */
    void enableVirtualKeyBoardView(boolean isShow);

    /**
     * Query counterpart to enableVirtualKeyBoardView(boolean); it lets a caller read the state
     * instead of tracking what it last passed.
     */
    boolean isVirtualKeyBoardViewVisible();

    /**
     * 隐藏键盘
     */
    void hideKeyboard();


    /**
     * 设置移动鼠标的步长。
     *
     * @param mouseMoveStep
     */
    boolean setMouseMoveStep(int mouseMoveStep);

    /**
     * 设置手柄鼠标移动步长。
     *
     * @param dpadMouseMoveStep
     */
    void setDpadMouseMoveStep(float dpadMouseMoveStep);

    /**
     * 设置触屏控制Dpad移动速度。
     */
    default void setDpadMouseMoveStep(Float dpadStepY, Float dpadStepX) {}

    /**
     * 是否使用 PC 模式下的 Mouse。
     */
    default void setPCMouseMode(boolean isPCMouseMode) {
    }

    /**
     * 设置鼠标灵敏度。
     *
     * @param sensitivity
     */
    default void setMouseSensitivity(float sensitivity) {
    }

    /**
     * 在全流程触屏/虚拟摇杆操作，设置机器灵敏度
     *
     * @param sensitivity sensitivity of machine
     */
    default void setFunctionSensitivity(float sensitivity) {
    }

    /**
     * 获取物理设备鼠标灵敏度
     */
    default float getMouseSensitivity() {
        // Default result when an implementation doesn't override; note it differs from
        // getFunctionSensitivity's default of 1.
        return 0;
    }

    /**
     * Returns a boolean, unlike most setters here, so an implementation can report whether the
     * change was applied.
     */
    boolean setHandleInputEvent(boolean isHandleInputEvent);

    /**
     * 是否处理输入事件
     */
    boolean isHandleInputEvent();

    /**
     * 是否为原生Dpad游戏。
     *
     * @return
     */
    boolean isNativeDpadGame();

    /**
     * Abstract, and independent of the default getGameArchitectureType, which returns ARM without
     * consulting this method.
     */
    boolean isX86Game();

    /**
     * 设置鼠标的坐标偏移。
     *
     * @param mouseOffSetX
     * @param mouseOffSetY
     */
    void setMouseOffSet(int mouseOffSetX, int mouseOffSetY);

    /**
     * 设置鼠标偏移xy轴的比例。
     */
    void setMouseOffSetRatio(float mouseXRatio, float mouseYRatio);

    /**
     * Takes the cursor width and height as separate ints; setMouseIcon and setMouseBitmap are the
     * two other ways of supplying the cursor image.
     */
    void setCursorSize(int bmWidth, int bmHeight);

    /**
     * 设置鼠标的图标。
     *
     * @param path
     */
    void setMouseIcon(String path, int resource);

    /**
     * Supplies the cursor as an in-memory Bitmap, where setMouseIcon takes a path and a resource
     * id.
     */
    void setMouseBitmap(Bitmap bitmap);

    /**
     * 加载虚拟按钮布局。
     *
     * @param keyCofingJson 虚拟按钮布局json
     * @param isEditMode    是否以编辑模式启动
     */
    boolean loadKeyboardConfigFromJson(String keyCofingJson, boolean isEditMode);

    /**
     * 设置触屏化手柄的模式。
     *
     * @param mappingMode
     */
    boolean setButtonMappingMode(int mappingMode);

    /**
     * 设置静音。
     *
     * @param mute
     */
    void setAudioMute(boolean mute);

    /**
     * Hands the implementation an IntentExtraData bean; what it reads from it is up to the
     * implementation.
     */
    void setExtraData(IntentExtraData pExtraData);

    /**
     * 禁用震动。
     *
     * @param disable
     */
    void disableVibrator(boolean disable);

    /**
     * 发送自定义按键。
     *
     * @param sendData
     * @return
     */
    boolean sendCustomKeycode(HMInputOpData sendData);

    /**
     * Sends a predefined KeyType value; returns nothing, so unlike sendCustomKeycode the caller
     * gets no success flag.
     */
    void sendKeyEvent(KeyType keyType);

    /**
     * Keyboard input is addressed by a String key plus an int action, not by an Android key code.
     */
    void sendKeyboardEvent(String key, int action);

    /**
     * One call carries a key code, its action and both sticks' X and Y values, so each gamepad
     * event reports button and axis state together.
     */
    void sendGamepadKeyEvent(int keyCode, int action, float leftX, float leftY, float rightX, float rightY);

    /**
     * Touch or pointer input as an action code plus a single FPoint, so one call describes one
     * point only.
     */
    void sendMotionEvent(int action, FPoint point);

    /**
     * Reports twice: the boolean return and the OnSendMessageListener passed in, for the same
     * call.
     */
    boolean sendMessage(String message, MessageType type, OnSendMessageListener listener);

    /**
     * Same shape as sendMessage but typed by WsMessageType and answered through an
     * OnSendWsMessageListener.
     */
    boolean sendWsMessage(String message, WsMessageType type, OnSendWsMessageListener listener);

    /**
     * Takes the same listener type as sendWsMessage, so one OnSendWsMessageListener can serve both
     * the per-call result and this standing registration.
     */
    void setWsMessageListener(OnSendWsMessageListener listener);

    /**
     * 设置配置信息。
     *
     * @param configInfo
     */
    void setConfigInfo(String configInfo);

    /**
     * 获取触屏化手柄的内容List。
     *
     * @return
     */
    List getButtonMappings();

    /**
     * 获取当前触屏化手柄的模式。
     *
     * @return
     */
    int getButtonMappingMode();

    /**
     * 设置触屏化内容。
     *
     * @param pButtonMappings
     */
    void setButtonMapping(ButtonMappings pButtonMappings);

    /**
     * Standing listener for cloud operations; the download and upload overloads that take a
     * CloudOperationListener accept one per call instead.
     */
    void setCloudOperationListener(CloudOperationListener pCloudOperationListener);

    /**
     * One of three onSwitchResolution overloads picked by parameter list; this one and the
     * four-argument one return a boolean, the String-index form returns nothing.
     */
    boolean onSwitchResolution(int streamWidth, ResolutionInfo resolution, int bitrate);

    /**
     * Adds a requested frame rate and a ResolutionInfoExtra to the index-plus-ResolutionInfo form.
     */
    boolean onSwitchResolution(int reqResolutionIndex, ResolutionInfo requestResolution, int
            reqFrameRate, ResolutionInfoExtra resolutionInfoExtra);

    /**
     * 开启高码率模式
     *
     * @param open     true : 开启
     * @param callback 设置回调
     */
    void enableHighBitrate(boolean open, OnEnableHighBitrateListener callback);

    /**
     * 切换stream type
     *
     * @param streamType
     * @param socketUrl
     */
    void changeStreamType(int streamType, PlayStreamPayloadData socketUrl);

    /**
     * 上报结束信息
     */
    void reportFinishInfo(int limitType, String region, String deviceType, String deviceMode,
                          String appId, String planId, String
                                  instanceId, String stare);

    /**
     * 切换stream type
     *
     * @param type
     * @param onSwitchStreamTypeListener
     */
    void switchStreamType(StreamType type, OnSwitchStreamTypeListener onSwitchStreamTypeListener);

    /**
     * Standing listener, where switchStreamType takes an OnSwitchStreamTypeListener for a single
     * switch.
     */
    void setStreamTypeChangeListener(OnStreamTypeChangeListener listener);

    /**
     * loadSwitchStreamTypeData
     *
     * @param switchStreamTypeData
     */
    void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData);

    /**
     * updateInstanceTime
     *
     * @param time
     */
    void updateInstanceTime(int ret, int time, final OnUpdateInstanceTimeListener listener);

    /**
     * 退出排队
     */
    void exitQueue();

    /**
     * Counterpart to exitQueue; neither returns a result, so the outcome comes only from whatever
     * the implementation reports elsewhere.
     */
    void entryQueue();


    /**
     * 重新连接
     */
    void reconnection();

    /**
     * 退出游戏
     */
    void onExitGame();

    /**
     * The result arrives only through the OnRelaunchGameListener argument, as the method returns
     * void.
     */
    void relaunchGame(OnRelaunchGameListener onRelaunchGameListener);

    /**
     * Sends a whole list of HmInputOp in one call, with one listener for the batch.
     */
    void sendInputOp(ArrayList<HmInputOp> inputOpList, HmInputOpListener hmInputOpListener);

    /**
     * 关闭视频流(仅测试需要使用)
     *
     * @param isCloseStream true close,false open
     */
    void setCloseStream(boolean isCloseStream);

    /**
     * 断开ws连接（测试用）
     */
    void disconnectWSTest();

    /**
     * Takes host, port, token and an extra string; disconnectAccProxy takes no arguments to undo
     * it.
     */
    void connectAccProxy(String host, int port, String token, String extra);

    /**
     * No arguments, so an implementation holds at most the one connection opened by
     * connectAccProxy to close.
     */
    void disconnectAccProxy();

    /**
     * 请求开启直播，会有回调
     */
    void startLiving(String extraInfo, String deviceInfo, OnLivingListener listener);

    /**
     * 停止直播
     */
    void stopLiving(String extraInfo, OnLivingListener listener);


    /**
     * 开始推流
     */
    boolean startStreaming();

    /**
     * Registered separately from startStreaming, which reports only its boolean return.
     */
    void setStreamingCallback(StreamingCallback callback);

    /**
     * Optional: the default ignores both arguments and never calls the callback, so a caller
     * waiting on it gets no answer from a non-overriding implementation.
     */
    default void setStreamingMode(StreamingMode mode, IStreamingModeCallback callback) {}

    /**
     * 获取直播状态
     */
    ELivingCapabilityStatus getLivingCapabilityStatus();

    /**
     * 设置用户信息
     */
    void setUserInfo(UserInfo info);

    /**
     * 获取二维码数据
     */
    String getQRCodeData();

    /**
     * 设置虚拟点的初始位置坐标点
     *
     * @param initMouseX
     * @param initMouseY
     */
    boolean setInitMousePoint(float initMouseX, float initMouseY);

    /**
     * 获取垫图数据
     * @return 图片数据
     */
    IntroImageInfo getIntroImageInfo();

    /**
     * 设置VideoView实例
     * @param customVideoView
     */
    void setCustomVideoView(IHmcpIJKVideoView customVideoView);

    /**
     * 更新时间戳
     * @param pCTokenStr    token
     * @param pTimestampSeconds    时间戳
     * @return false : 更新时间戳失败
     */
    boolean updateCTokenTimeStamp(String pCTokenStr, Long pTimestampSeconds);

    /**
     * Registers the frame callback; there is no getter or remove method, so replacing it means
     * calling this again.
     */
    void setHmFrameCallback(HmFrameCallback callback);

    /**
     * Same pattern as setHmFrameCallback: a single setter per callback type.
     */
    void setHmStreamerIPCallback(HmStreamerIPCallback callback);

    /**
     * 远程查询游戏资源
     *
     * @param callback 查询结果回调
     */
    void queryCloudFile(QueryCallback callback);

    /**
     * 远程搜索文件
     *
     * @param callback 搜索结果回调
     */
    void searchCloudFile(SearchCallback callback);

    /**
     * 获取工作目录文件
     *
     * @param cloudOperation cloudFile 操作
     */
    void getWorkingFile(CloudOperation cloudOperation, WorkingFileCallback callback);

    /**
     * 远程下载文件
     *
     * @param files        要下载的文件列表
     * @param downloadMode 下载模式
     * @param callback     下载结果回调
     */
    void download(List<CloudFile> files, DownloadMode downloadMode,
                  DownloadCallback callback);

    /**
     * 取消下载
     */
    void cancelDownload();

    /**
     * 批量上传
     *
     * @param cloudFiles                  要批量上传的文件列表
     * @param batchCloudOperationListener 操作结果回调
     */
    void batchUpload(List<CloudFile> cloudFiles, BatchCloudOperationListener batchCloudOperationListener);

    /**
     * 取消单个文件的下载
     *
     * @param cancelFile 需要取消下载的文件
     * @param callback   取消下载完成回调
     */
    void cancelDownload(CloudFile cancelFile, CancelCallback callback);

    /**
     * 取消上传
     */
    void cancelUpload();

    /**
     * 获取指定操作指定文件状态
     *
     * @param cloudOperation 上传或下载操作
     * @param cloudFile      要查询的文件
     */
    int getCloudFileStatus(CloudOperation cloudOperation, CloudFileProtocol cloudFile);

    /**
     * 远程下载文件
     *
     * @param cloudFile 文件信息
     */
    void download(CloudFile cloudFile);

    /**
     * 远程下载文件
     *
     * @param cloudFile                  文件信息
     * @param cloudOperationListener 下载结果回调
     */
    void download(CloudFile cloudFile,
                  CloudOperationListener cloudOperationListener);


    /**
     * 远程上传文件
     *
     * @param cloudFile                  文件信息
     * @param cloudOperationListener 上传结果回调
     */
    void upload(CloudFile cloudFile, CloudOperationListener cloudOperationListener);

    /**
     * 远程上传文件
     *
     * @param cloudFile          文件信息
     */
    void upload(CloudFile cloudFile);

    /**
     * 更新文件信息
     *
     * @param cloudOperation 操作类型
     * @param cloudFiles         要更新状态的文件信息
     */
    void updateCloudFile(CloudOperation cloudOperation, List<CloudFile> cloudFiles, UpdateCallback callback);

    /**
     * Raw audio bytes with no format arguments, so the implementation fixes the encoding it
     * expects.
     */
    void sendAudioData(byte[] audioData);

    /**
     * Registers the audio record source callback; sendAudioData pushes audio in the other
     * direction.
     */
    void setAudioRecordCallback(AudioRecordSourceCallback callback);

    /**
     * 更新gameUid
     *
     * @param bundle Bundle 包含gameUid
     */
    void updateGameUID(Bundle bundle ,OnUpdataGameUIDListener onUpdataGameUIDListener);

    /**
     * Takes a long time value and reports through OnRequestAliveListener; requestStopKeepAlive
     * uses the same listener type.
     */
    void requestKeepAlive(long time, OnRequestAliveListener onRequestAliveListener);

    /**
     * Takes no time value, only the listener shared with requestKeepAlive.
     */
    void requestStopKeepAlive(OnRequestAliveListener onRequestAliveListener);

    /**
     * A single boolean switch; there is no getter here for the current transport.
     */
    void switchMobileNetworkTransport(boolean isMobile);

    /**
     * Four separate address getters, this one and getInputUrl, getStreamUrl and
     * getStreamingDomain, each returning a plain String.
     */
    String getInstanceAccessUrl();

    String getInputUrl();

    String getStreamUrl();

    String getStreamingDomain();

    /**
     * Replaces a token keyed by an int type; the meaning of each type value is fixed by the
     * implementation.
     */
    void refreshTransferToken(int type, String token);

    /**
     * 发送场景停止消息
     */
    void sendSceneStopMessage(long gameRealTimeMills, String arcType);

    /**
     * The four control methods, this one through controlPlay, share one OnContronListener type for
     * their results.
     */
    void queryControlUsers(OnContronListener onContronListener);

    /**
     * Hands over a list of ControlInfo entries in one call, answered through the same listener
     * type as queryControlUsers.
     */
    void distributeControlPermit(List<ControlInfo> users, OnContronListener onContronListener);

    void getPinCode(OnContronListener onContronListener);

    void controlPlay(Control type, OnContronListener onContronListener);

    /**
     * Result arrives only through the OnJoinBattleListener, as the method returns void.
     */
    void joinBattle(InternalJoinBattle joinBattle, OnJoinBattleListener listener);

    /**
     * 测试播放
     */
    void playForTesting(PlayTestData playTestData);

    /**
     * Takes no arguments and returns nothing, paired with stopRecord.
     */
    void startRecord();

    void stopRecord();

    /**
     * Optional: the default never calls the RemoteCaptureListener.
     */
    default void remoteCapture(RemoteCaptureParameters parameters, RemoteCaptureListener listener) {}

    /**
     * Requests a page of the image list: start is the first position, count the page size, e.g.
     * start 20 and count 10 for a third page of ten.
     */
    boolean requestRemoteImageList(int start, int count, OnCloudImageListListener listener);

    /**
     * 开启麦克风录音
     * @param startRecordStreamListener 开启录音监听
     */
    void startRecordStream(StartRecordStreamListener startRecordStreamListener);

    /**
     * 停止向云端发送麦克风
     * @param stopRecordStreamListener 停止录音监听
     */
    void stopRecordStream(StopRecordStreamListener stopRecordStreamListener);

    /**
     * 切换Webrtc使用本地键盘的方式
     */
    default boolean switchLocalKeyboard(boolean isLocalKeyboard){
        // Default when not overridden; false also means the switch was not made.
        return false;
    }  //切换Webrtc使用玩家本地键盘

    /**
     * 切换是否启动webrtc键盘
     */
    default boolean switchKeyboard(boolean isKeyboard){
        // Same default as switchLocalKeyboard, so a non-overriding implementation reports every
        // switch as not done.
        return false;
    } //切换Webrtc键盘

    /**
     * 切换是否启动webrtc带宽自适应
     */
    default boolean switchBandWidthDetection(boolean isOn){
        // Default false, as for the other two switch methods.
        return false;
    } //切换Webrtc带宽自适应

    /**
     * 虚拟摇杆是否显示
     */
    default boolean isVirtualStickShow() {
        // Default false, so a non-overriding implementation always reports the stick hidden.
        return false;
    }

    /**
     * 显示虚拟摇杆
     */
    default boolean showVirtualStick(boolean isWebrtc){
        // Default false regardless of isWebrtc.
        return false;
    }

    /**
     * 显示键盘
     */
    default boolean showVirtualKeyboard(boolean isWebrtc){
        // Default false regardless of isWebrtc, matching showVirtualStick.
        return false;
    }
    /**
     * 设置虚拟摇杆透明度
     *
     * @param alpha 透明度
     */
    default void setVirtualStickAlpha(float alpha) {
    }

    /**
     * 获取虚拟按钮透明度（虚拟按钮包含虚拟摇杆、虚拟鼠标、虚拟键盘）
     */
    default float getVirtualDeviceAlpha() {
        // Default 0 even though setVirtualStickAlpha's default ignores its value, so set and get
        // don't round-trip unless both are overridden.
        return 0;
    }

    /**
     * 沉浸式虚拟设备位置调整
     *
     * @param isShow 显示或隐藏虚拟摇杆和虚拟按键，false-隐藏
     */
    default void enterVirDeviceEditMode(VirtualOperateType type, boolean isShow) {

    }

    /**
     * 设置虚拟设备的基础缩放比例
     *
     * @param scale
     */
    void setVirtualBaseScale(float scale);

    /**
     * 设置摇杆左右拨动的反向
     *
     * @param isOpen {true|false} 开启反向
     */
    default void setXAxisReverse(boolean isOpen) {
    }

    /**
     * 设置摇杆上下拨动的反向
     *
     * @param isOpen {true|false} 开启反向
     */
    default void setYAxisReverse(boolean isOpen) {
    }

    /**
     * 获取是否开启虚拟摇杆震动
     */
    default boolean getVirtualKeyVibrate() {
        // Default false, while setKeyPressedVibrator's default ignores its argument.
        return false;
    }

    /**
     * 设置按键震动 on/off
     *
     * @param enable true|false
     */
    default void setKeyPressedVibrator(boolean enable) {
    }

    /**
     * 获取云端输入法类型
     */
    void getCloudImeType(GetCloudIMECallback getCloudIMECallback);

    /**
     * 切换输入法
     */
    void switchIME(SwitchIMECallback switchIMECallback);
    
    /**
     * 切换原生横竖屏
     */
    void setScreenOrientation(ScreenOrientation orientation);

    /**
     * Getter for the value passed to setScreenOrientation.
     */
    ScreenOrientation getScreenOrientation();

    /**
     * Width and height each have their own getter and setter pair.
     */
    int getScreenWidth();

    void setScreenWidth(int screenWidth);

    int getScreenHeight();

    void setScreenHeight(int screenHeight);

    /**
     * Takes the ratio as an int, not a float.
     */
    void setDevicePixelRatio(int ratio);

    /**
     * Takes no arguments, so it works from state the implementation already holds, such as the
     * screen size set above.
     */
    void setImageSize();

    /**
     * Returns the TransferHelper the implementation delegates transfer work to.
     */
    TransferHelper getTransferDelegate();

    /**
     * Overloads the no-argument getMouseSensitivity by parameter list; the default ignores its
     * argument and returns nothing.
     */
    default void getMouseSensitivity(float pMouseSensitivity) {
    }

    /**
     * 按宽高从列表中获取分辨率
     *
     * @return
     */
    ResolutionInfo getResolution(final List<ResolutionInfo> pResolutions, final String pWidth, final String pHeight);

    /**
     * 设置物理鼠标观看模式的灵敏度
     *
     * @param sensitivity sensitivity of physical mouse
     */
    default void setPhysicalMouseViewOnSensitivity(float sensitivity) {
    }

    /**
     * 设置固定的手柄类型，不再自动识别手柄类型
     *
     * @param gamepadType
     */
    default void setFixedGamepadType(GamepadType gamepadType) {
    }

    /**
     * 图像增强功能
     * usingTheEnhancedFeature = true, 开启图像增强功能
     */
    default void imageEnhancement(boolean usingTheEnhancedFeature, float coef) {
    }

    /**
     * 开启陀螺仪
     */
    default void enableGyroscope(GyroscopeActivateMode mode) {
    }

    /**
     * 关闭陀螺仪
     */
    default void disableGyroscope() {
    }

    /**
     * set gyroscope to mouse sensitivity
     * 设置陀螺仪左右（x轴方向）映射为鼠标移动的灵敏度
     *
     * @param sensitivity param
     */
    default void setGyroToMouseXSensitivity(int sensitivity) {
    }

    /**
     * set gyroscope to mouse sensitivity
     * 设置陀螺仪上下（y轴方向）映射为鼠标移动的灵敏度
     *
     * @param sensitivity param
     */
    default void setGyroToMouseYSensitivity(int sensitivity) {
    }

    default float getFunctionSensitivity() {
        // Unlike getMouseSensitivity's default of 0, this default reports 1.
        return 1;
    }

    /**
     * Setter paired with isLoadingShow below.
     */
    void setLoadingShow(boolean isShow);

    boolean isLoadingShow();

    /**
     * A single boolean toggle; there is no matching getter here.
     */
    void setChangeStreamStatus(boolean enable);

    /**
     * Optional: the default drops the listener, so OnContronListener results are delivered only by
     * implementations that override it.
     */
    default void setControlListener(OnContronListener listener) {}

    /**
     * Takes the game to restart as an int index.
     */
    void restartGame(int gameIndex);

    /**
     * Result arrives through the ColorModeListener argument; the method returns void.
     */
    void setColorMode(ColorMode colorMode, ColorModeListener Listener);

    /**
     * 设置键盘映射手柄的开关
     */
    default void setKeyboardMapperGamepadEnable(boolean enable) {}

    /**
     * 设置触屏滑动映射摇杆的开关
     */
    default void setTouchesMoveMapperRockerEnable(boolean enable) {}

    /**
     * 触屏时是否展示虚拟设备
     * */
    default void setShowVirtualRawKey(boolean enable){
    }

    /**
    * 沉浸式非WEB虚拟键盘（Surface）
    * */
    default void setVirtualKeyboardSurfaceView(VirtualKeyboardSurfaceView view) {
    };

    /**
     * Getter paired with setHmcpPlayerListener below, so a caller can read back the current player
     * listener.
     */
    HmcpPlayerListener getHmcpPlayerListener();

    void setHmcpPlayerListener(HmcpPlayerListener listener);

    /**
     * The UI listener has a setter only, unlike the player listener.
     */
    void setUIListener(HmcpUIListener listener);

    /**
     * Takes the state as a bare int; the allowed values are fixed by the implementation.
     */
    void setPlayerState(int state);

    /**
     * Optional: the default ignores the flag.
     */
    default void setAutoShowIME(boolean show){}
    /**
     * Default answer ARM, returned without consulting isX86Game, so the two agree only if an
     * implementation keeps them in step.
     */
    default GameArchitectureType getGameArchitectureType(){return GameArchitectureType.ARM; }

    /**
     * 返回游戏
     * */
    void backToGame();

    /**
     * 请求关键帧
     * */
    default void requestKeyFrame(){
    }

    /** 获取触屏模式
     * */
    default TouchMode getTouchMode(){
        // Default TOUCH_MODE_NONE, paired with setTouchMode's default of false, so a
        // non-overriding implementation neither has nor accepts a touch mode.
        return TouchMode.TOUCH_MODE_NONE;
    }

    /** 设置触屏模式
     * */
    default boolean setTouchMode(TouchMode touchMode){
        // Default false: the requested mode is not applied.
        return false;
    }

    default VirtualOperateType getOperateType() {
        // Default NONE, the same type enterVirDeviceEditMode takes.
        return VirtualOperateType.NONE;
    }

    String getAppName();

    CloudPlayInfo getCloudPlayInfo();

    String getCloudPlayStatusCode();

    HashMap<String, String> getMetaInfos();

    List<TipsInfo> getTipsInfo();

    /**
     * Returned as a long timestamp; resetInputTimer is the call that restarts the input timing.
     */
    long getLastUserOperationTimestamp();

    /**
     * 重置输入计时
     */
    int resetInputTimer();

    /**
     * Overloads the no-argument resetInputTimer with a flag; both return an int.
     */
    int resetInputTimer(boolean reset);

    /**
     * Passes one permission name and its grant result per call.
     */
    void handlePermissionResult(String permission, boolean granted);

    Bitmap getShortcut();

    /**
     * Checks a bitmap against a float threshold and returns an int result, not a boolean.
     */
    int checkBitmap(Bitmap bitmap, float threshold);

    boolean isTurnOffVideo();

    boolean isSwitchAuto();

    /**
     * Query paired with the turnOnSound and turnOffSound commands below.
     */
    boolean isOnSound();

    void turnOnSound();

    /**
     * Counterpart to turnOnSound; neither returns a result.
     */
    void turnOffSound();
}
