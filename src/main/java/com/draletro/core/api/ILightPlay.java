/*
 * Declares the player control surface that createILightPlay in this package's factories hands out.
 * It covers configuration setters and queries, several init and prepare variants, rendering and
 * playback start, and stream quality settings. It also covers input, file, recording and
 * virtual-pad operations, plus a large set of listener setters through which events come back. The
 * existing comments fix a few call orders, such as setTargetUuid after setEntryUuid and
 * setCutoutSize before onActivityResult. Many operations report through callbacks rather than
 * return values.
 */
package com.draletro.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;

import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.core.common.upload.IUploadListener;
import com.draletro.core.datacenter.DevMode;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.AreaSpecInfo;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.DevType;
import com.draletro.play.api.EDataScene;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.GameAction;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LPEnv;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.NetworkPriority;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnAudioDataListener;
import com.draletro.play.api.OnAudioListener;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnChangeResolutionCallBack;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnInputControllerListener;
import com.draletro.play.api.OnLocationListener;
import com.draletro.play.api.OnLogUploadListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.OnSensorListener;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.api.VideoColorSpace;
import com.draletro.play.api.network.IDownloadLimitListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Every member is an abstract method; there are no constants and no default methods.
 */
public interface ILightPlay {
    /**
     * wifi弱网环境下使用，开启后，云端SDK在进行视频hevc编码时，会将编码策略调整为低延迟策略。
     */
    void setWifiLowLatency(boolean enable);

    /**
     * 创建sdk实例时调用，用于push端业务
     */
    void setEntryUuid(long value);

    /**
     * 在调用setEntryUuid之后调用
     * 仅支持一对一push
     */
    void setTargetUuid(long value);

    /**
     * 仅用于log上传
     */
    void setMeetingId(String value);

    /**
     * Takes only an area type; the overload below also takes a list of AreaSpecInfo.
     */
    void setAreaType(int areaType);

    void setAreaType(int areaType, List<AreaSpecInfo> list);

    /**
     * 设置收发端协议版本 0: 使用新协议 1：使用旧协议
     * @param streamProtocol
     */
    void setStreamProtocol(int streamProtocol);

    /**
     * 调用SDK接口上报云端控制SDK断开连接errcode. 调用后：
     * 1、发送停止流包 STOP_STREAM
     * 2、停止播放、推流，发送DISCONNECTCLOUD信号，停止/关闭数据通道
     * 3、重置断开SDK连接重连检测时间
     * 4、在重连检测时间段内不会进行重连操作
     * 5、用户需在session_timeout回调继续调用STOP接口
     */
    void reportErrcode(int errcode);
    /**
     * 重置断开SDK连接重连重连任务的时间
     * 双机同一时刻有且仅有一个挂机时间的任务，会覆盖已有的任务
     * 时间到达时触发重连，除非已经发送stop包销毁SDK重置此任务
     *
     * @param interval 挂机时间, seconds
     */
    void resetHangUpTime(int interval);

    /**
     * 修改设备信息
     *
     * @param data data
     * @param callBack callback
     */
    void updateBaseInfo(JSONObject data, BaseCallBack callBack);

    /**
     * 设置应用Token
     *
     * @param appToken appToken
     */
    void setAppToken(String appToken);

    /**
     * 设置归档id
     *
     * @param value archive id
     */
    void setArchiveId(long value);

    /**
     * 设置归档名称
     */
    void setArchiveName(String value);

    /**
     * @return the address of qr code
     */
    String getQrcodeAddress();

    /**
     * 获取二维码触屏、手柄模式 web 地址
     *
     * @param onWebAddressCallBack 获取连接结果回调
     */
    void getWebAddressAsync(boolean remember, boolean isWiFi, OnWebAddressCallBack onWebAddressCallBack);

    /**
     * 调用接口进行手柄释放
     *
     * @param inputEntity 释放手柄所需要携带的信息
     * @param onWebAddressCallBack 获取连接结果回调
     */
    void releaseGamePadAsync(InputEntity inputEntity, OnWebAddressCallBack onWebAddressCallBack);

    /**
     * 获取惊喜糖果链接
     *
     * @param onResultCallBack 获取连接回调
     */
    void getMiniProgramParamsAsync(boolean isWiFi, OnWebAddressCallBack onResultCallBack);

    /**
     * Takes game data as a byte array, while sendGameActionData takes a GameAction with a String.
     */
    void sendGameData(byte[] base64String);

