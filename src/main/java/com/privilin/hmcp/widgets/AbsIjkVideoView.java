package com.privilin.hmcp.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.listeners.OnGetControlResultListener;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.KeepAlivePayload;
import com.privilin.hmcp.utils.GameActionUtil;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.ColorMode;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.ControlInfo;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.GamePlatformType;
import com.privilin.hmcp.beans.GetCloudIMEMessage;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.HMInputOpData;
import com.privilin.hmcp.beans.HmInputOp;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.InternalJoinBattle;
import com.privilin.hmcp.beans.JoinBattle;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.JoyStickBean;
import com.privilin.hmcp.beans.PlayNotification;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResolutionInfoExtra;
import com.privilin.hmcp.beans.SdkStreamPayloadData;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.DpadMouseLongStepActiveTimer;
import com.privilin.hmcp.business.GamePadManager;
import com.privilin.hmcp.business.GetCloudImeTransaction;
import com.privilin.hmcp.business.GyroscopeHelper;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.PluginContext;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.device.input.enums.KeyType;
import com.privilin.hmcp.device.input.listener.DeviceInputListener;
import com.privilin.hmcp.device.input.manager.DeviceInputManager;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.EditStatus;
import com.privilin.hmcp.enums.ExitQueueInBGCancelType;
import com.privilin.hmcp.enums.GyroscopeActivateMode;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.input.HMInput;
import com.privilin.hmcp.input.HMInputConfig;
import com.privilin.hmcp.input.HMInputType;
import com.privilin.hmcp.input.listener.HMInputCallback;
import com.privilin.hmcp.input.sender.HMInputSenderFactory;
import com.privilin.hmcp.listeners.ArmMouseModelListener;
import com.privilin.hmcp.listeners.AudioRecordSourceCallback;
import com.privilin.hmcp.listeners.BatchCloudOperationListener;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.ColorModeListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.EventMappingModelListener;
import com.privilin.hmcp.listeners.EventModelListener;
import com.privilin.hmcp.listeners.GetCloudIMECallback;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmInputOpListener;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.IOperationDelayCallback;
import com.privilin.hmcp.listeners.IRenderViewBase;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.IStreamModel;
import com.privilin.hmcp.listeners.IVideoDelayCallback;
import com.privilin.hmcp.listeners.InputOpModelListener;
import com.privilin.hmcp.listeners.MappingInputTypeModelListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnEnableHighBitrateListener;
import com.privilin.hmcp.listeners.OnJoinBattleListener;
import com.privilin.hmcp.listeners.TvBattleModelListener;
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
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.StartRecordStreamListener;
import com.privilin.hmcp.listeners.StopRecordStreamListener;
import com.privilin.hmcp.listeners.StreamingCallback;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.model.ArmMouseModel;
import com.privilin.hmcp.model.DpadMouseModel;
import com.privilin.hmcp.model.EventMappingModel;
import com.privilin.hmcp.model.EventModel;
import com.privilin.hmcp.model.InputOpModel;
import com.privilin.hmcp.model.LocalKeyboardModel;
import com.privilin.hmcp.model.MappingInputTypeModel;
import com.privilin.hmcp.model.TokenTimeStampModel;
import com.privilin.hmcp.model.TvBattleModel;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.rtc.widgets.RtcModel;
import com.privilin.hmcp.rtmp.widgets.IHmcpIJKVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpModel;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.MotionEventUtil;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.ProtoBufUtil;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.VibratorUtil;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.views.HmVirtualTextureView;
import com.privilin.hmcp.widgets.beans.VirtualOperateType;
import com.privilin.hmcp.widgets.view.CircularProgressIndicatorView;
import com.privilin.hmcp.widgets.view.MouseView;
import com.privilin.hmcp.widgets.virtualkey.VirtualKeyboardSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.privilin.HmFrameDelayInfo;
import org.webrtc.privilin.audio.HmAudioConfig;
import org.webrtc.privilin.audio.HmAudioManager;
import org.webrtc.privilin.beans.CameraConfig;
import org.webrtc.privilin.listeners.HmPermissionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Base of the SDK's video views. It holds a session from play(Bundle) to release:
 * <ol>
 * <li>play(Bundle) keeps the start parameters and reports status 1 (ready); play() asks the SaaS
 * for a cloud service (action 211) through {@link HmcpRequest}.</li>
 * <li>The answer gives the cid and the access address; the access socket then carries the SaaS
 * operations (handleMessage in the subclasses): queue (6), instance (9/10/11), stream url (5/55,
 * pre-stream 62), game over (4) and the errors.</li>
 * <li>playPreparation hands the stream to the stream model (WebRTC or RTMP); its first frame is
 * status 102.</li>
 * </ol>
 * Status goes to the application as HmcpPlayerStatusCallback(json{status, data}); the listener is the
 * one set with setHmcpPlayerListener, else the view's Context when it implements HmcpPlayerListener.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IBaseHmcpVideoView,
        HmcpRequest.RequestCallback, WebSocketManager.AccessListener, HmPermissionHandler {
    private static final String TAG = AbsIjkVideoView.class.getSimpleName();

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    // mHmcpHandler messages
    protected static final int MSG_TIMER = 1;
    protected static final int MSG_FIRST_FRAME = 7;
    protected static final int MSG_NO_ACCESS = 8;

    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_PLAY_TIME = "playTime";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_APP_CHANNEL = "appChannel";
    private static final String KEY_C_TOKEN = "cToken";
    private static final String KEY_C_TOKEN_TIME_STAMP = "c_token_time_stamp";
    private static final String KEY_EXTRA_ID = "extraId";
    private static final String KEY_STREAM_TYPE = "streamType";
    private static final String KEY_GID = "gid";

    public static boolean TV_ROTATE = false;
    public static CloudPlayInfo cloudPlayInfo;

    // session
    protected HmcpManager mHmcpManager;
    protected Context mAppContext;
    protected HmcpRequest mRequestManager;
    protected IWebSocket mWebSocketManager;
    protected IStreamModel streamModel;
    protected IRenderViewBase mRenderView;
    public HMInput mHMInput;
    protected HMInputSenderFactory mInputSenderFactory;
    protected TransferHelper mTransferHelper;
    protected LocalKeyboardModel localKeyboardModel;
    protected EventModel mEventModel = new EventModel();
    protected EventMappingModel mEventMappingModel = new EventMappingModel();
    protected MappingInputTypeModel mMappingInputTypeModel = new MappingInputTypeModel();
    protected InputOpModel mInputOpModel = new InputOpModel();
    protected TvBattleModel mTvBattleModel = new TvBattleModel();
    protected TokenTimeStampModel mTokenTimeStampModel = new TokenTimeStampModel();
    protected DpadMouseModel mDpadMouseModel = new DpadMouseModel();
    protected boolean mDpadMouseLongStep;
    private final DpadMouseLongStepActiveTimer.DpadMouseLongStepActiveTimerListener mDpadMouseLongStepListener =
            new DpadMouseLongStepActiveTimer.DpadMouseLongStepActiveTimerListener() {
                @Override
                public void onLongStepActive(KeyEvent event) {
                    mDpadMouseLongStep = true;
                }

                @Override
                public void onNormalStepActive() {
                    mDpadMouseLongStep = false;
                }
            };
    protected ArmMouseModel mArmMouseModel;
    protected DeviceInputManager mDeviceInputManager;
    // release commands of the held gamepad keys, sent when the held keys are cleared
    protected Map<String, String> mDownEventMap = new ConcurrentHashMap<>();
    protected boolean mIsPCMouseMode;
    protected HmVirtualTextureView mVirtualView;
    protected VirtualKeyboardSurfaceView mVirtualKeyboardSurfaceView;
    protected GetCloudImeTransaction mGetCloudImeTransaction;
    protected IMEConfig mIMEConfig = new IMEConfig();
    private static final String SWITCH_IME_TYPE = "type_switch_ime";
    protected SwitchIMECallback mSwitchIMECallback;
    protected int mSwitchIMEType;
    private final Runnable mSwitchIMETimeout = () -> switchIMEResult(null);
    protected TouchUtil mTouchUtil;
    private GyroscopeHelper mGyroscopeHelper;
    public GlobalConfig mGlobalConfig = new GlobalConfig();
    public GamePlatformType mGamePlatformType = GamePlatformType.ARM;
    protected VirtualOperateType mDefaultOperateType;
    protected VirtualOperateType mOperateType = VirtualOperateType.NONE;
    protected ColorMode mColorMode;
    protected HmcpPlayerListener mListener;
    protected HmcpUIListener mUiListener;
    protected Handler mHandler;
    protected Handler mHmcpHandler;
    protected Bundle mPlayBundle;
    protected UserInfo mUserInfo;
    protected String mConfigInfo;
    protected IntentExtraData mExtraData;
    protected String mAppName;
    protected String mGid;
    protected String mCToken;
    protected ScreenOrientation mOrientation = ScreenOrientation.LANDSCAPE;
    protected int mScreenWidth;
    protected int mScreenHeight;

    // state
    protected int mPlayerState;
    protected int curConnectState;
    protected int curCloudServiceState;
    protected int currentApkType;
    protected int currentNetType;
    public int decodeType;
    protected int mCurrentState = STATE_IDLE;
    protected int mTargetState = STATE_IDLE;
    protected boolean isGameStart;
    protected boolean isBackground;
    protected boolean isGetControl;
    protected boolean isExchangeControl;
    protected boolean isGetCloudServiceSuccess;
    protected boolean mIsFirstGetCloudService = true;
    protected boolean isNeedShowSwitchSuccess;
    protected boolean isOperationStreamUrlReceived;
    protected boolean isOperationStreamUrlPreReceived;
    public boolean isCallbackFirstFrameArrived;
    public boolean isRecordOn;
    protected boolean isAudioMute;
    protected boolean closeStream;
    protected boolean mEntryQueue;
    protected boolean mInQueued;
    protected boolean mSwitchAuto;
    public boolean mNeedToSwitchRtmp;
    protected boolean SASS_SERVER_MAINTENANCE;
    protected boolean isNetworkOk = true;
    protected boolean isTurnOffVideo;
    protected boolean isStartPlayCallBack;
    protected boolean isHandleInputEvent = true;
    public boolean mHasOperatePermission = true;
    protected boolean mIsGamepadToMouse;
    protected boolean isLoadingShow;
    protected boolean isChangeStreamStatus = true;
    protected boolean isStartIM;
    protected boolean isBandwidthDetectionSwitch;
    protected boolean mIsVibratorDisabled;
    protected boolean mVirtualKeyVibrate = true;
    protected ELivingCapabilityStatus mLivingCapabilityStatus;
    protected int mSupportLiving = -1;

    // stream
    protected String mVInputUrl;
    protected String mVideoUrl;
    protected String mCloudFileUrl;
    protected String screenUrl;
    public String screenResolution;
    protected String encryption;
    protected int streamWidth;
    protected int streamHeight;
    protected int mShowWidth;
    protected int mShowHeight;
    protected long startPlayTime;
    protected int mBitRate;
    protected String currenteResolutionID;
    protected ResolutionInfo mCurResolution;
    protected ResolutionInfo mSetResolution;
    protected List<ResolutionInfo> mResolutionList;
    /** The code of onReceiveMetaInfos that marks fetched meta infos. */
    protected static final int META_INFOS_RECEIVED = -16711936;
    protected HashMap<String, String> mMetaInfos = new HashMap<>();
    protected List<TipsInfo> mTipsInfo;
    protected IntroImageInfo mIntroImageInfo;
    protected float mCurrentSound = 1.0f;
    protected long mLastUserOperationTimestamp;

    // retries
    protected int mRefreshStokenCount;
    protected String mResfreshStokenReasons = "";
    protected int mWsReconnectCount;
    protected int mInstanceReconnectCount;
    protected int mInstanceWsReconnectCount;
    private Runnable mRefreshStokenTask;
    private Runnable mTimerTask;
    private Runnable mExitQueueInBGTask;

    // statistics
    protected long mPlayerFPS;
    protected long mPlayerBitRate;
    protected int mFPSPeriod = 1;
    protected int mBandWidthPeriod = 1;
    protected int mBandWidthPeak;
    protected int mDecodeTimePeriod = 1;
    protected int mClockDiffUse;
    protected int mSeiDataSwitch;
    protected boolean isReportClockDiffLatency;
    protected FrameDataProxy mFrameDataProxy;
    protected CameraConfig mCameraConfig;
    protected ScreenShotManager mScreenShotManager = new ScreenShotManager();
    protected ScreenShotConfig mScreenShotConfig = new ScreenShotConfig();
    protected VideoViewDelayReportManager videoViewDelayReportManager;

    // callbacks
    protected JSONObject object;
    protected String promptMsg;
    protected OnLivingListener mOnLivingListener;
    protected OnContronListener mOnContronListener;
    protected CloudOperationListener mCloudOperationListener;
    protected OnRequestAliveListener mRequestKeepAliveListener;
    protected OnRelaunchGameListener mRelaunchGameListener;
    protected IHmcpIJKVideoView customIJKVideoView;
    protected Runnable mRequestAliveTimer;
    protected Runnable mStopAliveTimer;
    public HmStreamerIPCallback mHmStreamerIPCallback;
    public IOperationDelayCallback mOperationDelayCallback;
    protected IVideoDelayCallback mVideoDelayCallback;
    protected ISeiListener mSeiListener;
    protected HmFrameCallback mHmFrameCallback;
    protected StreamingCallback mStreamingCallback;
    protected OnStreamTypeChangeListener mStreamTypeChangeListener;
    protected OnSwitchStreamTypeListener mSwitchStreamTypeListener;
    protected OnSendWsMessageListener mWsMessageListener;
    protected CloudFileManager mCloudFileManager;
    protected FileDownloadUtil mFileDownloadUtil;
    protected Map<Integer, FPoint> mHistoryPoints = new HashMap<>();
    protected int mCursorWidth;
    protected int mCursorHeight;
    protected MouseView mCursorImageView;
    protected CircularProgressIndicatorView mCursorOverLay;
    private BroadcastReceiver mNetworkReceiver;

    public AbsIjkVideoView(Context context) {
        super(context);
        initBase(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBase(context);
    }

    private void initBase(Context context) {
        mAppContext = context.getApplicationContext();
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        }
        if (context instanceof HmcpUIListener) {
            mUiListener = (HmcpUIListener) context;
        }
    }

    // ------------------------------------------------------------------ setup

    protected void initView(Context context) {
        mTouchUtil = new TouchUtil();
        mTouchUtil.setView(this);
        mTouchUtil.setConfig(null);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mCursorImageView = new MouseView(context);
        mCursorImageView.setVisibility(GONE);
        addView(mCursorImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCursorOverLay = new CircularProgressIndicatorView(context);
        addView(mCursorOverLay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        initInputModels(context);
    }

    /**
     * The input models: keys, motion and touches go to the EventModel, which sends through the
     * view's senders; the TV mouse is drawn over the view; the gamepad start messages go out
     * through the device input sender.
     */
    protected void initInputModels(Context context) {
        GamePadManager.getInstance().init(context);
        mDeviceInputManager = new DeviceInputManager(mMetaInfos, new DeviceInputListener() {
            @Override
            public boolean onDeviceInputEvent(String eventContent, boolean isDiscardable) {
                return sendInputEvent(eventContent, isDiscardable);
            }

            @Override
            public ScreenOrientation getOrientation() {
                return mOrientation;
            }
        });
        mArmMouseModel = new ArmMouseModel(context);
        mArmMouseModel.init(this);
        mArmMouseModel.setListener(new ArmMouseModelListener() {
            @Override
            public PointCoord onGetFireCoord() {
                return mEventMappingModel.getMappingEvent(990);
            }

            @Override
            public void onInputDeviceSend(int type, int state) {
                sendInputDevice(type, state);
            }

            @Override
            public void onSendMotionEventContent(int type, String content) {
                sendInputEvent(content, type == MotionEvent.ACTION_MOVE);
            }

            @Override
            public void onSendSceneMessage(String sceneId, String extraInfo) {
                sendSceneChangedMessage(sceneId, extraInfo);
            }
        });
        mInputOpModel.setListener(new InputOpModelListener() {
            @Override
            public void onInputOpEvent(int action, FPoint point, boolean isKeyboard) {
                sendInputEvent(MotionEventUtil.getSendMotionEventContent(action, point), false);
            }
        });
        mMappingInputTypeModel.setListener(new MappingInputTypeModelListener() {
            @Override
            public void clearKeyEvent() {
                mEventModel.clearKeyDown();
                for (String release : mDownEventMap.values()) {
                    sendInputEvent(release, false);
                }
                mDownEventMap.clear();
            }

            @Override
            public boolean hasBattleMapping() {
                return mTvBattleModel.getButtonMappingUtil() != null;
            }

            @Override
            public boolean hasCurrentButtonMapping() {
                return mEventMappingModel.getCurrentButtonMapping() != null;
            }

            @Override
            public boolean hasInputOpMapping() {
                return mInputOpModel.hasMapping();
            }

            @Override
            public boolean hasKeyboardMappingEvent() {
                return mEventMappingModel.hasKeyboardMappingEvent();
            }

            @Override
            public boolean hasMappingEvent() {
                return mEventMappingModel.hasMappingEvent();
            }

            @Override
            public boolean isAllowSet() {
                return mHasOperatePermission;
            }

            @Override
            public boolean isBattle() {
                return mTvBattleModel.isBattle();
            }

            @Override
            public void showMouse(boolean show) {
                if (show) {
                    mArmMouseModel.showMouseEvent();
                } else {
                    mArmMouseModel.hideMouseEvent();
                }
            }
        });
        mTvBattleModel.setListener(new TvBattleModelListener() {
            @Override
            public boolean hasUserInfo() {
                return mUserInfo != null;
            }

            @Override
            public boolean isBackground() {
                return isBackground;
            }

            @Override
            public boolean onEvent(String event) {
                return sendInputEvent(event, false);
            }

            @Override
            public void onInitData(JoinBattle battle) {
                initManager();
                mRequestManager.setUserInfo(mUserInfo);
            }

            @Override
            public boolean onKeyboardInputState() {
                return mMappingInputTypeModel.getmCurrentKeyboardMode() == EventModel.KEYBOARDPAD_MODE_INPUT;
            }

            @Override
            public void onPutDownEventMap(String key, String value) {
                mDownEventMap.put(key, value);
            }

            @Override
            public void onRelease(String error) {
                release(error);
            }

            @Override
            public void onRemoveDownEventMap(String key, String value) {
                mDownEventMap.remove(key);
            }

            @Override
            public void onSceneChangedMessage(String name, String content) {
                sendSceneChangedMessage(name, content);
            }

            @Override
            public void requestJoinBattle(InternalJoinBattle battle, OnJoinBattleListener listener) {
                mRequestManager.joinBattle(battle.joinBattle, listener);
            }

            @Override
            public void setInputType(int inputType) {
                mMappingInputTypeModel.setmCurrentInputMode(inputType);
            }
        });
        mVirtualView = new HmVirtualTextureView(context);
        mVirtualView.setVisibility(GONE);
        addView(mVirtualView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVirtualView.setListener(new HmVirtualTextureView.DataListener() {
            @Override
            public void onReceiveKeyboardBtnValue(int keyValue, int action, int cmd) {
                GSSDK.OneInputOPData.InputOP op = GSSDK.OneInputOPData.InputOP.forNumber(keyValue);
                if (op != null && action == MotionEvent.ACTION_DOWN) {
                    sendKeyCodeDown(op);
                } else if (op != null) {
                    sendKeyCodeUp(op);
                }
            }

            @Override
            public void onReceiveStickBtnValue(int value) {
                sendEvent(ProtoBufUtil.getGamePadData(value, null, 0));
            }

            @Override
            public void onReceiveLTRTValue(int action, String touchType) {
                int value = action == MotionEvent.ACTION_DOWN ? 255 : 0;
                sendEvent("LT".equals(touchType) || "L2".equals(touchType) ? ProtoBufUtil.getGamePadLTData(value, null, 0)
                        : ProtoBufUtil.getGamePadRTData(value, null, 0));
            }

            @Override
            public void onReceiveMouseValue(int action, int dx, int dy, GSSDK.OneInputOPData.InputOP op) {
                if (op == GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV) {
                    mTouchUtil.sendMouseFromVirMouse(dx, dy);
                } else {
                    mTouchUtil.sendMouseButtonEvent(op, action == MotionEvent.ACTION_DOWN
                            ? GSSDK.OneInputOPData.InputState.OP_STATE_DOWN : GSSDK.OneInputOPData.InputState.OP_STATE_UP);
                }
            }

            @Override
            public void onReceiveStickRockerValue(float x, float y, int stickType) {
                android.graphics.Point point = new android.graphics.Point((int) (x * 32767), (int) (y * 32767));
                sendEvent(stickType == HmVirtualDeviceManager.KEY_TYPE_ROCKER_L ? ProtoBufUtil.getGamePadStickData(point, null, 0)
                        : ProtoBufUtil.getGamepadThumbRData(point, null, 0));
            }

            @Override
            public void editKeyboardConfigNotify(String groupName, EditStatus status) {
                // the edited layout is saved by the device manager; the app has no callback for it
            }

            @Override
            public void useSpecificSensitivity(boolean isUse, float sensitivity) {
                mTouchUtil.setSpecificSensitivity(sensitivity);
                mTouchUtil.useSpecificSensitivity(isUse);
            }
        });
        mEventMappingModel.setListener(new EventMappingModelListener() {
            @Override
            public void onInputMode(int inputMode) {
                mMappingInputTypeModel.setmCurrentInputMode(inputMode);
            }
        });
        mEventModel.setEventMappingModel(mEventMappingModel);
        mEventModel.setListener(new EventModelListener() {
            @Override
            public boolean isInterceptKey(int keyCode) {
                // the system keys stay with the device
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU;
            }

            @Override
            public boolean onArmMouseHandleTouchEvent(MotionEvent event) {
                return mArmMouseModel.onTouchEvent(event);
            }

            @Override
            public boolean onBattleHandleEvent(int keyCode, KeyEvent event) {
                return mTvBattleModel.isBattle() && mTvBattleModel.handleKeyEvent(keyCode, event);
            }

            @Override
            public boolean onEventSend(String content) {
                return sendInputEvent(content, false);
            }

            @Override
            public String onGamePadNumInBattle(String gamePadIndex) {
                return mTvBattleModel.getGamePadNumInBattle(gamePadIndex);
            }

            @Override
            public void onGamePadStart(InputDevice inputDevice) {
                GamePadManager.getInstance().sendStartGamepad(mWebSocketManager, inputDevice);
            }

            @Override
            public void onInputDeviceSend(int type, int state) {
                sendInputDevice(type, state);
            }

            @Override
            public int onInputType() {
                return mMappingInputTypeModel.getmCurrentInputMode();
            }

            @Override
            public void onKeyboardEvent(String action, String key) {
                sendInputEvent(MotionEventUtil.getSendKeyboardEventContent(action, key), false);
            }

            @Override
            public void onKeyboardEvent(String action, String key, String gamePadId) {
                sendInputEvent(MotionEventUtil.getSendKeyboardEventContent(action, key, gamePadId), false);
            }

            @Override
            public void onKeyboardEvent(String action, int key) {
                sendKeyboardEvent(action, key);
            }

            @Override
            public int onKeyboardMode() {
                return mMappingInputTypeModel.getmCurrentKeyboardMode();
            }

            @Override
            public boolean onListenHover() {
                return mArmMouseModel.isListenHover();
            }

            @Override
            public void onMouseBackEvent() {
                // the right button taps the sight bead of the key mapping, where it has one
                com.privilin.hmcp.utils.ButtonMappingUtil mapping = mEventMappingModel.getButtonMappingUtil();
                if (mapping != null && mapping.mSightbBeadCoord != null) {
                    FPoint point = new FPoint(mapping.mSightbBeadCoord.x, mapping.mSightbBeadCoord.y);
                    sendInputEvent(MotionEventUtil.getSendMotionEventContent(1, point), false);
                    sendInputEvent(MotionEventUtil.getSendMotionEventContent(2, point), false);
                }
            }

            @Override
            public void onMouseInputEvent(float x, float y) {
                mArmMouseModel.processJoystickInput(x, y);
            }

            @Override
            public boolean onNativeDpadGame() {
                return isNativeDpadGame();
            }

            @Override
            public void onProcessMouseMove(KeyEvent event) {
                mArmMouseModel.processMouseMove(event);
            }

            @Override
            public void onProcessMouseMove(MotionEvent event, int historyPos) {
                mArmMouseModel.processMouseMove(event, historyPos);
            }

            @Override
            public void onPutDownEventMap(String key, String value) {
                mDownEventMap.put(key, value);
            }

            @Override
            public void onRemoveDownEventMap(String key) {
                mDownEventMap.remove(key);
            }

            @Override
            public ScreenOrientation onScreenOrientation() {
                return mOrientation;
            }

            @Override
            public void onSightBeadButtonClick() {
                mArmMouseModel.clickSightBeadButton();
            }
        });
    }

    protected void initIME(Context context) {
        mGetCloudImeTransaction = new GetCloudImeTransaction(context);
        localKeyboardModel = new LocalKeyboardModel();
        localKeyboardModel.init(context, new com.privilin.hmcp.listeners.LocalKeyboardModelListener() {
            @Override
            public void onCallbackLocalKeyboardShow() {
                callbackLocalKeyboardShow();
            }

            @Override
            public void onCheckImeType(GetCloudIMECallback callback) {
                getCloudImeType(callback);
            }

            @Override
            public void onCheckImeTypeFinished(GetCloudIMECallback callback) {
                mGetCloudImeTransaction.removeCallback(callback);
            }

            @Override
            public void onInputHide() {
                callbackCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE);
            }

            @Override
            public void onKeyboardEvent(String action, String key) {
                sendInputEvent(MotionEventUtil.getSendKeyboardEventContent(action, key), false);
            }

            @Override
            public void onKeyboardEvent(String key, int action) {
                sendKeyboardEvent(key, action);
            }

            @Override
            public void onScreenOrientationForKeyboard(ScreenOrientation orientation) {
            }

            @Override
            public void onSendKeyboardHeightPercent() {
            }

            @Override
            public void onSendText(String text) {
                sendInputEvent(text, false);
            }
        });
        localKeyboardModel.bind(this);
    }

    protected void initHandler() {
        mHandler = new Handler(Looper.getMainLooper());
        mHmcpHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FIRST_FRAME:
                        isCallbackFirstFrameArrived = true;
                        mCurrentState = STATE_PLAYING;
                        break;
                    case MSG_NO_ACCESS:
                        showRetryPrompt("prompt_hmcp_error", "100099001", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Creates the request layer and the socket manager of the session, once.
     */
    protected void initManager() {
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(mAppContext, this);
            // the instance's answers to the cloud IME query and to switchIME
            mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, new WebSocketObserver() {
                @Override
                public void onClose(int code, String reason) {
                    mGetCloudImeTransaction.cancelGetCloudImeTypeTask("ws server closed: " + reason);
                }

                @Override
                public void onMessage(String message) {
                    if (message != null && message.contains(GetCloudIMEMessage.TYPE)) {
                        mGetCloudImeTransaction.parseGetCloudImeTypeMessage(message);
                    } else if (message != null && message.contains(SWITCH_IME_TYPE)) {
                        try {
                            switchIMEResult(localKeyboardModel.toIMESwitchBean(new JSONObject(message)));
                        } catch (JSONException e) {
                            switchIMEResult(null);
                        }
                    }
                }

                @Override
                public void onOpen() {
                }
            });
        }
        if (mRequestManager == null) {
            mRequestManager = new HmcpRequestManager(mAppContext, (WebSocketManager) mWebSocketManager, this);
        }
        mRequestManager.isStopPlay = false;
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.setExtraData(mExtraData);
        if (mPlayBundle != null) {
            mRequestManager.setPlayParams(mPlayBundle);
        }
        if (mTransferHelper == null) {
            mTransferHelper = new TransferHelper(mAppContext);
        }
        if (mCloudFileManager == null) {
            mCloudFileManager = new CloudFileManager(mAppContext);
        }
        initManagerSpecial();
    }

    protected abstract void initManagerSpecial();

    protected void quitManager() {
        disconnectWebSocket();
        if (mInputSenderFactory != null) {
            mInputSenderFactory.release();
            mInputSenderFactory = null;
        }
    }

    protected void registerReceiver() {
        if (mNetworkReceiver != null) {
            return;
        }
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = NetworkUtil.isNetworkConnected(context);
                if (connected != isNetworkOk) {
                    isNetworkOk = connected;
                    notifyNetworkChanged();
                }
            }
        };
        mAppContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void unregisterReceiver() {
        if (mNetworkReceiver != null) {
            try {
                mAppContext.unregisterReceiver(mNetworkReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "receiver not registered");
            }
            mNetworkReceiver = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (streamModel != null) {
            streamModel.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (streamModel != null) {
            streamModel.onDetachedFromWindow();
        }
    }

    // ------------------------------------------------------------------ status out

    public String getCallbackData(int status, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StatusCallbackUtil.STATUS, status);
            jsonObject.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return jsonObject.toString();
    }

    public void UiMessageSend(final String callbackData) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    UiMessageSend(callbackData);
                }
            });
            return;
        }
        LogUtils.i(TAG, "status callback: " + callbackData);
        if (mListener != null) {
            mListener.HmcpPlayerStatusCallback(callbackData);
        } else {
            LogUtils.e(TAG, "mListener is null, status dropped");
        }
    }

    public void UiMessageSend(int status, String data) {
        UiMessageSend(getCallbackData(status, data));
    }

    /**
     * Cloud service state: 2 means the service is ready and play may start.
     */
    public void CloudStateSend(int state) {
        curCloudServiceState = state;
        if (state == 2 && curConnectState == 1) {
            syncSpeedVsPlay(null);
        }
    }

    public JSONObject callbackHmcpError(ErrorInfo errorInfo, int status) {
        JSONObject error;
        try {
            error = new JSONObject(errorInfo.toString());
        } catch (JSONException e) {
            error = new JSONObject();
        }
        UiMessageSend(getCallbackData(status, error.toString()));
        return error;
    }

    public void showRetryPrompt(String key, String errorCode, String msg) {
        mPlayerState = 4;
        JSONObject error = new JSONObject();
        try {
            error.put("errorCode", errorCode);
            error.put("errorMessage", chooseMsg(msg, getMetaInfoByKey(key)));
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        UiMessageSend(getCallbackData(6, error.toString()));
    }

    protected String chooseMsg(String msg, String defaultMsg) {
        return TextUtils.isEmpty(msg) ? defaultMsg : msg;
    }

    public String getMetaInfoByKey(String key) {
        if (mMetaInfos == null || key == null) {
            return "";
        }
        String value = mMetaInfos.get(key);
        return value == null ? "" : value;
    }

    public void sendSceneChangedMessage(String sceneId, String extraInfo) {
        SendSceneState.sendScene(mListener, sceneId, extraInfo);
    }

    @Override
    public void sendSceneStopMessage(long gameRealTimeMills, String arcType) {
        com.alibaba.fastjson.JSONObject extra = new com.alibaba.fastjson.JSONObject();
        extra.put("time", gameRealTimeMills);
        extra.put("reason", arcType);
        sendSceneChangedMessage("stop", extra.toJSONString());
    }

    protected void sendSceneMaitMessage(String type) {
        com.alibaba.fastjson.JSONObject extra = new com.alibaba.fastjson.JSONObject();
        extra.put("type", type);
        sendSceneChangedMessage("maintain", extra.toJSONString());
    }

    protected void sendSceneGameRestart() {
        sendSceneChangedMessage("gameRestart", "");
        // the game restarted on its instance: a relaunch asked for is done
        if (mRelaunchGameListener != null) {
            mRelaunchGameListener.onRelaunchGame(true, "");
            mRelaunchGameListener = null;
        }
    }

    protected void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
        if (mListener != null) {
            mListener.onMessage(JSON.toJSONString(message));
        }
    }

    protected void recordLifeCycleEvent(String event) {
        CountlyUtil.recordEvent("12040", event);
    }

    protected void recordStopGameError(String errorCode, int type) {
        CountlyUtil.recordEvent("12052", errorCode + ";" + type);
    }

    protected String currentStatusInfo() {
        return "playerState=" + mPlayerState + ";connectState=" + curConnectState + ";cloudServiceState=" + curCloudServiceState;
    }

    // ------------------------------------------------------------------ play

    @Override
    public void setUserInfo(UserInfo info) {
        mUserInfo = info;
        if (info != null) {
            CountlyUtil.mUID = info.userId;
        }
        if (mRequestManager != null) {
            mRequestManager.setUserInfo(info);
        }
    }

    @Override
    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    @Override
    public void setExtraData(IntentExtraData pExtraData) {
        mExtraData = pExtraData;
    }

    /**
     * Keeps the start parameters: orientation (ScreenOrientation), playTime (ms), priority,
     * appName, appChannel, cToken, extraId, streamType (StreamType ordinal), protoData and gid.
     * Without appName (or gid) or cToken the parameters are refused with status 6; otherwise the
     * view reports status 1 and waits for play().
     */
    @Override
    public void play(Bundle bundle) {
        recordLifeCycleEvent("play(bundle)");
        if (!HmcpManager.INIT_SUCCESS) {
            showRetryPrompt("prompt_hmcp_error", "100000003", ResourceManager.getString(R.string.Error_000003));
            return;
        }
        if (bundle == null) {
            showRetryPrompt("prompt_hmcp_error", "100000001", ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
            return;
        }
        String appName = bundle.getString(KEY_APP_NAME);
        String gid = bundle.getString(KEY_GID);
        String cToken = bundle.getString(KEY_C_TOKEN);
        if ((TextUtils.isEmpty(appName) && TextUtils.isEmpty(gid)) || TextUtils.isEmpty(cToken)) {
            showRetryPrompt("prompt_hmcp_error", "100000001", ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
            return;
        }
        mAppName = appName;
        mGid = gid;
        mCToken = cToken;
        mTvBattleModel.handBattleBundle(bundle);
        mTokenTimeStampModel.updateTimeStamp(mTokenTimeStampModel.parseTokenTimeStamp(bundle));
        Object orientation = bundle.getSerializable(KEY_ORIENTATION);
        setOrientationInit(orientation instanceof ScreenOrientation ? (ScreenOrientation) orientation : ScreenOrientation.LANDSCAPE);
        int streamType = bundle.getInt(KEY_STREAM_TYPE, StreamType.WEBRTC.ordinal());
        mHmcpManager.setRtcStream(streamType == StreamType.WEBRTC.ordinal());

        Bundle params = new Bundle();
        params.putString(KEY_APP_NAME, appName);
        params.putString(KEY_GID, gid);
        params.putString(KEY_C_TOKEN, cToken);
        params.putString(KEY_APP_CHANNEL, bundle.getString(KEY_APP_CHANNEL));
        params.putString(KEY_EXTRA_ID, bundle.getString(KEY_EXTRA_ID));
        params.putString("protoData", bundle.getString("protoData"));
        params.putLong(KEY_PLAY_TIME, bundle.getLong(KEY_PLAY_TIME));
        params.putInt(KEY_PRIORITY, bundle.getInt(KEY_PRIORITY, 0));
        params.putInt(KEY_STREAM_TYPE, streamType);
        params.putInt(KEY_ORIENTATION, mOrientation.ordinal());
        if (mTokenTimeStampModel.needUpdateTimeStamp()) {
            params.putLong(KEY_C_TOKEN_TIME_STAMP, mTokenTimeStampModel.getTokenTimeStamp());
        }
        mTvBattleModel.specialPlayRequest(params);
        mPlayBundle = params;
        if (streamModel != null) {
            streamModel.handleSpecialBundle(bundle);
        }

        mPlayerState = 0;
        curConnectState = 0;
        isGameStart = false;
        // the meta infos (config map) of the configure answer SDK init got
        onReceiveMetaInfos(META_INFOS_RECEIVED, mHmcpManager.getMetaInfos(), null, null, null);
        initManager();
        registerReceiver();
        UiMessageSend(getCallbackData(1, ""));
    }

    /**
     * Applies for the cloud service with the parameters of play(Bundle).
     */
    @Override
    public void play() {
        recordLifeCycleEvent("play()");
        if (mPlayBundle == null || mRequestManager == null) {
            showRetryPrompt("prompt_hmcp_error", "100000001", ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
            return;
        }
        if (!NetworkUtil.isNetworkConnected(mAppContext)) {
            isNetworkOk = false;
            showRetryPrompt("prompt_network_unavailable", "100099011", ResourceManager.getString(R.string.privilin_hmcp_net_error));
            return;
        }
        playRequest();
    }

    public void playRequest() {
        if (mRequestManager == null) {
            return;
        }
        mRequestManager.getCloudService(0, 0, true);
    }

    @Override
    public void startPlay() {
        play();
    }

    @Override
    public void startPlay(boolean showIntroPic) {
        play();
    }

    @Override
    public void onRequestError(int actionId, String errorCode, String errorMsg) {
        LogUtils.e(TAG, "request " + actionId + " failed " + errorCode + " " + errorMsg);
        String code = TextUtils.isEmpty(errorCode) ? "100099000" : errorCode;
        showRetryPrompt("prompt_hmcp_error", code, errorMsg);
    }

    /**
     * Starts the stream; the callers wait until both the stream address is known (curConnectState
     * 1 after playPreparation) and the cloud service is ready (curCloudServiceState 2).
     */
    public void syncSpeedVsPlay(SdkStreamPayloadData data) {
        if (mPlayerState == 5 || curConnectState == 5) {
            return;
        }
        start2Play(data);
    }

    public abstract void start2Play(SdkStreamPayloadData playPrepareData);

    public abstract void playPreparation(int apkType, PlayStreamPayloadData playPrepareData);

    public void internalPlayPreparation(int cmd, PlayStreamPayloadData data) {
    }

    public void rePreparation() {
        isCallbackFirstFrameArrived = false;
        if (streamModel != null) {
            streamModel.stopPlay();
        }
    }

    public void setOrientationInit(ScreenOrientation orientation) {
        mOrientation = orientation == null ? ScreenOrientation.LANDSCAPE : orientation;
    }

    public ScreenOrientation getOrientation() {
        return mOrientation;
    }

    @Override
    public void entryQueue() {
        mEntryQueue = true;
        mInQueued = true;
        sendAccessOperation(6, null);
    }

    @Override
    public void exitQueue() {
        mEntryQueue = false;
        mInQueued = false;
        sendAccessOperation(7, null);
        if (mListener != null) {
            mListener.onExitQueue();
        }
    }

    /**
     * Sends {type:2, payload:{operation, data}} on the access socket.
     */
    protected boolean sendAccessOperation(int operation, String data) {
        if (mWebSocketManager == null) {
            return false;
        }
        com.alibaba.fastjson.JSONObject payload = new com.alibaba.fastjson.JSONObject();
        payload.put("operation", operation);
        payload.put("cid", getCid());
        if (data != null) {
            payload.put("data", data);
        }
        com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
        message.put("type", 2);
        message.put("payload", payload.toJSONString());
        return mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, message.toJSONString());
    }

    public String getCid() {
        return mRequestManager == null ? null : mRequestManager.getCloudId();
    }

    @Override
    public void reconnection() {
        rePlay();
    }

    protected void rePlay() {
        if (isWaitStreamUrlPre()) {
            return;
        }
        if (mRequestManager == null || mRequestManager.isGetCloudServiceRequestV2Requesting()) {
            return;
        }
        if (getCurrentNetType() < 0) {
            showRetryPrompt("prompt_network_unavailable", "100099011", ResourceManager.getString(R.string.privilin_hmcp_net_error));
            return;
        }
        resetState();
        mPlayerState = 0;
        isNeedShowSwitchSuccess = false;
        disconnectSocketIo(true, true, true);
        // a cToken with a time stamp is renewed by the host first (updateCTokenTimeStamp sends the request)
        if (mTokenTimeStampModel.needUpdateTimeStamp()) {
            mTokenTimeStampModel.wait(true);
            if (mTokenTimeStampModel.callbackUpdateToken(mListener)) {
                return;
            }
            mTokenTimeStampModel.wait(false);
        }
        mRequestManager.getReCloudServiceRequestV2();
    }

    public boolean isWaitStreamUrlPre() {
        return isOperationStreamUrlPreReceived && !isOperationStreamUrlReceived;
    }

    protected void reconnectAccess(final String reason) {
        mWsReconnectCount++;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRequestManager != null) {
                    mRequestManager.connect2Access(1, false);
                }
            }
        }, 1000);
        CountlyUtil.recordEvent("12050", reason);
    }

    public int getCurrentNetType() {
        currentNetType = NetworkUtil.isNetworkConnected(mAppContext) ? 1 : -1;
        return currentNetType;
    }

    public void refreshStoken(int delay, String reason) {
        refreshStoken(delay, reason, false, false);
    }

    public void refreshStoken(int delay, String reason, boolean isNetworkChanged) {
        refreshStoken(delay, reason, isNetworkChanged, false);
    }

    /**
     * Replays after delay ms, at most REFRESH_STOKEN_MAX_TIMES times in a row; then the session
     * ends with error 100099010 (status 23).
     */
    public void refreshStoken(int delay, String reason, boolean isNetworkChanged, boolean isTencent) {
        if (isBackground || (mRequestManager != null && mRequestManager.isStopPlay)) {
            return;
        }
        if (isGameStart && isNetworkChanged && streamModel != null) {
            streamModel.stopPlay(isTencent, true);
        }
        if (mPlayerState == 5 || curConnectState == 5) {
            cleanTimer();
            return;
        }
        if (mRefreshStokenCount < Constants.REFRESH_STOKEN_MAX_TIMES) {
            mResfreshStokenReasons += "(" + mRefreshStokenCount + ":" + reason + ")";
            mRefreshStokenCount++;
            setSupportLiving(-1);
            startTimer(delay, delay, 0, reason);
        } else {
            String errorCode = TextUtils.isEmpty(getCid()) ? "100099010" : "100099010-" + getCid();
            object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("rootCause", mResfreshStokenReasons)
                    .put("errorMessage", ResourceManager.getString(R.string.privilin_hmcp_refresh_stoken_over_max)), 23);
            release(object.toString());
            mPlayerState = 4;
        }
    }

    /**
     * type 0: replay when it fires; type 3: no stream url came after the pre-stream (op 62).
     */
    protected void startTimer(int delay, int period, final int type, final String reason) {
        cleanTimer();
        mTimerTask = new Runnable() {
            @Override
            public void run() {
                mTimerTask = null;
                LogUtils.i(TAG, "timer " + type + " fired: " + reason);
                if (type == 3) {
                    isOperationStreamUrlPreReceived = false;
                    refreshStoken(0, reason);
                } else {
                    rePlay();
                }
            }
        };
        postDelayed(mTimerTask, Math.max(delay, 0));
    }

    protected void cleanTimer() {
        if (mTimerTask != null) {
            removeCallbacks(mTimerTask);
            mTimerTask = null;
        }
    }

    public void cleanTimerNoAccess() {
        if (mHmcpHandler != null) {
            mHmcpHandler.removeMessages(MSG_NO_ACCESS);
        }
    }

    protected void cancelRefreshStokenTask() {
        cleanTimer();
        if (mRefreshStokenTask != null) {
            removeCallbacks(mRefreshStokenTask);
            mRefreshStokenTask = null;
        }
    }

    protected void startExitQueueInBGTimer() {
        if (!mInQueued) {
            return;
        }
        mExitQueueInBGTask = new Runnable() {
            @Override
            public void run() {
                exitQueue();
            }
        };
        postDelayed(mExitQueueInBGTask, 60 * 1000);
    }

    protected void cancelExitQueueInBGTimer(ExitQueueInBGCancelType type) {
        if (mExitQueueInBGTask != null) {
            removeCallbacks(mExitQueueInBGTask);
            mExitQueueInBGTask = null;
            LogUtils.d(TAG, "cancel exit queue timer: " + type);
        }
    }

    protected void resetState() {
        isGameStart = false;
        isCallbackFirstFrameArrived = false;
        isOperationStreamUrlReceived = false;
        isOperationStreamUrlPreReceived = false;
        curConnectState = 0;
        mCurrentState = STATE_IDLE;
    }

    protected void disconnectSocketIo(boolean access, boolean input, boolean wsServer) {
        if (mWebSocketManager instanceof WebSocketManager) {
            WebSocketManager manager = (WebSocketManager) mWebSocketManager;
            if (access) {
                manager.disconnect2Access();
            }
            if (wsServer) {
                manager.disconnect2WsServer();
            }
        }
        if (input && mHMInput != null) {
            mHMInput.disConnect();
        }
    }

    protected void disconnectWebSocket() {
        disconnectSocketIo(true, true, true);
        if (mTransferHelper != null) {
            mTransferHelper.disconnect();
        }
    }

    /**
     * Opens the input channel of the instance.
     */
    protected void connect2Instance(String inputUrl) {
        if (TextUtils.isEmpty(inputUrl)) {
            return;
        }
        if (mInputSenderFactory == null) {
            mInputSenderFactory = new HMInputSenderFactory();
        }
        HMInputConfig config = new HMInputConfig();
        config.setAddressUrl(inputUrl);
        mHMInput = new HMInput();
        mHMInput.setHMInputConfig(config);
        mHMInput.setHMInputCallback(new HMInputCallback() {
            @Override
            public void onTextMessage(String payload) {
                // the instance's input method orders (IME:StartIM, startIM, stopIM) drive the local keyboard
                if (!localKeyboardModel.handleImeOrder(payload) && mListener != null) {
                    mListener.onInputMessage(payload);
                }
            }

            @Override
            public void onClockDiffChange(long diffTime, int delay) {
                // the input socket's ping-pong time: the stream model's delay figures and the player's input delay
                if (streamModel != null) {
                    streamModel.onClockDiffChange(delay);
                }
            }

            @Override
            public void onConnect(boolean result) {
                // the ping-pong that the sender stops on disconnect runs while the input socket is open
                if (mHMInput != null) {
                    mHMInput.startSendPing();
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean result) {
            }

            @Override
            public void onFirstDiffClockSuccess(long diffTime) {
                if (streamModel != null) {
                    streamModel.onFirstDiffClockSuccess();
                }
            }

            @Override
            public void onHeartBeatSuccess() {
            }
        });
        mHMInput.setSender(mInputSenderFactory.getInputSender(this, streamModel != null && streamModel.isDatachannelEnable()
                ? HMInputType.ARM_WEB_RTC_DC : HMInputType.ARM_WEB_SOCKET));
        mHMInput.connect();
    }

    public void instanceConnect() {
        connect2Instance(mVInputUrl);
    }

    protected void connectWsServer(String url) {
        if (mWebSocketManager instanceof WebSocketManager) {
            ((WebSocketManager) mWebSocketManager).connect2WsServer(url);
        }
        if (mCloudFileManager != null) {
            mCloudFileManager.setSession(getCid(), mHmcpManager.getAccessKeyId(), url, mCloudFileUrl, mRequestManager, mWebSocketManager);
        }
    }

    protected void connectTransferServer(String url) {
        if (mTransferHelper != null) {
            mTransferHelper.connect(url);
        }
    }

    protected void markWebSocketUrlTimeStamp() {
        CountlyUtil.recordEvent("12043", String.valueOf(System.currentTimeMillis()));
    }

    protected void checkHangUpTask() {
        cleanTimerNoAccess();
    }

    protected int parseScreenResolution(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setSupportLiving(int supportLiving) {
        mSupportLiving = supportLiving;
        mLivingCapabilityStatus = streamModel == null ? null : streamModel.getLivingCapabilityStatus(mLivingCapabilityStatus);
    }

    // ------------------------------------------------------------------ SaaS operations

    public abstract void handleMessage(String message);

    /**
     * Access socket state (see WebSocketManager) and request layer events.
     */
    @Override
    public void onResponse(int op, String msg) {
        switch (op) {
            case WebSocketManager.OPTYPE_REFRESH:
                refreshStoken(0, "connect2Access Success type OPTYPE_REFRESH");
                break;
            case WebSocketManager.OPTYPE_CONNECTED:
                if (!isGameStart) {
                    UiMessageSend(getCallbackData(8, ""));
                }
                break;
            case WebSocketManager.OPTYPE_HEARTBEAT:
                mWsReconnectCount = 0;
                break;
            case WebSocketManager.OPTYPE_DISCONNECT:
                if (isBackground) {
                    break;
                }
                if (mWsReconnectCount < Constants.SAAS_WS_MAX_TIMES) {
                    if (mPlayerState <= 3) {
                        reconnectAccess("access disconnect " + msg);
                    }
                } else {
                    String errorCode = TextUtils.isEmpty(getCid()) ? "100099001" : "100099001-" + getCid();
                    if (isGetControl) {
                        getContronResult(false, errorCode);
                    } else {
                        showRetryPrompt("prompt_hmcp_error", errorCode, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                    }
                }
                break;
            case 201:
                onSwitchResolutionError();
                break;
            default:
                break;
        }
    }

    protected void doOperationKicked(String errorCode, String error) {
        mPlayerState = 5;
        curConnectState = 5;
        showRetryPrompt("prompt_kicked", errorCode, error);
        onStopInternal();
    }

    protected void doOperationIntervalTime(String payload, String error) {
        UiMessageSend(getCallbackData(5, payload));
    }

    protected void doOperationOpenMoreSameGame(String errorCode, String error) {
        mPlayerState = 5;
        UiMessageSend(getCallbackData(27, chooseMsg(error, getMetaInfoByKey("toast_open_more_same_game"))));
        onStopInternal();
    }

    protected void doOperationForcedOffline(String errorCode, String error) {
        mPlayerState = 5;
        curConnectState = 5;
        UiMessageSend(getCallbackData(29, chooseMsg(error, errorCode)));
        onStopInternal();
    }

    /**
     * op 4: the session is over; the app is told with status 15 and everything is stopped.
     */
    protected void doOperationGameOver(String payload, String errorCode, String error) {
        mPlayerState = 5;
        curConnectState = 5;
        cleanTimer();
        UiMessageSend(getCallbackData(15, chooseMsg(error, "")));
        sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, "gameOver");
        if (streamModel != null) {
            streamModel.stopPlay();
        }
        onStopInternal();
    }

    /**
     * op 6: the instance must be queued for. The first notice asks the app to confirm the queue
     * (status 7, it answers with entryQueue()); once queued, each notice is a queue update
     * (status 13 with index and waitTotalNum).
     */
    protected void doOperationQueue(String payload) {
        PlayStreamPayload queuePayload = JSON.parseObject(payload, PlayStreamPayload.class);
        PlayStreamPayloadData data = queuePayload == null ? null : queuePayload.data;
        com.alibaba.fastjson.JSONObject queue = new com.alibaba.fastjson.JSONObject();
        queue.put("index", data == null ? 0 : data.index);
        queue.put("waitTotalNum", data == null ? 0 : data.waitTotalNum);
        queue.put("waitTime", data == null ? 0 : data.waitTime);
        if (!mEntryQueue) {
            mInQueued = false;
            UiMessageSend(getCallbackData(7, queue.toJSONString()));
        } else {
            mInQueued = true;
            UiMessageSend(getCallbackData(13, queue.toJSONString()));
        }
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_wait), queue.toJSONString());
    }

    protected void doOperationRefuseQueue(String payload, String error) {
        mInQueued = false;
        mEntryQueue = false;
        mPlayerState = 4;
        UiMessageSend(getCallbackData(10, chooseMsg(error, getMetaInfoByKey("toast_refuse_queue"))));
    }

    protected void doOperationReadyPauseSaasServer(String payload, String error) {
        UiMessageSend(getCallbackData(18, chooseMsg(error, getMetaInfoByKey("tips_saas_to_stop"))));
    }

    protected void doOperationPausedSaasServer(String message, String error) {
        SASS_SERVER_MAINTENANCE = true;
        StopServicePayload payload = JSON.parseObject(message, StopServicePayload.class);
        mPlayerState = 4;
        UiMessageSend(getCallbackData(19, chooseMsg(error, payload == null || payload.data == null ? "" : payload.data.endTimeText)));
        if (streamModel != null) {
            streamModel.stopPlay();
        }
        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
    }

    protected void doOperationGameTimeCountDown(String payload) {
        UiMessageSend(getCallbackData(24, payload));
    }

    protected void doOperationGameTimeHighlight(String payload) {
        UiMessageSend(getCallbackData(32, payload));
    }

    protected void doOperationNoInputTimeout(String payload) {
        UiMessageSend(getCallbackData(11, payload));
    }

    protected void doOperationStateChangeReason(String payload, String errorCode, String error) {
        UiMessageSend(getCallbackData(42, payload));
    }

    protected void doStateChangeReason(String msg) throws JSONException {
        JSONObject reason = new JSONObject(msg);
        UiMessageSend(getCallbackData(42, reason.toString()));
    }

    protected void maintenanceInQueued(String payload, String data) {
        UiMessageSend(getCallbackData(19, data));
        sendSceneMaitMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_start));
    }

    /**
     * The access operations both views handle alike (exchange of control, keep-alive, tips, network
     * diagnostics, living, pin code); each view's handleMessage hands on those it does not handle.
     */
    protected void handleCommonOperation(int mOperation, com.privilin.hmcp.beans.Message mSubTitleMessage, com.alibaba.fastjson.JSONObject payload,
                                         String mPayloadString, String mErrorCode, String mError) throws JSONException {
        switch (mOperation) {
            case 12:
                LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                break;
            case 13:
                LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                break;
            case 100:
                LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                break;
            case 46:
            case 47:
            case 48:
                // a battle player left, or the battle room closed
                mTvBattleModel.handleSaasOperation(mOperation, mPayloadString);
                break;
            case 57:
                mPlayerState = 0;
                TimeUtil.StreamUrl = System.currentTimeMillis();
                object = new JSONObject();
                object.put("currentNetType", currentNetType);
                object.put("currentApkType", currentApkType);
                PlayStreamPayload playStreamPayload = JSON.parseObject(mPayloadString, PlayStreamPayload.class);
                // An exchange only counts as valid when isStreamValidate accepts the stream (for
                // rtmp the video, audio and input urls all non-empty). Any other case reports a
                // failure and puts the player back into the playing state (3).
                if (isStreamValidate(playStreamPayload)) {
                    if (!playStreamPayload.data.restore) {
                        isExchangeControl = true;
                        CountlyUtil.recordEvent("13321");
                        SendSceneState.exchangeControlSuccess(getContext(), mListener);
                    } else {
                        isExchangeControl = false;
                        CountlyUtil.recordEvent("13323");
                        SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                        mPlayerState = 3;
                    }
                    curCloudServiceState = 2;
                    CloudStateSend(curCloudServiceState);
                    if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                        setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id, false, false);
                    }


                    if (playStreamPayload != null && playStreamPayload.data != null) {
                        // The current player and sockets are torn down before preparing the
                        // new stream, so the old connections do not linger alongside the new
                        // ones.
                        doPlayerRelease();
                        disconnectSocketIo(true, true, true);
                        playPreparation(2, playStreamPayload.data);

                    }
                    UiMessageSend(getCallbackData(14, object.toString()));
                } else {
                    if (playStreamPayload != null && playStreamPayload.data != null) {
                        if (!playStreamPayload.data.restore) {
                            CountlyUtil.recordEvent("13322");
                            SendSceneState.exchangeControlFail(getContext(), mListener);
                        } else {
                            CountlyUtil.recordEvent("13324");
                            SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                        }
                    } else {
                        CountlyUtil.recordEvent("13317");
                        SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                    }
                    mPlayerState = 3;
                }
                break;
            case 41:
                // Op 41 answers a keep-alive request. If the listener is gone, the reply is
                // only logged. If data is missing, the listener hears a failure. In both cases
                // the pending request timer is left in place.
                KeepAlivePayload kepAlivePayload = payload.getObject("data", KeepAlivePayload.class);
                if (mRequestKeepAliveListener == null) {
                    CountlyUtil.recordEvent("13319", "mRequestKeepAliveListener = null");
                    return;
                }
                if (kepAlivePayload == null) {
                    mRequestKeepAliveListener.onRequestAliveResult(false, "saas msg must be wrong");
                    return;
                }
                mRequestKeepAliveListener.onRequestAliveResult(kepAlivePayload.flag, kepAlivePayload.flag ? "" : "request keepAlive failed");
                if (mRequestAliveTimer != null) {
                    removeCallbacks(mRequestAliveTimer);
                }
                if (!kepAlivePayload.flag) {
                    CountlyUtil.recordEvent("13319", "keep-alive flag is false");
                }
                break;
            case 42:
                keepAliveTimeUp(mSubTitleMessage);
                if (mRequestKeepAliveListener != null) {
                    mRequestKeepAliveListener.onKeepAliveTimeUp();
                }
                break;
            case 43:
                // Op 43 mirrors op 41 for stopping keep-alive, using the stop timer and its
                // own event code.
                KeepAlivePayload keepAlivePayload = payload.getObject("data", KeepAlivePayload.class);
                if (mRequestKeepAliveListener == null) {
                    CountlyUtil.recordEvent("13326", "mRequestKeepAliveListener = null");
                    return;
                }
                if (keepAlivePayload == null) {
                    mRequestKeepAliveListener.onStopAliveResult(false, "saas msg must be wrong");
                    return;
                }
                mRequestKeepAliveListener.onStopAliveResult(keepAlivePayload.flag, keepAlivePayload.flag ? "" : "stop keepAlive failed");
                if (mStopAliveTimer != null) {
                    removeCallbacks(mStopAliveTimer);
                }
                if (!keepAlivePayload.flag) {
                    CountlyUtil.recordEvent("13326", "stop-alive flag is false");
                }
                break;
            case 36:
                PlayStreamPayloadData tipData = com.alibaba.fastjson.JSONObject.parseObject(mPayloadString, PlayStreamPayload.class).data;
                if (tipData != null && !TextUtils.isEmpty(tipData.tip)) {
                    object = new JSONObject();
                    object.put("tip", tipData.tip);
                    UiMessageSend(getCallbackData(31, object.toString()));
                }
                break;
            case 45:
                // Network diagnostics only run once a video url is known, because traceroute
                // targets that url.
                String videoUrl = TextUtils.isEmpty(mVideoUrl) ? getStreamUrl() : mVideoUrl;
                if (TextUtils.isEmpty(videoUrl)) {
                    break;
                }
                PlayStreamPayload playPrepareData = JSON.parseObject(mPayloadString, PlayStreamPayload.class);
                int traceTimes = 0, pingTimes = 0, pingSize = 0;
                String host = "";
                // Without data, ping runs with an empty host and zero counts.
                if (playPrepareData.data != null) {
                    traceTimes = playPrepareData.data.traceTimes;
                    host = playPrepareData.data.host;
                    pingTimes = playPrepareData.data.pingTimes;
                    pingSize = playPrepareData.data.pingSize;
                }
                HmcpManager.getInstance().doNetPing(host, pingTimes, pingSize, null);
                HmcpManager.getInstance().doTraceRoute(mAppContext, videoUrl, traceTimes, null);
                break;
            case 51:
                doOperationStartLiving(payload, mErrorCode, mError);
                break;
            case 52:
                doOperationPinCode(mPayloadString, payload, mErrorCode, mError);
                break;
            case 53:
                doOperationStopLiving(payload, mErrorCode, mError);
                break;
            default:
                break;
        }
    }

    /**
     * Whether an exchanged stream (op 57) can be played: it has to say where input goes.
     */
    protected boolean isStreamValidate(PlayStreamPayload playStreamPayload) {
        return playStreamPayload != null && playStreamPayload.data != null && !TextUtils.isEmpty(playStreamPayload.data.inputUrl);
    }

    protected void doOperationStartLiving(com.alibaba.fastjson.JSONObject payload, String errorCode, String error) {
        if (mOnLivingListener != null) {
            mOnLivingListener.startLiving(TextUtils.isEmpty(errorCode), TextUtils.isEmpty(errorCode) ? "" : error);
        }
    }

    protected void doOperationStopLiving(com.alibaba.fastjson.JSONObject payload, String errorCode, String error) {
        if (mOnLivingListener != null) {
            mOnLivingListener.stopLiving(TextUtils.isEmpty(errorCode), TextUtils.isEmpty(errorCode) ? "" : error);
        }
    }

    protected void doOperationPinCode(String message, com.alibaba.fastjson.JSONObject payload, String errorCode, String error) {
        if (mOnContronListener != null) {
            mOnContronListener.pinCodeResult(TextUtils.isEmpty(errorCode), payload.getString("data"), error);
        }
    }

    protected void getContronResult(boolean success, String msg) {
        if (mOnContronListener != null) {
            mOnContronListener.contronResult(success, msg);
        }
    }

    protected void keepAliveTimeUp(com.privilin.hmcp.beans.Message message) {
        CountlyUtil.recordEvent("13320", message == null ? "" : message.payload);
        if (mCloudFileManager != null) {
            mCloudFileManager.keepAliveTimeUp();
        }
    }

    protected void controlLost(PlayStreamPayload playStreamPayload) {
        if (mOnContronListener != null) {
            mOnContronListener.contronLost();
        }
        if (streamModel != null) {
            streamModel.stopPlay();
        }
        setPlayerState(5);
        onStopInternal();
    }

    protected void doSwitchStreamType() {
        if (mStreamTypeChangeListener != null) {
            mStreamTypeChangeListener.onStreamTypeChange(streamModel == null ? 0 : streamModel.getStreamType());
        }
        if (mSwitchStreamTypeListener != null) {
            mSwitchStreamTypeListener.onSwitchStreamType(true, "");
            mSwitchStreamTypeListener = null;
        }
    }

    /**
     * Applies for the cloud service again, asking for an rtmp stream.
     */
    public void doSwitchToRtmpStreaming() {
        mNeedToSwitchRtmp = true;
        mPlayBundle.putInt(KEY_STREAM_TYPE, StreamType.RTMP.ordinal());
        rePlay();
    }

    protected void onSwitchResolutionError() {
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put(ResourceManager.getString(R.string.privilin_hmcp_scene_result), 0);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_cred), result.toJSONString());
    }

    protected void callbackSwitchResolutionFailed() {
        onSwitchResolutionError();
    }

    public void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfo,
                                   Map<String, List<ResolutionInfo>> streamResolutions, List<IntroImageInfo> introImgList) {
        if (streamModel != null && streamResolutions != null) {
            streamModel.onReceiveMetaInfos(streamResolutions);
        }
        // Only this code marks fetched meta infos; anything else keeps the ones held.
        if (code != META_INFOS_RECEIVED) {
            return;
        }
        if (metaInfos != mMetaInfos) {
            mMetaInfos.clear();
            if (metaInfos != null) {
                mMetaInfos.putAll(metaInfos);
            }
        }
        mTipsInfo = tipsInfo;
        mEventMappingModel.setConfig(mMetaInfos);
        mInputOpModel.setConfig(mMetaInfos);
        if (introImgList != null && introImgList.size() > 0) {
            mIntroImageInfo = introImgList.get(0);
        }
        if (streamModel != null) {
            streamModel.initMetaInfo(mMetaInfos);
        }
    }

    protected abstract void callbackLocalKeyboardShow();

    protected abstract void callbackCloudDeviceStatus(String msg);

    protected abstract void callbackCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status);

    protected void notifyNetworkChanged() {
        if (!isNetworkOk) {
            String errorCode = TextUtils.isEmpty(getCid()) ? "100099011" : "100099011-" + getCid();
            String msg = ResourceManager.getString(R.string.privilin_hmcp_net_timeout) + "[" + errorCode + "]";
            showRetryPrompt("prompt_network_unavailable", errorCode, msg);
            if (mListener != null) {
                mListener.onPlayerError(msg, ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
            }
            if (streamModel != null) {
                streamModel.stopPlay(false, true);
            }
            resetState();
            cancelRefreshStokenTask();
            sendSceneStopMessage((System.currentTimeMillis() - startPlayTime) / 1000, ResourceManager.getString(R.string.privilin_hmcp_scene_network_off));
            mPlayerState = 4;
        }
    }

    public void onMessage(byte[] msg) {
        if (mListener != null && msg != null) {
            mListener.onMessage(new String(msg));
        }
    }

    public void onPlayerCommMsg(PlayNotification playNotification) {
        if (mListener != null && playNotification != null) {
            mListener.onMiscResponse(JSON.toJSONString(playNotification));
        }
    }

    public void onDelayInfoNeedSend(HmFrameDelayInfo frameDelayInfo) {
        if (mVideoDelayCallback != null && streamModel != null) {
            mVideoDelayCallback.onVideoDelay(streamModel.getClockDiffVideoLatencyInfo());
        }
    }

    // ------------------------------------------------------------------ IBaseHmcpVideoView

    @Override
    public void setAttachContext(Context context) {
        if (context instanceof Activity) {
            HmIMEManager.getInstance().setAttachContext((Activity) context);
            if (localKeyboardModel != null) {
                localKeyboardModel.setAttachContext((Activity) context);
            }
        }
    }

    @Override
    public void setOperationDelayCallback(IOperationDelayCallback operationDelayCallback) {
        mOperationDelayCallback = operationDelayCallback;
        if (streamModel != null) {
            streamModel.setOperationDelayCallback(operationDelayCallback);
        }
    }

    @Override
    public void setVideoDelayCallback(IVideoDelayCallback videoDelayCallback) {
        mVideoDelayCallback = videoDelayCallback;
    }

    @Override
    public void setSeiListener(ISeiListener iSeiListener) {
        mSeiListener = iSeiListener;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean isOption) {
        return streamModel == null ? null : streamModel.getIMediaPlayer(isOption);
    }

    @Override
    public void stopAndDismiss(final Activity activity, int time) {
        release("stopAndDismiss");
        if (activity != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, Math.max(time, 0));
        }
    }

    @Override
    public void releaseNotStop() {
        mPlayerState = 5;
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        cleanTimer();
        if (streamModel != null) {
            streamModel.releaseNotStop();
        }
        resetState();
    }

    @Override
    public void pauseGame() {
        if (streamModel != null) {
            streamModel.stopPlay();
        }
        mPlayerState = 4;
    }

    @Override
    public void release() {
        release("null");
    }

    @Override
    public void release(String msg) {
        recordLifeCycleEvent("release: " + msg);
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        cancelRefreshStokenTask();
        stopRomRecord();
        disconnectWebSocket();
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
        }
        cleanTimer();
        if (streamModel != null) {
            streamModel.release();
        }
        resetState();
    }

    @Override
    public int getCurrentInputMode() {
        return mIsGamepadToMouse ? 1 : 0;
    }

    @Override
    public void switchInputMode() {
        mIsGamepadToMouse = !mIsGamepadToMouse;
        sendSceneChangedMessage("inputModeNotify", "{\"mode\":" + getCurrentInputMode() + "}");
    }

    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        unregisterReceiver();
        mDeviceInputManager.onDestroy();
        cleanTimer();
        if (streamModel != null) {
            streamModel.onDestroy();
        }
        mListener = null;
    }

    @Override
    public void onRestart(int isScreenChanged) {
        recordLifeCycleEvent("onRestart");
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
    }

    @Override
    public void onResume() {
        recordLifeCycleEvent("onResume");
        isBackground = false;
    }

    @Override
    public void onStart() {
        recordLifeCycleEvent("onStart");
        isBackground = false;
        cancelExitQueueInBGTimer(ExitQueueInBGCancelType.BACK_TO_FOREGROUND);
    }

    @Override
    public void onStop() {
        recordLifeCycleEvent("onStop");
        startExitQueueInBGTimer();
        isBackground = true;
        stopSensor();
        if (!closeStream) {
            return;
        }
        curConnectState = 5;
        doPlayerRelease();
        cleanTimer();
    }

    @Override
    public List<ResolutionInfo> getResolutionList() {
        return mResolutionList != null ? mResolutionList : mHmcpManager == null ? null : mHmcpManager.getResolutionDatas();
    }

    @Override
    public void onSwitchResolution(String idx) {
        List<ResolutionInfo> list = getResolutionList();
        if (list == null) {
            return;
        }
        for (ResolutionInfo info : list) {
            if (TextUtils.equals(info.id, idx)) {
                onSwitchResolution(0, info, 0);
                return;
            }
        }
    }

    @Override
    public ResolutionInfo getSetResolution() {
        return mSetResolution;
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return mCurResolution;
    }

    @Override
    public int getBitRate() {
        return streamModel == null ? 0 : streamModel.getCurrentBitRate();
    }

    @Override
    public int getVideoLatency() {
        VideoDelayInfo info = getReportDelayInfo();
        return info == null ? 0 : Math.max(0, info.getNetDelay());
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return streamModel == null ? null : streamModel.getClockDiffVideoLatencyInfo();
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        return videoViewDelayReportManager == null ? null : videoViewDelayReportManager.getReportDelayInfo();
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    @Override
    public ArrayList getNetText() {
        // the figures the stream model keeps for the delay report
        ArrayList<String> lines = new ArrayList<>();
        VideoDelayInfo info = getClockDiffVideoLatencyInfo();
        if (info != null) {
            lines.add("RTT: " + info.getNetDelay() + "ms");
            lines.add("FPS: " + info.getVideoFps());
            lines.add("BitRate: " + info.getBitRate());
        }
        return lines;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return mCurResolution;
    }

    @Override
    public boolean inputText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return sendEvent(ProtoBufUtil.sendContent(text));
    }

    @Override
    public void enableVirtualKeyBoardView(boolean isShow) {
        mVirtualKeyBoardViewVisible = isShow;
        if (isShow) {
            showVirtualKeyboardInner(true);
        } else {
            showVirtualKeyboardInner(false);
        }
    }

    @Override
    public boolean isVirtualKeyBoardViewVisible() {
        return mVirtualKeyBoardViewVisible;
    }

    @Override
    public void hideKeyboard() {
        if (localKeyboardModel != null) {
            localKeyboardModel.hideInput();
        }
    }

    @Override
    public boolean setMouseMoveStep(int mouseMoveStep) {
        return mArmMouseModel.setMouseMoveStep(mouseMoveStep);
    }

    @Override
    public void setDpadMouseMoveStep(float dpadMouseMoveStep) {
        mDpadMouseModel.setDpadMouseMoveStep(dpadMouseMoveStep, null);
    }

    @Override
    public boolean setHandleInputEvent(boolean isHandleInputEvent) {
        this.isHandleInputEvent = isHandleInputEvent;
        return true;
    }

    @Override
    public boolean isHandleInputEvent() {
        return isHandleInputEvent;
    }

    @Override
    public boolean isNativeDpadGame() {
        return false;
    }

    @Override
    public boolean isX86Game() {
        return mGamePlatformType == GamePlatformType.X86;
    }

    @Override
    public void setMouseOffSet(int mouseOffSetX, int mouseOffSetY) {
        mArmMouseModel.setMouseOffSet(mouseOffSetX, mouseOffSetY);
    }

    @Override
    public void setMouseOffSetRatio(float mouseXRatio, float mouseYRatio) {
        mArmMouseModel.setMouseOffSetRatio(mouseXRatio, mouseYRatio);
    }

    @Override
    public void setCursorSize(int bmWidth, int bmHeight) {
        mCursorWidth = bmWidth;
        mCursorHeight = bmHeight;
    }

    @Override
    public void setMouseIcon(String path, int resource) {
        mArmMouseModel.setMouseIcon(path, resource);
    }

    @Override
    public void setMouseBitmap(Bitmap bitmap) {
        if (mCursorImageView != null) {
            mCursorImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean loadKeyboardConfigFromJson(String keyCofingJson, boolean isEditMode) {
        if (HmVirtualDeviceManager.get().loadingLayoutFromJson(keyCofingJson, mAppName, getContext()) == null) {
            return false;
        }
        mVirtualView.setLoadedFromJson(true);
        if (isEditMode) {
            mVirtualView.enterEditModel(new PluginContext(getContext()), true, true);
        }
        return true;
    }

    @Override
    public boolean setButtonMappingMode(int mappingMode) {
        return mMappingInputTypeModel.setButtonMappingMode(mappingMode);
    }

    @Override
    public void setAudioMute(boolean mute) {
        isAudioMute = mute;
        if (mute) {
            turnOffSound();
        } else {
            turnOnSound();
        }
    }

    @Override
    public void disableVibrator(boolean disable) {
        mIsVibratorDisabled = disable;
    }

    @Override
    public boolean sendCustomKeycode(HMInputOpData sendData) {
        if (sendData == null) {
            return false;
        }
        mTouchUtil.wrapCustomInputOPData(sendData.opListArray);
        byte[] data = ProtoBufUtil.getCustomInputOPData(sendData.opListArray);
        return data != null && sendEvent(data);
    }

    @Override
    public void sendKeyEvent(KeyType keyType) {
        sendKeyboardEvent(String.valueOf(keyType.keyCode), 0);
        sendKeyboardEvent(String.valueOf(keyType.keyCode), 1);
    }

    /**
     * Sends "key:action" on the input channel, e.g. keyDown:13 for a pressed Enter.
     */
    @Override
    public void sendKeyboardEvent(String key, int action) {
        sendInputEvent(key + ":" + action, false);
    }

    @Override
    public void sendGamepadKeyEvent(int keyCode, int action, float leftX, float leftY, float rightX, float rightY) {
        mEventModel.sendGamepadKeyEvent(keyCode, action, leftX, leftY, rightX, rightY);
    }

    @Override
    public void sendMotionEvent(int action, FPoint point) {
        if (point == null) {
            return;
        }
        mLastUserOperationTimestamp = System.currentTimeMillis();
        if (!mHmcpManager.isRtcStream()) {
            // an rtmp stream has no data channel: the touch goes as text on the instance's input
            // websocket, at fractions of the view (mouse:1 down, mouse:3 move, mouse:2 up)
            sendInputEvent(MotionEventUtil.getSendMotionEventContent(action == MotionEvent.ACTION_DOWN ? 1 : action == MotionEvent.ACTION_MOVE ? 3 : 2, point), false);
            return;
        }
        int width = mRenderView != null ? mRenderView.getView().getMeasuredWidth() : getWidth();
        int height = mRenderView != null ? mRenderView.getView().getMeasuredHeight() : getHeight();
        GSSDK.OneInputOPData.PointerProperties.Builder builder = GSSDK.OneInputOPData.PointerProperties.newBuilder();
        builder.setId(0);
        builder.setType(GSSDK.OneInputOPData.PointerProperties.TouchDevice.TOOL_TYPE_FINGER);
        builder.setXPos((int) (point.x * width));
        builder.setYPos((int) (point.y * height));
        List<GSSDK.OneInputOPData.PointerProperties> pointers = new ArrayList<>();
        pointers.add(builder.build());
        GSSDK.OneInputOPData.InputOP op = action == MotionEvent.ACTION_DOWN ? GSSDK.OneInputOPData.InputOP.OP_TOUCH_POINT
                : action == MotionEvent.ACTION_MOVE ? GSSDK.OneInputOPData.InputOP.OP_TOUCH_MOVE : GSSDK.OneInputOPData.InputOP.OP_TOUCH_CANCEL;
        sendEvent(ProtoBufUtil.getTouchData(pointers, op, 1));
    }

    @Override
    public boolean sendMessage(String message, MessageType type, OnSendMessageListener listener) {
        boolean sent = sendAccessOperation(10, message);
        if (listener != null) {
            listener.result(sent, message);
        }
        return sent;
    }

    @Override
    public boolean sendWsMessage(String message, WsMessageType type, OnSendWsMessageListener listener) {
        boolean sent = mWebSocketManager != null && mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, message);
        if (listener != null) {
            listener.result(sent, message);
        }
        return sent;
    }

    @Override
    public void setWsMessageListener(OnSendWsMessageListener listener) {
        mWsMessageListener = listener;
    }

    @Override
    public List getButtonMappings() {
        return mEventMappingModel.getButtonMappings();
    }

    @Override
    public int getButtonMappingMode() {
        return mMappingInputTypeModel.getmCurrentInputMode();
    }

    @Override
    public void setButtonMapping(ButtonMappings pButtonMappings) {
        mEventMappingModel.setButtonMapping(pButtonMappings);
    }

    @Override
    public void setCloudOperationListener(CloudOperationListener pCloudOperationListener) {
        mCloudOperationListener = pCloudOperationListener;
    }

    @Override
    public boolean onSwitchResolution(int streamWidth, ResolutionInfo resolution, int bitrate) {
        return onSwitchResolution(streamWidth, resolution, bitrate, null);
    }

    @Override
    public boolean onSwitchResolution(int reqResolutionIndex, ResolutionInfo requestResolution, int reqFrameRate, ResolutionInfoExtra resolutionInfoExtra) {
        recordLifeCycleEvent("onSwitchResolution");
        if (isWaitStreamUrlPre()) {
            return false;
        }
        if (isExchangeControl) {
            onSwitchResolutionError();
            return false;
        }
        if (mRequestManager == null || !mRequestManager.preCheck(201).requestAllow) {
            callbackSwitchResolutionFailed();
            return false;
        }
        if (requestResolution == null) {
            return false;
        }
        setSupportLiving(-1);
        resetState();
        mSetResolution = requestResolution;
        disconnectSocketIo(true, true, true);
        isNeedShowSwitchSuccess = true;
        int viewFrameRate = resolutionInfoExtra == null ? 0 : resolutionInfoExtra.viewFrameRate;
        mRequestManager.switchResolution(requestResolution.id, reqFrameRate, viewFrameRate);
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_source), mCurResolution == null ? "" : mCurResolution.peakBitRate);
        data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_des), requestResolution.peakBitRate);
        data.put(ResourceManager.getString(R.string.privilin_hmcp_scene_method), mSwitchAuto ? 1 : 0);
        sendSceneChangedMessage(ResourceManager.getString(R.string.privilin_hmcp_scene_crst), data.toJSONString());
        mSwitchAuto = false;
        return true;
    }

    @Override
    public void enableHighBitrate(boolean open, OnEnableHighBitrateListener callback) {
        // the cloud service's enlargeBitRate parameter (ControlParameters): the stream is asked for again with it
        boolean requested = false;
        if (mPlayBundle != null && mRequestManager != null) {
            mPlayBundle.putBoolean("enlargeBitRate", open);
            rePlay();
            requested = mRequestManager.isGetCloudServiceRequestV2Requesting() || mTokenTimeStampModel.isWait();
        }
        if (callback != null) {
            callback.onEnableHighBitrate(requested, requested ? "" : "the stream cannot be asked for now");
        }
    }

    /**
     * The stream the server handed out is of the other type: the current model's switch data names
     * it, and the model that plays it takes over (loadSwitchStreamTypeData).
     */
    @Override
    public void changeStreamType(int streamType, PlayStreamPayloadData socketUrl) {
        LogUtils.d(TAG, "stream type " + (socketUrl == null ? null : socketUrl.streamType) + " does not match, apkType " + streamType);
        if (socketUrl != null && streamModel != null) {
            loadSwitchStreamTypeData(streamModel.getSwitchStreamTypeData(streamType, socketUrl));
        }
    }

    @Override
    public void reportFinishInfo(int limitType, String region, String deviceType, String deviceMode, String appId, String planId, String instanceId, String stare) {
        LogUtils.d(TAG, "reportFinishInfo is not supported by this view");
    }

    @Override
    public void switchStreamType(StreamType type, OnSwitchStreamTypeListener onSwitchStreamTypeListener) {
        mSwitchStreamTypeListener = onSwitchStreamTypeListener;
        if (type == StreamType.RTMP) {
            doSwitchToRtmpStreaming();
            return;
        }
        mPlayBundle.putInt(KEY_STREAM_TYPE, type.ordinal());
        rePlay();
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mStreamTypeChangeListener = listener;
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        if (switchStreamTypeData == null) {
            return;
        }
        boolean isRtc = switchStreamTypeData.streamType == StreamType.WEBRTC;
        if (streamModel != null) {
            streamModel.release();
        }
        streamModel = isRtc ? new RtcModel() : new RtmpModel();
        streamModel.init(getContext(), this, mRequestManager);
        streamModel.initMetaInfo(mMetaInfos);
        mHmcpManager.setRtcStream(isRtc);
        doSwitchStreamType();
        playPreparation(switchStreamTypeData.apkType, switchStreamTypeData.playData);
    }

    @Override
    public void updateInstanceTime(int ret, int time, OnUpdateInstanceTimeListener listener) {
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("ret", ret);
        data.put("time", time);
        boolean sent = sendAccessOperation(33, data.toJSONString());
        if (listener != null) {
            listener.onUpdateInstanceTimeResult(sent, sent ? "" : "access is not connected");
        }
    }

    @Override
    public void onExitGame() {
        release("onExitGame");
    }

    @Override
    public void relaunchGame(OnRelaunchGameListener onRelaunchGameListener) {
        // the instance restarts the game and answers with op 19 (game restarted)
        mRelaunchGameListener = onRelaunchGameListener;
        if (!sendAccessOperation(19, null) && onRelaunchGameListener != null) {
            mRelaunchGameListener = null;
            onRelaunchGameListener.onRelaunchGame(false, "access is not connected");
        }
    }

    @Override
    public void sendInputOp(ArrayList<HmInputOp> inputOpList, HmInputOpListener hmInputOpListener) {
        mInputOpModel.sendInputOp(inputOpList, hmInputOpListener);
    }

    @Override
    public void setCloseStream(boolean isCloseStream) {
        closeStream = isCloseStream;
    }

    @Override
    public void disconnectWSTest() {
        disconnectSocketIo(true, false, false);
    }

    @Override
    public void connectAccProxy(String host, int port, String token, String extra) {
        if (streamModel != null) {
            streamModel.connectAccProxy(host, port, token, extra);
        }
    }

    @Override
    public void disconnectAccProxy() {
        if (streamModel != null) {
            streamModel.disconnectAccProxy();
        }
    }

    @Override
    public void startLiving(String extraInfo, String deviceInfo, OnLivingListener listener) {
        mOnLivingListener = listener;
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("extraInfo", extraInfo);
        data.put("deviceInfo", deviceInfo);
        sendAccessOperation(51, data.toJSONString());
    }

    @Override
    public void stopLiving(String extraInfo, OnLivingListener listener) {
        mOnLivingListener = listener;
        sendAccessOperation(53, extraInfo);
    }

    @Override
    public boolean startStreaming() {
        // the stream paused by pauseGame plays again from the address the session holds
        if (streamModel == null || curConnectState != 1 || mPlayerState != 4 || streamModel.isPlaying()) {
            return false;
        }
        mPlayerState = 0;
        streamModel.startPlay(null);
        return true;
    }

    @Override
    public void setStreamingCallback(StreamingCallback callback) {
        mStreamingCallback = callback;
        if (streamModel != null) {
            streamModel.setStreamingCallback(callback);
        }
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return mLivingCapabilityStatus;
    }

    @Override
    public String getQRCodeData() {
        // in a network battle: the instance and the pad this side plays
        int gamePad = mTvBattleModel.getGamePadForQRCode(mTvBattleModel.getBattleMode());
        if (gamePad == -1) {
            return null;
        }
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("cid", getCid());
        data.put("gamePad", gamePad);
        return data.toJSONString();
    }

    @Override
    public boolean setInitMousePoint(float initMouseX, float initMouseY) {
        return mArmMouseModel.setInitMousePoint(initMouseX, initMouseY);
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        return mIntroImageInfo;
    }

    @Override
    public void setCustomVideoView(final IHmcpIJKVideoView videoPlayer) {
        CountlyUtil.recordEvent("139001");
        customIJKVideoView = videoPlayer;
        setHmcpIJKVideoViewListener();
        if (videoPlayer instanceof View) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // With more than one child already present, the player goes in at index 0 so it is
            // drawn beneath the existing overlays.
            if (this.getChildCount() > 1) {
                this.addView((View) videoPlayer, 0, params);
            } else {
                this.addView((View) videoPlayer, params);
            }
        }
    }

    /**
     * The host's renewed cToken (asked for with onUpdateCToken): later requests carry it, and the
     * request that waited for it goes out.
     */
    @Override
    public boolean updateCTokenTimeStamp(String pCTokenStr, Long pTimestampSeconds) {
        if (TextUtils.isEmpty(pCTokenStr) || mPlayBundle == null || mRequestManager == null) {
            return false;
        }
        mCToken = pCTokenStr;
        mPlayBundle.putString(KEY_C_TOKEN, pCTokenStr);
        mTokenTimeStampModel.updateTimeStamp(pTimestampSeconds);
        mPlayBundle.putLong(KEY_C_TOKEN_TIME_STAMP, mTokenTimeStampModel.getTokenTimeStamp());
        if (mTokenTimeStampModel.isWait()) {
            mTokenTimeStampModel.wait(false);
            mRequestManager.getReCloudServiceRequestV2();
        }
        return true;
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback callback) {
        mHmFrameCallback = callback;
        if (streamModel != null) {
            streamModel.setHmFrameCallback(callback);
        }
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback callback) {
        mHmStreamerIPCallback = callback;
        if (streamModel != null) {
            streamModel.setHmStreamerIPCallback(callback);
        }
    }

    @Override
    public void queryCloudFile(QueryCallback callback) {
        mCloudFileManager.getDownloadTask().queryFiles(callback);
    }

    @Override
    public void searchCloudFile(SearchCallback callback) {
        mCloudFileManager.getDownloadTask().scanFile(getCid(), callback);
    }

    @Override
    public void getWorkingFile(CloudOperation cloudOperation, WorkingFileCallback callback) {
        mCloudFileManager.getDownloadTask().getWorkingFiles(cloudOperation, callback);
    }

    @Override
    public void download(List<CloudFile> files, DownloadMode downloadMode, DownloadCallback callback) {
        mCloudFileManager.getDownloadTask().execute(files, downloadMode, callback);
    }

    @Override
    public void cancelDownload() {
        mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
    }

    @Override
    public void batchUpload(List<CloudFile> cloudFiles, BatchCloudOperationListener batchCloudOperationListener) {
        mCloudFileManager.upload(cloudFiles, batchCloudOperationListener);
    }

    @Override
    public void cancelDownload(CloudFile cancelFile, CancelCallback callback) {
        mCloudFileManager.getDownloadTask().cancelDownload(cancelFile, callback);
    }

    @Override
    public void cancelUpload() {
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
    }

    @Override
    public int getCloudFileStatus(CloudOperation cloudOperation, CloudFileProtocol cloudFile) {
        return mCloudFileManager.getStatus(cloudOperation);
    }

    @Override
    public void download(CloudFile cloudFile) {
        download(cloudFile, mCloudOperationListener);
    }

    @Override
    public void download(CloudFile cloudFile, CloudOperationListener cloudOperationListener) {
        mCloudFileManager.download(cloudFile, cloudOperationListener);
    }

    @Override
    public void upload(CloudFile cloudFile, CloudOperationListener cloudOperationListener) {
        mCloudFileManager.upload(cloudFile, cloudOperationListener);
    }

    @Override
    public void upload(CloudFile cloudFile) {
        upload(cloudFile, mCloudOperationListener);
    }

    @Override
    public void updateCloudFile(CloudOperation cloudOperation, List<CloudFile> cloudFiles, UpdateCallback callback) {
        mCloudFileManager.getDownloadTask().updateFiles(cloudOperation, cloudFiles, callback);
    }

    @Override
    public void sendAudioData(byte[] audioData) {
        // into the record of the app's own source (setAudioRecordCallback): the stream's audio device sends it while recording
        HmAudioManager.getInstance().writePcm(audioData);
    }

    @Override
    public void setAudioRecordCallback(AudioRecordSourceCallback callback) {
        // with a source of its own the app hands the recorded audio in (sendAudioData), from the next stream on
        HmAudioConfig.AudioConroller.Config config = null;
        if (callback != null) {
            config = new HmAudioConfig.AudioConroller.Config();
            config.mRecordType = HmAudioConfig.AudioConroller.RECORD_EXTERNAL;
            config.mInitMuted = true;
        }
        HmAudioManager.getInstance().setConfig(config);
    }

    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener onUpdataGameUIDListener) {
        // later requests carry it, and the game on the instance is told (a message to the cloud app)
        String gameUid = bundle == null ? null : bundle.getString("gameUid");
        boolean sent = false;
        if (!TextUtils.isEmpty(gameUid) && mPlayBundle != null) {
            mPlayBundle.putString("gameUid", gameUid);
            com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
            data.put("gameUid", gameUid);
            sent = sendAccessOperation(10, data.toJSONString());
        }
        if (onUpdataGameUIDListener != null) {
            onUpdataGameUIDListener.onUpdataGameUID(sent, sent ? "" : "gameUid not sent");
        }
    }

    @Override
    public void requestKeepAlive(long time, OnRequestAliveListener onRequestAliveListener) {
        mRequestKeepAliveListener = onRequestAliveListener;
        sendAccessOperation(41, String.valueOf(time));
    }

    @Override
    public void requestStopKeepAlive(OnRequestAliveListener onRequestAliveListener) {
        mRequestKeepAliveListener = onRequestAliveListener;
        sendAccessOperation(43, null);
    }

    @Override
    public void switchMobileNetworkTransport(boolean isMobile) {
        if (streamModel != null) {
            streamModel.switchMobileNetworkTransport(isMobile);
        }
    }

    @Override
    public String getInstanceAccessUrl() {
        return mRequestManager == null ? null : mRequestManager.getAccessUrl();
    }

    @Override
    public String getInputUrl() {
        return mVInputUrl;
    }

    @Override
    public String getStreamUrl() {
        return streamModel == null ? null : streamModel.getStreamUrl();
    }

    @Override
    public String getStreamingDomain() {
        return streamModel == null ? null : streamModel.getStreamingDomain();
    }

    @Override
    public void refreshTransferToken(int type, String token) {
        if (mTransferHelper != null) {
            mTransferHelper.refreshToken(type, token);
        }
    }

    @Override
    public void queryControlUsers(OnContronListener onContronListener) {
        mRequestManager.queryX86ControlInfo(getCid(), onContronListener);
    }

    @Override
    public void distributeControlPermit(List<ControlInfo> users, OnContronListener onContronListener) {
        mRequestManager.requestX86ControlDistribute(getCid(), users, onContronListener);
    }

    @Override
    public void getPinCode(OnContronListener onContronListener) {
        mOnContronListener = onContronListener;
        sendAccessOperation(52, null);
    }

    @Override
    public void controlPlay(Control type, OnContronListener onContronListener) {
        contronPlay(type.appName, type.gid, type.userId, type.isForceAction, type.clientISP, type.clientProvince, type.clientCity, onContronListener);
    }

    public void contronPlay(final String appName, String gid, String userId, boolean isForceAction, String clientISP, String clientProvince, final String clientCity, OnContronListener listener) {
        if (isBackground) {
            return;
        }
        // Controlling play needs a successful SDK init. Otherwise the listener is told of the
        // failure immediately.
        if (!HmcpManager.getInstance().INIT_SUCCESS) {
            if (listener != null) {
                listener.contronResult(false, ResourceManager.getString(R.string.Error_000003));
            }
            return;
        }
        isGetControl = true;
        mOnContronListener = listener;

        initManager();
        mRequestManager.setUserInfo(mUserInfo);
        HmcpRequestManager.clientISP = clientISP;
        HmcpRequestManager.clientProvince = clientProvince;
        HmcpRequestManager.clientCity = clientCity;
        mRequestManager.requestControl(appName, gid, userId, isForceAction, false, listener, new OnGetControlResultListener() {
            @Override
            public void getControlResult(ContronResult result) {
                if (result != null) {
                    mAppName = result.pkgName;
                }
            }
        }, null);
    }

    @Override
    public void joinBattle(InternalJoinBattle joinBattle, OnJoinBattleListener listener) {
        mTvBattleModel.joinBattle(joinBattle, listener);
    }

    @Override
    public void playForTesting(PlayTestData playTestData) {
        initManager();
        if (streamModel != null) {
            streamModel.playForTesting(playTestData);
        }
    }

    @Override
    public void startRecord() {
        isRecordOn = true;
        RecordHelper.getsInstance().start();
    }

    @Override
    public void stopRecord() {
        isRecordOn = false;
        RecordHelper.getsInstance().stop(false);
    }

    @Override
    public boolean requestRemoteImageList(final int start, final int count, final OnCloudImageListListener listener) {
        // the pictures among the instance's cloud files, a page of them
        if (mCloudFileManager == null || mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            return false;
        }
        queryCloudFile(new QueryCallback() {
            @Override
            public void onQuery(List<CloudFile> fileList) {
                List<CloudFile> images = new ArrayList<>();
                for (CloudFile file : fileList) {
                    if ("image".equals(file.getFileType())) {
                        images.add(file);
                    }
                }
                listener.onCloudImageList(images.subList(Math.min(start, images.size()), Math.min(start + count, images.size())));
            }

            @Override
            public void onQueryFail(int errorCode, String errorMsg) {
                listener.onCloudImageListFail(errorCode, errorMsg);
            }
        });
        return true;
    }

    @Override
    public void startRecordStream(StartRecordStreamListener startRecordStreamListener) {
        boolean allowed = GameActionUtil.isRecordPermissionAllowed(mAppContext);
        if (allowed) {
            startRecord();
        } else {
            requestPermission(Manifest.permission.RECORD_AUDIO);
        }
        if (startRecordStreamListener != null) {
            startRecordStreamListener.onStartRecordStream(allowed, allowed ? "" : Manifest.permission.RECORD_AUDIO + " not granted");
        }
    }

    @Override
    public void stopRecordStream(StopRecordStreamListener stopRecordStreamListener) {
        stopRecord();
        if (stopRecordStreamListener != null) {
            stopRecordStreamListener.onStopRecordStream(true, "");
        }
    }

    @Override
    public void setVirtualBaseScale(float scale) {
        // the virtual keys take it as the app's scale when they are laid out (preCheckScale)
        HmVirtualDeviceManager.get().setScaleByApp(scale);
    }

    @Override
    public void getCloudImeType(GetCloudIMECallback getCloudIMECallback) {
        mGetCloudImeTransaction.getCloudImeType(getCloudIMECallback, mIMEConfig, mWebSocketManager);
    }

    /**
     * Switches the instance between its own input method (cloud_ime) and the local one (local_ime,
     * the player's keyboard types for it): the order goes on the instance's ws server as the cloud
     * IME query does, its answer, or none within the IME switch timeout, goes to the callback.
     */
    @Override
    public void switchIME(SwitchIMECallback switchIMECallback) {
        mSwitchIMECallback = switchIMECallback;
        mSwitchIMEType = mIMEConfig.getCurrentIMEType() == IMEConfig.IME_TYPE_LOCAL ? IMEConfig.IME_TYPE_INSTANCE : IMEConfig.IME_TYPE_LOCAL;
        String order = "{\"type\":\"" + SWITCH_IME_TYPE + "\",\"imeType\":\""
                + (mSwitchIMEType == IMEConfig.IME_TYPE_LOCAL ? "local_ime" : "cloud_ime") + "\"}";
        if (mWebSocketManager == null || !mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, order)) {
            switchIMEResult(null);
            return;
        }
        mHandler.postDelayed(mSwitchIMETimeout, mIMEConfig.getSwitchIMEAckTimeout() * 1000L);
    }

    /**
     * The instance's answer to switchIME, null for none; a success makes the asked type current.
     */
    private void switchIMEResult(IMESwitchMessage answer) {
        mHandler.removeCallbacks(mSwitchIMETimeout);
        boolean success = answer != null && HmIMEManager.CODE_SUCCESS.equals(answer.code);
        if (success) {
            mIMEConfig.setCurrentIMEType(mSwitchIMEType);
        }
        if (mSwitchIMECallback != null) {
            mSwitchIMECallback.onResult(success ? HmIMEManager.IME_SWITCH_SUCCESS : HmIMEManager.IME_SWITCH_FAIL,
                    answer == null ? HmIMEManager.ERROR_CODE_OTHER : answer.code, answer == null ? "no answer" : answer.message);
            mSwitchIMECallback = null;
        }
    }

    @Override
    public void setScreenOrientation(ScreenOrientation orientation) {
        mOrientation = orientation;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public int getScreenWidth() {
        return mScreenWidth;
    }

    @Override
    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    @Override
    public void setDevicePixelRatio(int ratio) {
        LogUtils.d(TAG, "setDevicePixelRatio is not supported by this view");
    }

    @Override
    public void setImageSize() {
        if (streamModel != null) {
            streamModel.setImageSize();
        }
    }

    @Override
    public TransferHelper getTransferDelegate() {
        return mTransferHelper;
    }

    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> pResolutions, String pWidth, String pHeight) {
        return streamModel == null ? null : streamModel.getResolution(pResolutions, pWidth, pHeight);
    }

    @Override
    public void setLoadingShow(boolean isShow) {
        isLoadingShow = isShow;
    }

    @Override
    public boolean isLoadingShow() {
        return isLoadingShow;
    }

    @Override
    public void setChangeStreamStatus(boolean enable) {
        isChangeStreamStatus = enable;
    }

    @Override
    public void restartGame(int gameIndex) {
        rePlay();
    }

    @Override
    public void setColorMode(ColorMode colorMode, ColorModeListener Listener) {
        mColorMode = colorMode;
        if (streamModel != null) {
            streamModel.setColorMode(colorMode, Listener);
        }
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setUIListener(HmcpUIListener listener) {
        mUiListener = listener;
    }

    @Override
    public void setPlayerState(int state) {
        mPlayerState = state;
    }

    @Override
    public void backToGame() {
        isBackground = false;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    @Override
    public String getCloudPlayStatusCode() {
        return cloudPlayInfo == null ? "" : cloudPlayInfo.toStatusCode();
    }

    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public long getLastUserOperationTimestamp() {
        return mLastUserOperationTimestamp;
    }

    @Override
    public int resetInputTimer() {
        return resetInputTimer(true);
    }

    @Override
    public int resetInputTimer(boolean reset) {
        if (reset) {
            mLastUserOperationTimestamp = System.currentTimeMillis();
        }
        return sendAccessOperation(40, null) ? 0 : -1;
    }

    @Override
    public void handlePermissionResult(String permission, boolean granted) {
        if (streamModel != null) {
            streamModel.handlePermissionResult();
        }
    }

    @Override
    public Bitmap getShortcut() {
        return streamModel == null ? null : streamModel.getShortcut();
    }

    @Override
    public int checkBitmap(Bitmap bitmap, float threshold) {
        // 1 when the share of black pixels reaches the threshold (a black picture), 0 when not, -1 without a picture
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return -1;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int black = 0;
        for (int pixel : pixels) {
            if (Color.red(pixel) < 16 && Color.green(pixel) < 16 && Color.blue(pixel) < 16) {
                black++;
            }
        }
        return black >= threshold * pixels.length ? 1 : 0;
    }

    @Override
    public boolean isTurnOffVideo() {
        return isTurnOffVideo;
    }

    @Override
    public boolean isSwitchAuto() {
        return mSwitchAuto;
    }

    @Override
    public boolean isOnSound() {
        return mCurrentSound > 0;
    }

    @Override
    public void turnOnSound() {
        if (streamModel != null) {
            streamModel.turnOnSound();
        }
    }

    @Override
    public void turnOffSound() {
        if (streamModel != null) {
            streamModel.turnOffSound();
        }
    }

    // ------------------------------------------------------------------ helpers for the models

    protected boolean mVirtualKeyBoardViewVisible;

    public boolean sendEvent(byte[] data) {
        return streamModel != null && streamModel.sendEvent(data);
    }

    public boolean sendARMDCEventByDataType(byte[] data, boolean isNeedDiscardable) {
        return streamModel != null && streamModel.sendEventByDataType(isNeedDiscardable ? 1 : 0, data);
    }

    public IStreamModel getStreamModel() {
        return streamModel;
    }

    public HmcpUIListener getUiListener() {
        return mUiListener;
    }

    public Context getViewContext() {
        return getContext();
    }

    protected void doPlayerRelease() {
        if (streamModel != null) {
            streamModel.doPlayerRelease();
        }
    }

    protected void setHmcpIJKVideoViewListener() {
    }

    protected void stop() {
        mAppName = null;
        recordStopGameError("", 1);
        if (mRequestManager != null) {
            mRequestManager.isAllowConnect2Access(false);
        }
        unregisterReceiver();
        if (streamModel != null) {
            streamModel.stop();
        }
        stopRomRecord();
        quitManager();
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
        }
    }

    protected void onStopInternal() {
        resetState();
        stopRomRecord();
        disconnectWebSocket();
        stopReportClockDiffLatency();
        cleanTimer();
        HmIMEManager.getInstance().hideInput();
        CountDownUtil.cancel("cidCacheTimer");
    }

    protected void stopRomRecord() {
        RecordHelper.getsInstance().stop(true);
    }

    protected void stopSensor() {
        if (mGyroscopeHelper != null) {
            mGyroscopeHelper.stopDetection();
            mGyroscopeHelper = null;
        }
    }

    @Override
    public void enableGyroscope(GyroscopeActivateMode mode) {
        // the device's turns move the instance's mouse, until disableGyroscope or the view stops
        stopSensor();
        mGyroscopeHelper = new GyroscopeHelper(getContext(), new GyroscopeHelper.AngleListener() {
            @Override
            public void onAngleChanged(float pitch, float roll, float yaw) {
                Point point = GyroscopeHelper.convertAngleToScreenCoords(pitch, roll, getWidth(), getHeight());
                mTouchUtil.sendMouseMoveGyroscope(point.x, point.y, false, false);
            }
        }, mOrientation);
        mGyroscopeHelper.startDetection();
    }

    @Override
    public void disableGyroscope() {
        stopSensor();
    }

    public void stopUploadX86() {
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.UPLOAD);
        }
    }

    public void startReportClockDiffLatency() {
        isReportClockDiffLatency = true;
    }

    public void stopReportClockDiffLatency() {
        isReportClockDiffLatency = false;
    }

    public void stopAllVibrators() {
        HmInputDeviceManager.stopAllVibrators(getContext());
    }

    public void stopAllPhoneVibrators() {
        VibratorUtil.stopAllVibrators(getContext());
    }

    public boolean isPlaying() {
        return streamModel != null && streamModel.isPlaying();
    }

    /**
     * Records the screen brightness of the device once the first frame is shown.
     */
    protected void sendScreenBrightness() {
        if (getContext() instanceof Activity) {
            float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            CountlyUtil.recordEvent("12046", "brightness:" + brightness);
        }
    }

    public void turnOffVideo() {
        isTurnOffVideo = true;
        setAlpha(0f);
    }

    public void turnOnVideo() {
        isTurnOffVideo = false;
        setAlpha(1f);
    }

    public void showVirtualKeyboardInner(boolean isShow) {
        mVirtualKeyBoardViewVisible = isShow;
        mOperateType = isShow ? VirtualOperateType.VIRTUAL_KEYBOARD : VirtualOperateType.NONE;
        showVirtualDevice(isShow, HmVirtualDeviceManager.TYPE_KEYBOARD);
    }

    public void showVirtualStickInner(boolean isShow) {
        mOperateType = isShow ? VirtualOperateType.VIRTUAL_STICK_XBOX : VirtualOperateType.NONE;
        showVirtualDevice(isShow, HmVirtualDeviceManager.TYPE_STICK);
    }

    /**
     * Shows the virtual keys of the layout (keyboard or xbox) over the game, or hides them. The
     * layout is the one loaded by loadKeyboardConfigFromJson, else the configured one; the app's
     * key surface shows the mapped keys with the keyboard.
     */
    private void showVirtualDevice(boolean isShow, int type) {
        if (isShow) {
            if (HmVirtualDeviceManager.get().getLayoutBean() == null) {
                mGlobalConfig.getX86VirtualLayoutConfig(mMetaInfos, getContext(), mAppName);
            }
            mVirtualView.loadVirtualData(type == HmVirtualDeviceManager.TYPE_KEYBOARD
                    ? HmVirtualDeviceManager.get().getKeyboardLayout() : HmVirtualDeviceManager.get().getXboxLayout(), type);
        }
        mVirtualView.setVisibility(isShow ? VISIBLE : GONE);
        if (type == HmVirtualDeviceManager.TYPE_KEYBOARD && mVirtualKeyboardSurfaceView != null) {
            mVirtualKeyboardSurfaceView.updateKeyboardMapping(new ArrayList<>(mEventMappingModel.getMappingEventMap().values()));
            mVirtualKeyboardSurfaceView.setFireCoord(mEventMappingModel.getMappingEvent(990));
            mVirtualKeyboardSurfaceView.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    @Override
    public void setVirtualKeyboardSurfaceView(VirtualKeyboardSurfaceView view) {
        mVirtualKeyboardSurfaceView = view;
    }

    public void setStartIM(boolean startIM) {
        isStartIM = startIM;
    }

    public void requestPermission(String permission) {
        if (mListener != null) {
            mListener.onPermissionNotGranted(permission);
        }
    }

    public void setRenderView(IRenderViewBase renderView) {
        mRenderView = renderView;
    }

    public void setResolutionList(List<ResolutionInfo> resolutionList, String currentId, boolean isAuto, boolean isDefinition) {
        if (resolutionList != null) {
            mResolutionList = resolutionList;
        }
        currenteResolutionID = currentId;
        if (mResolutionList == null) {
            return;
        }
        for (ResolutionInfo info : mResolutionList) {
            if (TextUtils.equals(info.id, currentId)) {
                mSetResolution = info;
            }
        }
    }

    public void resolutionCheck() {
        if (mSetResolution == null && mResolutionList != null && !mResolutionList.isEmpty()) {
            mSetResolution = mResolutionList.get(0);
        }
    }

    public void calcWindowStreamScale(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            return;
        }
        String[] rect = resolution.split("x");
        if (rect.length == 2) {
            calcWindowStreamScale(parseScreenResolution(rect[0]), parseScreenResolution(rect[1]), getWidth(), getHeight());
        }
    }

    /**
     * Fits a video of videoWidth x videoHeight into width x height, keeping its ratio.
     */
    public void calcWindowStreamScale(int videoWidth, int videoHeight, int width, int height) {
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        if ((long) width * videoHeight > (long) height * videoWidth) {
            mShowHeight = height;
            mShowWidth = height * videoWidth / videoHeight;
        } else {
            mShowWidth = width;
            mShowHeight = width * videoHeight / videoWidth;
        }
    }

    public void checkSeiData() {
        if (mSeiDataSwitch != 0 && mSeiListener == null) {
            mSeiDataSwitch = 0;
        }
    }

    public void setPointerIcon(PointerIcon pointerIcon) {
        super.setPointerIcon(pointerIcon);
    }

    public boolean hasOperatePermission() {
        return mHasOperatePermission;
    }

    public boolean isAllowInput() {
        return isHandleInputEvent && mHasOperatePermission && isGameStart;
    }

    public boolean isGamePadToMouse() {
        return mIsGamepadToMouse;
    }

    @Override
    public void setPCMouseMode(boolean isPCMouseMode) {
        mIsPCMouseMode = isPCMouseMode;
    }

    public boolean isPCMouseMode() {
        return mIsPCMouseMode;
    }

    /**
     * Sends a text input command (keyDown:13, gamePad:KEYCODE_BUTTON_A:1, mouse:2:0.5000,0.5000,
     * inputDevice:1,1, ...) on the instance's input channel.
     */
    public boolean sendInputEvent(String content, boolean isDiscardable) {
        mLastUserOperationTimestamp = System.currentTimeMillis();
        return mHMInput != null && !TextUtils.isEmpty(content) && mHMInput.sendMessage(content, isDiscardable);
    }

    /**
     * Tells the instance and the application which kind of device is in use (1 remote, 2 mouse or
     * keyboard, 3 gamepad).
     */
    protected void sendInputDevice(int type, int state) {
        sendInputEvent(String.format(Locale.ENGLISH, "inputDevice:%d,%d", type, state), true);
        if (mListener != null) {
            mListener.onInputDevice(type, state);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return isAllowInput() && (dpadMouseKey(event) || mEventModel.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return isAllowInput() && (dpadMouseKey(event) || mEventModel.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    /**
     * The D-pad mouse of switchInputMode: an arrow moves the cursor by the D-pad mouse step, a share
     * of the view's width or height (the long step once an arrow is held), and centre, Enter and A
     * press the left button where the cursor is.
     */
    private boolean dpadMouseKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (!mIsGamepadToMouse) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            if (event.getRepeatCount() == 0) {
                mTouchUtil.sendMouseButtonEvent(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT, down
                        ? GSSDK.OneInputOPData.InputState.OP_STATE_DOWN : GSSDK.OneInputOPData.InputState.OP_STATE_UP);
            }
            return true;
        } else if (!KeyMapUtil.isDirectionKey(keyCode)) {
            return false;
        } else if (!down) {
            mDpadMouseModel.cancelDpadMouseLongStepActiveTimer();
            return true;
        }
        mDpadMouseModel.startDpadMouseLongStepActiveTimer(event, mDpadMouseLongStepListener);
        float step = mDpadMouseLongStep ? mDpadMouseModel.getDpadMouseLongStep() : mDpadMouseModel.getDpadMouseStep();
        int x = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
        int y = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : 0;
        mTouchUtil.sendMouseFromVirMouse((int) (x * step * getWidth()), (int) (y * step * getHeight()));
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return isAllowInput() && mEventModel.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    public void sendKeyCodeDown(GSSDK.OneInputOPData.InputOP op) {
        sendEvent(ProtoBufUtil.sendKeyboard(op, GSSDK.OneInputOPData.InputState.OP_STATE_DOWN));
    }

    public void sendKeyCodeUp(GSSDK.OneInputOPData.InputOP op) {
        sendEvent(ProtoBufUtil.sendKeyboard(op, GSSDK.OneInputOPData.InputState.OP_STATE_UP));
    }

    public void syncCapLock(boolean capLock) {
        sendEvent(ProtoBufUtil.sendCapLockStatus(capLock ? GSSDK.OneInputOPData.InputState.OP_STATE_DOWN
                : GSSDK.OneInputOPData.InputState.OP_STATE_UP));
    }

    public void sendMouse(int mouseX, int mouseY, int cursorX, int cursorY, GSSDK.OneInputOPData.PositionMode mode,
                          GSSDK.OneInputOPData.InputOP op, GSSDK.OneInputOPData.InputState state, boolean isDiscardable) {
        mLastUserOperationTimestamp = System.currentTimeMillis();
        if (!mHmcpManager.isRtcStream()) {
            // on rtmp the cursor's moves and left button go as touches at its place (sendMotionEvent);
            // a touch has no other button
            if (op == GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV || op == GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT) {
                View render = mRenderView != null ? mRenderView.getView() : this;
                sendMotionEvent(op == GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV ? 2 : state == GSSDK.OneInputOPData.InputState.OP_STATE_DOWN ? 0 : 1,
                        new FPoint(cursorX / (float) render.getMeasuredWidth(), cursorY / (float) render.getMeasuredHeight()));
            }
            return;
        }
        byte[] data = ProtoBufUtil.getSendMouseData(mouseX, mouseY, cursorX, cursorY, mode, op, state);
        if (isDiscardable) {
            sendARMDCEventByDataType(data, true);
        } else {
            sendEvent(data);
        }
    }


    /**
     * Shows the player's local keyboard (the local input method over the stream) or hides it.
     */
    @Override
    public boolean switchLocalKeyboard(boolean isLocalKeyboard) {
        if (localKeyboardModel == null) {
            return false;
        }
        if (isLocalKeyboard) {
            localKeyboardModel.showInput();
        } else {
            localKeyboardModel.hideInput();
        }
        mVirtualKeyBoardViewVisible = isLocalKeyboard;
        return true;
    }

    /**
     * Keys and mouse moves mapped to a gamepad (X86 keyboard-to-gamepad mapping): the buttons, or
     * the left (type 2) or right (type 3) stick, of the mapped pad.
     */
    public boolean sendGamePadDataMappingKey(String buttonName, MotionEvent event, int action) {
        return sendEvent(ProtoBufUtil.getGamePadData(HmInputDeviceManager.parseJoyKey(buttonName, event, action).getBtnValue(), null, 0));
    }

    public boolean sendGamePadDataMappingMotion(MotionEvent event, float stickX, float stickY, int type, boolean isMouse) {
        JoyStickBean pad = HmInputDeviceManager.parseMappingMotion(event, stickX, stickY, type);
        return type == 2 ? sendEvent(ProtoBufUtil.getGamePadStickData(new android.graphics.Point((int) (pad.L_X * 32767), (int) (pad.L_Y * 32767)), null, 0))
                : sendEvent(ProtoBufUtil.getGamepadThumbRData(new android.graphics.Point((int) (pad.R_X * 32767), (int) (pad.R_Y * 32767)), null, 0));
    }

    public MouseView getCursorImageView() {
        return mCursorImageView;
    }

    public CircularProgressIndicatorView getCursorOverLay() {
        return mCursorOverLay;
    }

    protected FPoint calculatePoint(MotionEvent event) {
        return calculatePoint(event, event.getActionIndex());
    }

    /**
     * Position of pointer index in the view, as fractions of its size in [0, 1).
     */
    protected FPoint calculatePoint(MotionEvent event, int index) {
        FPoint point = new FPoint();
        if (getWidth() <= 0 || getHeight() <= 0) {
            return point;
        }
        point.x = Math.max(0f, Math.min(0.9999f, event.getX(index) / getWidth()));
        point.y = Math.max(0f, Math.min(0.9999f, event.getY(index) / getHeight()));
        mHistoryPoints.put(event.getPointerId(index), point);
        return point;
    }

    protected FPoint calculateUpPointer(MotionEvent event) {
        FPoint point = calculatePoint(event);
        sendMotionEvent(3, point);
        mHistoryPoints.remove(event.getPointerId(event.getActionIndex()));
        return point;
    }

    /**
     * During a game the view takes every touch, so the move and the up of a gesture follow its
     * down: the mouse model takes a mapped mouse's, the touch util the others (its result only
     * tells a two-finger wheel apart, it is false for what it sent).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAllowInput() && mTouchUtil != null) {
            mVirtualView.touchEvent(event);
            if (!mEventModel.onTouchEvent(event)) {
                mTouchUtil.touchEvent(event);
            }
            mLastUserOperationTimestamp = System.currentTimeMillis();
            return true;
        }
        return super.onTouchEvent(event);
    }

    // ------------------------------------------------------------------ plain state

    public int getCurrentApkType() {
        return currentApkType;
    }

    public float getCurrentSound() {
        return mCurrentSound;
    }

    public void setCurrentSound(float sound) {
        mCurrentSound = sound;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    public boolean isBandwidthDetectionSwitch() {
        return isBandwidthDetectionSwitch;
    }

    public boolean isStartPlayCallBack() {
        return isStartPlayCallBack;
    }

    public void setIsStartPlayCallBackFlag(boolean flag) {
        isStartPlayCallBack = flag;
    }

    public String getCurrenteResolutionID() {
        return currenteResolutionID;
    }

    public void setCurrenteResolutionID(String id) {
        currenteResolutionID = id;
    }

    public void setmResolutionList(List<ResolutionInfo> resolutionList) {
        mResolutionList = resolutionList;
    }

    public void setmCurResolution(ResolutionInfo resolution) {
        mCurResolution = resolution;
    }

    public int getmCurrentState() {
        return mCurrentState;
    }

    public void setmCurrentState(int state) {
        mCurrentState = state;
    }

    public void setmTargetState(int state) {
        mTargetState = state;
    }

    public int getmShowWidth() {
        return mShowWidth;
    }

    public void setmShowWidth(int width) {
        mShowWidth = width;
    }

    public int getmShowHeight() {
        return mShowHeight;
    }

    public void setmShowHeight(int height) {
        mShowHeight = height;
    }

    public long getmPlayerFPS() {
        return mPlayerFPS;
    }

    public void setmPlayerFPS(long fps) {
        mPlayerFPS = fps;
    }

    public long getmPlayerBitRate() {
        return mPlayerBitRate;
    }

    public void setmPlayerBitRate(long bitRate) {
        mPlayerBitRate = bitRate;
    }

    public int getmFPSPeriod() {
        return mFPSPeriod;
    }

    public int getmBandWidthPeriod() {
        return mBandWidthPeriod;
    }

    public int getmBandWidthPeak() {
        return mBandWidthPeak;
    }

    public int getmDecodeTimePeriod() {
        return mDecodeTimePeriod;
    }

    public int getmClockDiffUse() {
        return mClockDiffUse;
    }

    public void setmClockDiffUse(int clockDiffUse) {
        mClockDiffUse = clockDiffUse;
    }

    public int getmSeiDataSwitch() {
        return mSeiDataSwitch;
    }

    public void setmSeiDataSwitch(int seiDataSwitch) {
        mSeiDataSwitch = seiDataSwitch;
    }

    public FrameDataProxy getmFrameDataProxy() {
        return mFrameDataProxy;
    }

    public void setmFrameDataProxy(FrameDataProxy frameDataProxy) {
        mFrameDataProxy = frameDataProxy;
    }

    public CameraConfig getmCameraConfig() {
        return mCameraConfig;
    }

    public CloudFileManager getmCloudFileManager() {
        return mCloudFileManager;
    }

    public ScreenShotManager getmScreenShotManager() {
        return mScreenShotManager;
    }

    public ScreenShotConfig getmScreenShotConfig() {
        return mScreenShotConfig;
    }

    public boolean switchBandWidthDetection(boolean isOn) {
        isBandwidthDetectionSwitch = isOn;
        return streamModel != null && streamModel.switchBandWidthDetection(isOn);
    }
}