    void sendGameActionData(GameAction gameAction, String data);

    /**
     * Registers an OnGameDataListener; the two send methods above return nothing themselves.
     */
    void setGameDataListener(OnGameDataListener gameDataListener);

    /**
     * Boolean query on H.265 use; tryH264, setPreferHEVC and forceH265 are the related switches.
     */
    boolean isH265();

    /**
     * 游戏录制开启
     */
    void startRecording();

    /**
     * 游戏录制关闭
     */
    void stopRecording();

    /**
     * 游戏录制暂停
     */
    void pauseRecording();

    /**
     * 游戏录制继续
     */
    void resumeRecording();

    /**
     * 强制刷新frame.
     */
    void setActiveState();


    /**
     * 切换原生后台，模拟切后台
     */
    void pauseGame();

    /**
     * 切换到云游，模拟切前台
     */
    void resumeGame();

    /**
     * Reports its outcome through OnRestartGameCallBack rather than a return value.
     */
    void restartGame(OnRestartGameCallBack callBack);

    /**
     * Passes parameters as a String tagged with a GameType, while setGameType below takes a plain
     * int.
     */
    void setGameParams(GameType gameType, String params);

    void setGameType(int gameType);

    /**
     * 设置云机分辨率
     */
    void setRoom(int width);

    /**
     * 开启或关闭语音
     *
     * @param audioMute true：关闭，false：开启
     */
    void setAudioMute(boolean audioMute);

    /**
     * 是否接管摇一摇接口功能，未开启接管功能回调onSensorChangeEx
     */
    void setVibrate(boolean vibrate);

    /**
     * 是否开启可变帧率
     */
    void enableVfr(boolean enable);

    /**
     * 是否使用SDKUI输入法
     */
    void useSDKInputUi(boolean useSDKInputUi);

    /**
     * 设置是否拦截第一条输入命令.
     */
    void interceptFirstCmdAndConsume(boolean intercept);

    /**
     * 设置timeout回调
     */
    void setOnForceQuitListener(OnForceQuitListener listener);

    /**
     * 设置大小请在onActivityResult之前
     * @param cutoutWidth   cutout高度
     * @param statusWith    通知栏高度
     */
    void setCutoutSize(int cutoutWidth, int statusWith);

    /**
     * The location arrives through the OnLocationListener; nothing is returned.
     */
    void getLocation(OnLocationListener locationListener);

    /**
     * Declared void with no callback parameter, so this call does not return the volume.
     */
    void getVolumeAsync();

    void setVolume(int volume);

    boolean isVibrateOpend();

    /**
     * 设置是否屏蔽系统鼠标（镜头模式）
     */
    void setMouseRelativeMode(boolean isBlockMouse);

    /**
     * Takes a DevMode; setDevModeInt takes an int, and getDevMode returns a DevMode.
     */
    void setDevMode(DevMode devMode);

    void setDevType(DevType devType);

    /**
     * 按键事件是否交给SDK处理
     */
    void setKeyEventHandleInSDK(boolean handleInSDK);

    /**
     * 获取视频的实际分辨率
     */
    int[] getRealVideoSize();

    /**
     * Results come back through OnUserResouceInfoCallBack.
     */
    void getAllUserResourceInfo(OnUserResouceInfoCallBack callBack);

    /**
     * Boolean query beside setMouseRelativeMode.
     */
    boolean isMouseRelativeMode();

    /**
     * This getter and the next two return Strings directly, while the Async address getters answer
     * through OnWebAddressCallBack.
     */
    String getGameDataLogAddress();

    String getDownloadImageUrlWithFile(String filePath);

    String getUploadImageUrl();

    /**
     * Takes the payload as a plain Object tagged with an ActionType.
     */
    void sendFileData(ActionType actionType, Object json);

    /**
     * Returns the UUID as a String, while setEntryUuid and setTargetUuid take longs.
     */
    String getUuId();

    /**
     * Returned directly, unlike getWebTouchAddressAsync and getWebAddressAsync, which use a
     * callback.
     */
    String getWebGamePadAddress();

    /**
     * Reports through OnWebAddressCallBack, with Wi-Fi and mobile-data flags passed explicitly.
     */
    void getWebTouchAddressAsync(boolean isWiFi, boolean isMobileData, OnWebAddressCallBack pOnWebAddressCallBack);

    /**
     * Virtual-pad allocation takes a user id and answers through OnControlVPadCallBack;
     * releaseControlVPad takes the same two arguments.
     */
    void allocateControlVPad(OnControlVPadCallBack callBack, int userId);

    /**
     * Takes an int timeout and a long id, answering through the same callback type as
     * allocateControlVPad.
     */
    void manageRecycleControlVPad(OnControlVPadCallBack callBack, int timeout, long id);

    void setNoFreeVPad(boolean noFreeVPad);

    /**
     * Declared beside pauseStream and recoverStream; all three take no arguments.
     */
    void resumeStream();

    /**
     * isDisableInputMouseAndKeyBoard is the matching query.
     */
    void disableInputMouseAndKeyBoard(boolean disableMouseAndKeyBoard);

    @Deprecated
    void setOrientation(PlayOrientation orientation);

    /**
     * Declared void with no parameters, so it returns no result itself.
     */
    void queryInputType();

    /**
     * Same arguments as allocateControlVPad.
     */
    void releaseControlVPad(OnControlVPadCallBack callBack, int userId);

    void openGamePadMouseMode(boolean open);

    void openFloatViewInput(boolean open);

    /**
     * Takes a full path and a download name, and the results arrive through OnFileDataCallBack.
     */
    void getFileData(String fullPathName, String downloadName, OnFileDataCallBack onFileDataCallBack);

    /**
     * Takes a file URL and a file name, and reports through OnResultCallBack.
     */
    void getScreenShotFile(String fileUrl, String fileName, OnResultCallBack onResultCallBack);

    String getChargeId();

    /**
     * The log path is a String; setLogAdapter sets the logging component separately.
     */
    void setLogPath(String value);

    /**
     * Returns an android.os.Vibrator.
     */
    Vibrator getVibrator();

    /**
     * Boolean query beside showCursor.
     */
    boolean isShowCursor();

    void tryH264(boolean open);

    /**
     * Same parameters as Activity.onActivityResult, so a host activity can forward its own call;
     * setCutoutSize has to come before it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    int getMaxTotalVPad();

    void showCursor(boolean isShow);

    /**
     * Takes a URL and answers through OnAsyncTaskCallback, the same callback type that
     * setSessionTimeout uses.
     */
    void getSessionTimeout(String url, OnAsyncTaskCallback asyncTaskCallback);

    /**
     * Takes three int timeouts with the same callback type as getSessionTimeout.
     */
    void setSessionTimeout(int first, int second, int third, OnAsyncTaskCallback asyncTaskCallback);

    void sendDataToClipBoard(String data);

    void sendPasteData(String pasteData);

    /**
     * Takes the transfer type as an int, while setFileTransferAction takes a FileTransferAction.
     */
    void fileExplorer(int fileTransferType);

    /**
     * Boolean query beside interceptFirstCmdAndConsume.
     */
    boolean isInterceptFirstCmd();

    /**
     * The frame arrives through OnFrameCaptureCallback; nothing is returned.
     */
    void captureFrame(OnFrameCaptureCallback onFrameCaptureCallback);

    void hideSystemMouse(boolean hideSystemMouse);

    void sendInputCoverData(String string);

    /**
     * First of three prepareForParams overloads: a ticket with a Bundle.
     */
    void prepareForParams(String ticket, Bundle bundle);

    /**
     * Second overload: a ticket with two byte arrays.
     */
    void prepareForParams(String ticket, byte[] pubicKey, byte[] priviteKey);

    /**
     * Returns the flow id as a String; the eight-argument init and startDirectConnect take flow
     * ids as parameters.
     */
    String getFlowId();

    void disableDecodeFlow();

    /**
     * Takes only a callback, not an Android Configuration, and results come through
     * OnChangeResolutionCallBack.
     */
    void onConfigurationChanged(OnChangeResolutionCallBack callBack);

    void enableAutoRequestPermission(boolean enable);

    boolean isDisableInputMouseAndKeyBoard();

    void enableNativeIME(boolean enableNativeIME);

    /**
     * Boolean query beside enableNativeIME.
     */
    boolean isNativeIME();

    /**
     * Takes the audio as a byte array.
     */
    void sendAudioAacData(byte[] base64String);

    /**
     * One call both starts and stops recording, chosen by the boolean, with an OnAudioListener.
     */
    void startAudioRecord(boolean start, OnAudioListener audioListener);

    /**
     * @param path 截图文件路径
     * @param archiveId 归档id
     */
    void saveFile(String path, int archiveId);

    /**
     * 游戏截图回调
     */
    void startScreenshot(OnScreenshotCallBack callBack);

    void onResume();

    void onStop();

    void hideParentView(boolean hidden);

    /**
     * Bitrate can be set as a level here, in kbps with setBitRateKbps, as a PlayBitRate with
     * setBitRateEnum, or together with other settings through setStreamParams.
     */
    void setBitRateLevel(int level);

    /**
     * Takes an int, where setDevMode takes a DevMode.
     */
    void setDevModeInt(int devMode);

    /**
     * isDisableAllInputCmd is the matching query.
     */
    void disableAllInputCmd(boolean withoutTouchScreen);

    boolean isDisableAllInputCmd();

    /**
     * 设置键盘触屏映射文件
     */
    void setKeyEventRemapping(String json);

    /**
     * 设置动态码率
     * @param level 码率等级
     */
    void setBitrateAdjustMode(BitrateAdjustMode level);

    void openUsbDriverService();

    /**
     * Takes a standard View.OnGenericMotionListener.
     */
    void setOnGenericMotionListener(View.OnGenericMotionListener listener);

    /**
     * Needs a Context and reports through OnLogUploadListener, while uploadLocalLog uses an
     * IUploadListener.
     */
    void asyncUploadLog(Context context, OnLogUploadListener logUploadListener);

    void startZoom();

    void stopZoom();

    /**
     * Overload of the no-argument release with a sync flag.
     */
    void release(boolean sync);

    int getRetrievedTime();

    /**
     * The engine server address comes as a String from getEngineServerIp and an int base port from
     * here.
     */
    int getEngineServerBasePort();

    String getEngineServerIp();

    /**
     * Takes width, height and stride as ints and returns a boolean result.
     */
    boolean setCloudYUVData(int in_width, int in_height, int in_stride);

    DevMode getDevMode();

    /**
     * Returns a version String, separate from the one InnerFactory.getLiteVersion reports.
     */
    String getVersion();

    /**
     * 获取当前拥有的虚拟手柄id
     */
    int getCurrentVPadId();

    /**
     * 设置log日志组件
     */
    void setLogAdapter(LogAdapter loggerAdapter);

    /**
     * 修改播放模式，需要与 Stream 配合使用
     */
    void setJoinMethod(PlayMode playMode);

    /**
     * Takes a list of PlayMode, while setJoinMethod takes a single one.
     */
    void setSupportPlayMode(List<PlayMode> playModes);

    /**
     * Takes a disconnect mode and two time values as ints.
     */
    void setDataChannelMonitorConfig(int dataChannelDisconnectMode,
                                     int playerHangUpTime,
                                     int playerNoFrameTime);

    /**
     * 初始化播放器
     *
     * @param context 应用的context
     * @param appId SDK的AppId
     * @param deviceCode 支付页面生成的二维码内容
     * @param accessToken 应用的AccessToken
     * @param gid gid
     * @param appUserId 支付页面生成的二维码内容
     * @param isPhone 是否是竖屏模式
     */
    void init(Context context, String appId, String deviceCode, String accessToken,
                     String gid, String appUserId, boolean isPhone);

    /**
     * 初始化播放器
     *
     * @param context 应用的context
     * @param appId SDK的AppId
     * @param deviceCode 支付页面生成的二维码内容
     * @param accessToken 应用的AccessToken
     * @param gid gid
     * @param appUserId 支付页面生成的二维码内容
     * @param flowId 支付页面生成的二维码内容
     * @param isPhone 是否是竖屏模式
     */
    void init(Context context, String appId, String deviceCode, String accessToken,
              String gid, String appUserId, String flowId, boolean isPhone);

    /**
     * 通过token方式初始化播放
     *
     * @param context Android SDK的context
     * @param appId 客户ID
     * @param auth 授权码
     * @param accessKeyId 客户KeyId
     * @param accessKeySecret 客户keySecret
     * @param timestamp 请求时间戳
     * @param nonce 唯一随机数
     * @param signature 签名
     * @param deviceUd 设备唯一标识
     * @param isPhone 是否是竖屏模式
     */
    void initAuth(Context context, String appId, String auth, String accessKeyId,
                  String accessKeySecret, long timestamp, String nonce,
                  String signature, String deviceUd, boolean isPhone);

    /**
     * 直连模式跳转
     *
     * @param pkFlowId 票据
     */
    void startDirectConnect(String pkFlowId);

    /**
     * 直连模式跳转
     *
     * @param pkFlowId 票据
     */
    void startDirectConnect(String pkFlowId, LightPlayView streamLayout,
                            Activity activity);

    /**
     * 初始化SDK
     *
     * @param application application
     */
    void initSDK(Context application, Bundle bundle);

    /**
     * 初始化SDK
     *
     * @param application    application
     * @param seedDeviceCode seedDeviceCode
     * @param gid            gid
     */
    void initSDK(Context application, String seedDeviceCode, String gid,
                 String deviceCode);

    /**
     * 通过票据方式初始化播放
     *
     * @param context 应用的context
     * @param appId SDK的AppId
     * @param gid 随机数
     * @param pkFlowId 支付页面生成的二维码内容
     */
    void initSDKWithTicket(Context context, String appId, String pkFlowId, String gid,
                           String deviceCode, long version);

    /**
     * 设置分辨率和帧率
     *
     * @param streamScheme 分辨率和帧率
     */
    void prepare(String streamScheme);

    /**
     * 设置分辨率和帧率和码率
     *
     * @param streamScheme      分辨率和帧率
     * @param quitDeviceCode    退出的设备码
     */
    void prepare(String streamScheme, String quitDeviceCode);

    /**
     * 取消初始化
     */
    void uninit();

    /**
     * Kbps as an int; getBitRateKbps returns an int.
     */
    void setBitRateKbps(int preBitratekbps);

    /**
     * 设置视频流的播放组件
     *
     * @param playerView playerView
     * @param activity
     */
    void setRenderTarget(LightPlayView playerView, Activity activity);

    /**
     * Overload with no view; the other takes a LightPlayView and an Activity, like setRenderTarget
     * and startRender.
     */
    void startPlay();

    void startPlay(LightPlayView playerView, Activity startActivity);

    /**
     * Same arguments as setRenderTarget.
     */
    void startRender(LightPlayView playerView, Activity activity);

    /**
     * Sensors are addressed by an int type, and openSensor also takes an int speed.
     */
    void closeSensor(int sensorType);

    void openSensor(int sensorType, int sensorSpeed);

    /**
     * Third prepareForParams overload, with stream scheme, device code and flow id Strings.
     */
    void prepareForParams(String streamScheme, String deviceCode, String flowId);

    void setResource(Resources resources, String packageName);

    /**
     * 获取播放状态
     */
    boolean isPlaying();

    /**
     * Contrast, saturation and brightness take floats, while sharpness takes an int.
     */
    void setContrastRatio(float ratio);

    void setSaturationRatio(float ratio);

    void setBrightnessRatio(float ratio);

    void setSharpRatio(int ratio);

    /**
     * Same parameters as Activity.onRequestPermissionsResult, so a host activity can forward its
     * own call.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 暂停播放的音视频数据
     */
    void pauseStream();

    /**
     * 重启播放的音视频数据
     */
    void recoverStream();

    /**
     * Returns an Android SurfaceView.
     */
    SurfaceView getStreamView();

    /**
     * 释放播放资源
     */
    void release();

    void removeListeners();

    void setOnCatonListener(OnCatonListener onCatonListener);

    /**
     * Boolean query; setIpV6Priority is declared separately.
     */
    boolean isLsUseIpV6();

    boolean isGameVibrateOpend();

    /**
     * Returns a BitrateAdjustMode, the type setBitrateAdjustMode takes.
     */
    BitrateAdjustMode getBitrateAdjustMode();

    void setSpeedAdjustListener(IDownloadLimitListener listener);

    /**
     * Returns a PlayBitRate, the type setBitRateEnum takes.
     */
    PlayBitRate getBitRate();

    /**
     * Takes a PlayFrameRate, the type getFrameRate returns.
     */
    void setFrameRate(PlayFrameRate fps);

    /**
     * setScreenMode takes an EScreenMode, while setNativeFullScreen and setFullScreenMode take
     * booleans and isFullScreen is a boolean query.
     */
    void setScreenMode(EScreenMode mode);

    void setNativeFullScreen(boolean enable);

    int getBitRateKbps();

    /**
     * 更新token
     */
    void updateToken(String token);

    void setIpV6Priority(boolean ipV6Priority);

    void setGameVibrate(boolean enable);

    /**
     * 上传本地日志
     */
    void uploadLocalLog(IUploadListener iUploadListenerEx);

    /**
     * Each listener setter takes one listener; setOnAudioDataListener and one
     * setOnStreamDataListener overload also take an EDataScene.
     */
    void setOnPreparedListener(OnPlayPreparedListener listener);

    void setOnInputControllerListener(OnInputControllerListener listener);

    void setOnErrorListener(OnPlayErrorListener listener);

    void setOnStreamParamsListener(OnPlayStreamParamsListener listener);

    void setOnNetStatusListener(OnPlayNetStatusListener listener);

    boolean isFullScreen();

    /**
     * Returns a List of InputEntity, the type releaseGamePadAsync takes.
     */
    List<InputEntity> getAllInputDeviceInfo();

    void setOnStatusExListener(OnPlayStatusExListener listener);

    void setOnPermissionCallback(OnPermissionListener onRequestPermissionListener);

    void setOnAudioDataListener(OnAudioDataListener audioDataListener, EDataScene dataScene);

    void setStreamFitType(PlayStreamFitType streamFitType);

    /**
     * Sets quality, frame rate, bitrate and an int channel in one call, while setQuality,
     * setFrameRate and setBitRateEnum set them one at a time.
     */
    void setStreamParams(PlayQualityLevel qualityLevel, PlayFrameRate frameRate,
                         PlayBitRate preBitrateEnum, int channel);

    void setOnReleasedListener(OnPlayReleasedListener listener);

    void setOnStatusListener(OnPlayStatusListener onStreamListener);

    void setOnVibrateDataListener(OnVibrateDataListener vibrateListener);

    void setOnGamePadDataBackListener(OnGamePadDataListener listener);

    void setFullScreenMode(boolean fullScreen);

    void setBitRateEnum(PlayBitRate preBitrateEnum);

    void setWallPaperID(long id);

    void setTrafficStatsUid(int uid);

    /**
     * Takes a NetworkPriority, the type getNetworkPriority returns.
     */
    void setNetworkPriority(NetworkPriority id);

    NetworkPriority getNetworkPriority();

    void setEnv(LPEnv env);

    /**
     * Takes a PlayQualityLevel, the type getQuality returns.
     */
    void setQuality(PlayQualityLevel qualityLevel);

    /**
     * 获取当前分辨率
     *
     * @return The current resolution.
     */
    PlayQualityLevel getQuality();

    /**
     * 获取播放帧率（这个帧率是向云游SDK请求的，并非真实显示帧率）
     *
     * @return The current requested frame of play.
     */
    PlayFrameRate getFrameRate();

    void setUserPolicy(int userPolicy);

    void setOnStatsReportListener(OnStatsReportListener onStatsReportListener);

    void setReportExtraParams(ReportParams params);

    void setDirectDownloadMode(boolean directDownloadMode);

    void setOnFrameRenderedListener(OnFrameRenderedListener onFrameRenderListener);

    void setOnCloudTaskListener(OnCloudTaskListener cloudTaskListener);

    void setOnSensorListener(OnSensorListener listener);

    /**
     * Overload without an EDataScene; the next one takes one.
     */
    void setOnStreamDataListener(OnPlayStreamDataListener listener);

    void setOnStreamDataListener(OnPlayStreamDataListener listener, EDataScene dataScene);

    /**
     * Takes a String key with four Object values and returns a boolean, while debug_get looks up
     * by a String key alone.
     */
    boolean debug_set(String key, Object value, Object value2, Object value3, Object value4);

    Object debug_get(String key);

    void setSessionId(String sessionId);

    void setAddressConfig(AddressConfig config);

    /**
     * Takes a FileTransferAction, while fileExplorer takes an int type.
     */
    void setFileTransferAction(FileTransferAction action);

    VideoColorSpace getColorSpace();

    /**
     * 是否使用h265码
     */
    @Deprecated
    void forceH265(boolean isOpen);

    /**
     * 不解码帧，开启低延迟解码快速刷新动画帧
     * 适用于从云端获取动画流，但不显示动画帧
     */
    void setDecodeLowLatency(boolean isOpen);

    /**
     * 原始视频帧，cpu模式
     */
    void setOnFrameInfoListener(OnFrameInfoListener onFrameInfoListener);

    /**
     * Returns a Bundle, the type initSDK and prepareForParams also accept.
     */
    Bundle getClientAreaInfo();

    void setPreferHEVC(boolean value);

    /**
     * Takes a String and returns a boolean.
     */
    boolean isSupport4K(String value);

    void setPhysicalInputDeviceDisable(boolean disable);
}
