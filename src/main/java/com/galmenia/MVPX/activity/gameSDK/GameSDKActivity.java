/*
 * Runs one cloud-streamed game session on a TV-style screen, from fetching the game's details to
 * tearing the stream down. Control passes along a chain: onCreate asks the presenter for details,
 * getGameDetailResult fills the loading banner and asks for a token, getGameTokenResult calls
 * initSDK, and initSDK initialises mLightPlay and calls prepare, which configures the stream and
 * registers its listeners. When the SDK reports it is prepared, the screen moves from the loading
 * panel to the game view and a five-second poll starts watching for the stream stopping. A single
 * Handler carries the loading animation, delayed UI switches and focus restores, and onDestroy
 * clears everything on it. Key timestamps and btnFocusMode are shared by the SDK's key callback
 * and the activity's own key handlers, and decide when Back, Start, Select and Esc move focus,
 * toggle mouse mode or open exit flows.
 */
package com.galmenia.MVPX.activity.gameSDK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.controller.gamepad.GamePadServiceImpl;
import com.controller.gamepad.IGamePadService;
import com.google.gson.Gson;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.DevType;
import com.draletro.play.api.GameType;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayQualityLevel;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameSDK.model.StatusExBean;
import com.galmenia.MVPX.activity.gameSDK.model.YTSteamParams;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityPlayerBinding;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.GameTokenBean;
import com.galmenia.MVPX.utils.ToastyUtils;
import com.galmenia.MVPX.utils.Tools;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;

/**
 * Implements the presenter's view callbacks, which arrive in order: game details first, then the
 * token.
 */
public class GameSDKActivity extends BaseActivity implements GameSDKContract.View {

    private static final String TAG = "[云天]";

    private ActivityPlayerBinding mBinding;
    private GameSDKPresenter mPresenter;

    // 轻云SDK
    private ILightPlay mLightPlay;
    /**
     * Created lazily by the keyboard button if that is pressed first, and replaced by a fresh
     * instance in onPrepared.
     */
    private IGamePadService mIGamePadService;

    /**
     * 1 is the queue panel, 2 is loading and 3 is the game view. Only changeUIByType writes it,
     * and onCreate sets it to 2 straight away. onBackPressed offers an exit dialog only while it
     * is 1.
     */
    private int currentUIType = 1;
    /**
     * Percentage shown on the loading panel and advanced by loadProgressRunnable. changeUIByType
     * does not reset it.
     */
    private double loadingProgress = 0;

    private String steamPath;
    private GameDetailBean gameDetailBean;
    private GameTokenBean gameTokenBean;
    private AccountBean accountBean;

    /**
     * Wall-clock milliseconds. B holds the last B press, so a Back arriving within 1000 ms of it
     * is ignored. START and SELECT hold when a long press began, with 0 meaning not held; SELECT
     * uses -1 to mean the toggle has already fired during this hold. ESC is used to drop repeats
     * that come within 200 ms.
     */
    private long btnPressTime_B, btnPressTime_SELECT, btnPressTime_START, btnPressTime_ESC;


    /**
     * 0 means focus belongs to the game view. 1 means Esc or a long Start has moved focus to the
     * logout button. gameResetFocus puts it back to 0.
     */
    private int btnFocusMode = 0;
    /**
     * Toggled by a long Select press, cleared by status 2064, and pushed to the SDK in onPrepared.
     */
    private boolean gamePadMouseMode = false;


    /**
     * Kept so that isResumed can stop a second copy of the same dialog being shown.
     */
    private CommonDialog exitGameDialog, gamePlayStopDialog;

    /**
     * Built without an explicit Looper, so it posts to the thread that creates the activity (the
     * main thread). Every runnable posted here may therefore touch views.
     */
    private final Handler handler = new Handler();
    /**
     * For example, 67.5 is shown as "67.50".
     */
    private final DecimalFormat progressDf = new DecimalFormat("#.00"); // 保留两位小数显示加载进度百分比

    // 进度增加
    private final Runnable loadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Each 200 ms tick adds one point until 67, which takes 67 ticks or about 13.4 s.
            // After that each tick adds 0.01, so reaching 99 takes about 3200 more ticks, roughly
            // 640 s. At 99 the runnable stops rescheduling itself, and it is left to onPrepared to
            // show 100%.
            if (loadingProgress < 100) {
                if (loadingProgress < 67) {
                    loadingProgress++;
                } else if (loadingProgress < 99) {
                    loadingProgress += 0.01;
                } else {
                    return;
                }
                mBinding.tvLoadProgress.setText(progressDf.format(loadingProgress) + "%");
                handler.postDelayed(this, 200);
            } else {
                mBinding.tvLoadProgress.setText("100.00%");
            }
        }
    };

    // 每隔5秒检测用户游戏是否有响应，无响应则弹出退出游戏的提示
    private final Runnable isPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only once the SDK exists. A dialog is opened only when none is showing. The
            // runnable reschedules itself whatever the outcome, so the check repeats every 5 s
            // until onDestroy clears the handler.
            if (mLightPlay != null && !mLightPlay.isPlaying()) {
                // 游戏停止，检测到未响应
                MVPApp.printLog("[云天][检测到游戏未响应，是否退出游戏] ");
                if (null == gamePlayStopDialog || !gamePlayStopDialog.isResumed()) {
                    gamePlayStopDialog = CommonDialog.showForGamePlayStop(GameSDKActivity.this, null,
                            () -> finish());
                }
            }
            handler.postDelayed(this, 5000); // 5秒间隔
        }
    };

    /**
     * The extra keys must match the ones onCreate reads. The account travels as a Parcelable,
     * because onCreate reads it with getParcelableExtra.
     */
    public static void start(Context context, String gameId, AccountBean accountBean, String steamPath) {
        Intent starter = new Intent(context, GameSDKActivity.class);
        starter.putExtra("gameId", gameId);
        starter.putExtra("steamPath", steamPath);
        starter.putExtra("accountBean", accountBean);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityPlayerBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // The presenter reports back through getGameDetailResult and getGameTokenResult.
        mPresenter = new GameSDKPresenter(this);

        // Lets both views take focus even in touch mode, so the later requestFocus calls on
        // btnLogout work.
        mBinding.flLoading.setFocusableInTouchMode(true);
        mBinding.btnLogout.setFocusableInTouchMode(true);

        String gameId = getIntent().getStringExtra("gameId");
        steamPath = getIntent().getStringExtra("steamPath");
        // The game id is not stored; it is only used for the detail request below, which starts
        // the whole chain.
        accountBean = getIntent().getParcelableExtra("accountBean");
        // 获取游戏详情
        mPresenter.getGameDetailById(gameId);

        // 网络连接中
        changeUIByType(2);

        // 有渠道号时隐藏文字logo
        if (!TextUtils.isEmpty(Tools.getChannelCode())) {
            mBinding.ivTextLogo1.setVisibility(View.INVISIBLE);
            mBinding.ivTextLogo2.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mLightPlay stays null until the token arrives, so lifecycle calls made before that do
        // nothing to the stream.
        if (mLightPlay != null) {
            // 恢复音视频流
            mLightPlay.recoverStream();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLightPlay != null) {
            // 暂停音视频流
            mLightPlay.pauseStream();
        }
    }

    // 根据不同的type显示对应的框
    private void changeUIByType(int type) {
        // Hides all three panels and stops the progress ticking and the banner loop first, so each
        // type starts clean. Type 3 needs mLightPlay to be initialised already, because startPlay
        // is called on it. Any other value leaves every panel hidden.
        currentUIType = type;
        // 隐藏所有的框
        Tools.setViewVisible(false, mBinding.flGame, mBinding.flQueueUp, mBinding.flLoading);
        handler.removeCallbacks(loadProgressRunnable);
        mBinding.bannerLoading.isAutoLoop(false);

        if (type == 1) { // 排队的框
            Tools.setViewVisible(true, mBinding.flQueueUp);
        } else if (type == 2) { // 网络连接中
            Tools.setViewVisible(true, mBinding.flLoading);
            Glide.with(this).load(R.mipmap.rocket).into(mBinding.ivLoadProgressRocket);
            mBinding.bannerLoading.isAutoLoop(true);

            // 进度滚动
            handler.postDelayed(loadProgressRunnable, 200);
        } else if (type == 3) { // 云游戏区域
            Tools.setViewVisible(true, mBinding.flGame);
            // 游戏启动，启动sdk
            mLightPlay.startPlay(mBinding.lightPlayView, this);
            mBinding.lightPlayView.requestFocus();
        }
    }

    // 获取用户游戏信息回调
    @Override
    public void getGameDetailResult(GameDetailBean gameDetailBean) {
        // The details are needed by every later step: gameType picks the key pair, zennoRioId is
        // the cluster id passed to prepare, and the id fields are used in every exit report.
        this.gameDetailBean = gameDetailBean;

        this.steamPath = steamPath;

        // The banner gets an adapter only when there is at least one image URL. With none, the
        // loading panel shows no pictures.
        if (gameDetailBean.publicImgUrlsList != null && gameDetailBean.publicImgUrlsList.length > 0) {
            // 设置图片显示
            BannerImageAdapter<String> adapter = new BannerImageAdapter<String>(Arrays.asList(gameDetailBean.publicImgUrlsList)) {
                @Override
                public void onBindView(BannerImageHolder holder, String url, final int position, int size) {
                    // 把图片显示在ImageView中
                    Glide.with(MVPApp.getInstance()).load(url).apply(Tools.getGlideOptions()).into(holder.imageView);
                }
            };
            // Slides change every 5000 ms. changeUIByType turns auto-looping off whenever the
            // panel is left.
            mBinding.bannerLoading.setAdapter(adapter).setLoopTime(5000).isAutoLoop(true);
        }

        // The token request is keyed by game type, so the token and the key pair chosen in initSDK
        // belong to the same type.
        mPresenter.getGameToken(gameDetailBean.gameType);
    }

    @Override
    public void setViewFocusRules() {
        // 清除底部两个按钮的焦点监听
        mBinding.llKeyboard.setOnFocusChangeListener(null);
        mBinding.btnLogout.setOnFocusChangeListener(null);
    }

    @Override
    public void setViewClickListeners() {

        // 键盘
        mBinding.llKeyboard.setOnClickListener(v -> {
            if (mIGamePadService == null) {
                mIGamePadService = new GamePadServiceImpl();
            }

            if (mIGamePadService.isKeyboardShowing()) {
                mIGamePadService.hideTvKeyboard();
                mBinding.llKeyboard.clearFocus();
            } else {
                // 出现键盘
                mIGamePadService.showTvKeyboard();
            }
        });

        // 退出游戏
        mBinding.btnLogout.setOnClickListener(v -> showExitGameDialog());
    }

    // 获取游戏token回调
    @Override
    public void getGameTokenResult(GameTokenBean gameTokenBean) {
        // Both gameDetailBean and gameTokenBean must be set before initSDK reads them. The
        // callback chain makes sure details always come first.
        this.gameTokenBean = gameTokenBean;

        // 初始化SDK
        initSDK();
    }

    // 初始化SDK
    private void initSDK() {
        // A gameType of 1 selects the PC key and secret, and any other value selects the mobile
        // pair.
        mLightPlay = APIFactory.createILightPlay();

        // appKey
        String accessKey = getString(gameDetailBean.gameType == 1 ? R.string.PC_ACCESS_KEY : R.string.MOBILE_ACCESS_KEY);
        // appSecret
        String accessSecretKey = getString(gameDetailBean.gameType == 1 ? R.string.PC_ACCESS_SECRET : R.string.MOBILE_ACCESS_SECRET);
        // 用户ID
        String userId = gameTokenBean.userid;
        // 从服务器端获取的 token值
        String token = gameTokenBean.token;
        try {

            boolean follow = false;
            // 云端AppID
            String appID = "biz";
            // 游戏业务ID
            String bizID = "10125";

            MVPApp.printLog(TAG + "[init初始化] appID=" + appID + " bizID=" + bizID + " accessKey=" + accessKey);
            MVPApp.printLog(TAG + "[init初始化] userID=" + userId);

            // prepare must run after init on the same instance. Any exception from either one,
            // including the JSONException that prepare declares, only raises a toast, and the
            // loading screen stays up.
            mLightPlay.init(this, appID, accessKey, bizID, accessSecretKey, userId, token, follow);
            prepare(gameDetailBean.zennoRioId);
        } catch (Exception e) {
            ToastyUtils.show("游戏初始化失败，请联系客服人员");
        }
    }

    /**
     * All stream options are set before prepare(clusterId) is called, and the listeners are
     * attached after it.
     */
    private void prepare(String clusterId) throws JSONException {
        // 组装上号器参数
        YTSteamParams ytSteamParams = new YTSteamParams(gameDetailBean.hasAccount, accountBean, steamPath);
        // Gson turns the passthrough parameters (account flag, account and path) into a JSON
        // string for the SDK.
        String data = new Gson().toJson(ytSteamParams);
        mLightPlay.setGameParams(GameType.PASS_THROUGH, data);

        // 自动申请所需权限
        mLightPlay.enableAutoRequestPermission(true);

        // 设置游戏类型
        mLightPlay.setGameType(gameDetailBean.gameType);

        // 是否全面屏适配。默认为false。true为全面屏（沉淀式），false为非全面屏。
        mLightPlay.setFullScreenMode(true);

        // 设置设备默认分辨率
        mLightPlay.setQuality(PlayQualityLevel.P1080);
        // Together with the P1080 quality and the television device type, this asks for a 1080p
        // stream at 60 frames per second.
        mLightPlay.setBitRateEnum(PlayBitRate.UltraHigh);
        mLightPlay.setFrameRate(PlayFrameRate.F60);
        mLightPlay.setDevType(DevType.TELEVISION);

        // 设置sdk内部通过UsbDriverService映射手柄事件
        mLightPlay.openUsbDriverService();
        // true-hal层消费过的事件也会输出到sdk，false则不会
        mLightPlay.setKeyEventHandleInSDK(true);
        // true-初始化显示鼠标指针；false-隐藏鼠标指针
        mLightPlay.showCursor(true);
        // Hides the system pointer while the SDK draws its own cursor.
        mLightPlay.hideSystemMouse(true);
        // 发起prepare
        mLightPlay.prepare(clusterId);

        // prepare的监听事件
        mLightPlay.setOnPreparedListener(new OnPlayPreparedListener() {
            @Override
            public void onPrepared() {
                // 初始化手柄服务
                mIGamePadService = new GamePadServiceImpl();
                // 设置手柄是否开启鼠标模式
                mLightPlay.openGamePadMouseMode(gamePadMouseMode);

                MVPApp.printLog(TAG + "[onPrepared] 游戏准备完成");

                // 游戏准备完成，延时切换到游戏界面
                handler.removeCallbacks(loadProgressRunnable);
                mBinding.tvLoadProgress.setText("100.00%");
                handler.postDelayed(() -> changeUIByType(3), 500);

                // 每隔5秒检测用户游戏是否有响应
                handler.postDelayed(isPlayingRunnable, 5000);
            }
        });
        // Errors and releases both end in finishGameExit, whose isFinishing guard means only the
        // first one shows a toast and reports the exit.
        mLightPlay.setOnErrorListener((errCode, reportCode, description) -> {
            MVPApp.printLog(TAG + "[onError] errorCode=" + errCode + " reportCode=" + reportCode + " message=" + description);
            finishGameExit(errCode, description);
        });
        mLightPlay.setOnReleasedListener((errCode, reportCode, isSystemError, description) -> {
            MVPApp.printLog(TAG + "[onReleased] errorCode=" + errCode + " reportCode=" + reportCode + " isSystemError=" + isSystemError + " message=" + description);
            finishGameExit(errCode, description);
        });
        // Only code 5000 is parsed. A parse failure is logged and does nothing else.
        mLightPlay.setOnStatusExListener(new OnPlayStatusExListener() {
            @Override
            public void onStatusEx(int code, int value, String message) {
                MVPApp.printLog(TAG + "[onStatusEx] 网络延迟 status=" + code + " reportCode=" + value + " params=" + message);

                if (code == 5000) {
                    // 网络延迟信息
                    try {
                        StatusExBean statusExBean = new Gson().fromJson(message, StatusExBean.class);
                    } catch (Exception ex) {
                        MVPApp.printLog(TAG + "[onStatusEx] 网络延迟 解析异常, " + message);
                    }
                }
            }
        });
        mLightPlay.setOnStatusListener(new OnPlayStatusListener() {
            @Override
            public void onStatus(int code, int value1, int value2, int reportCode, String message) {
                MVPApp.printLog(TAG + "[onStatus] code=" + code + " value1=" + value1 + " value2=" + value2 + " reportCode=" + reportCode + " message=" + message);

                // Codes without a case here are logged above and otherwise ignored.
                switch (code) {
                    case 2001: { // 游戏启动
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 游戏启动");
                    }
                    break;
                    case 2002: { // 云游戏开始排队
                        MVPApp.printLog(TAG + "[onStatus = 2022] 云游戏开始排队");
                    }
                    break;
                    case 2008: { // 显示排队界面
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 排队进度：" + value1 + "/" + value2);
                        // The panel is switched only while it is hidden, so repeated updates just
                        // refresh the counters and do not re-run changeUIByType. For example,
                        // value1=3 and value2=10 show 3 and 10.
                        if (mBinding.flQueueUp.getVisibility() == View.GONE) {
                            changeUIByType(1);
                        }
                        mBinding.tvQueueUpCurrent.setText(String.valueOf(value1));
                        mBinding.tvQueueUpTotal.setText(String.valueOf(value2));
                    }
                    break;
                    case 2011: { //排队机器充电和维护保养中
                        // Confirming the dialog reports the exit with this status code and
                        // message, then closes the activity.
                        CommonDialog.showForRemainChargingFinish(GameSDKActivity.this, () -> {
                            GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, code, message);
                            finish();
                        });
                    }
                    break;
                    // 游戏或排队已停止，退出游戏
                    case 2007:
                    case 2009:
                    case 2012:
                    case 2013:
                    case 2020:
                    case 2022:
                    case 2028:
                    case 2029:
                    case 2032:
                    case 2033:
                    case 2034:
                    case 2035:
                    case 2036:
                    case 2037:
                    case 2044:
                    case 2057:
                    case 2061:
                    case 2071:
                    {
                        finishGameExit(code, message);
                    }
                    break;
                    case 2102: { // 展示软键盘
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 展示软键盘");
                    }
                    break;
                    case 2800: { // 隐藏软键盘
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 隐藏软键盘");
                    }
                    break;
                    case 2006: { // 用户长时间未操作提示
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 检测到您长时间未操作，游戏即将关闭");
                    }
                    break;
                    case 3001: { // 调用stopGame()退出游戏
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 调用stopGame() 退出游戏");
                    }
                    break;
                    case 2064: { // 退出手柄键鼠模式
                        gamePadMouseMode = false;
                        ToastyUtils.show("退出手柄键鼠模式");
                    }
                    break;
                    // 游戏内按键事件
                    case 2065: {
                        MVPApp.printLog(TAG + "[onStatus = " + code + "] 游戏内按键事件 " + value1);
                        // 这里处理物理手柄的事件，value2 为按键动作
                        switch (value1) {
                            case KeyEvent.KEYCODE_BACK: {
                                // B键按下后1秒内的返回事件忽略
                                if (System.currentTimeMillis() - btnPressTime_B > 1000) {
                                    onBackPressed();
                                }
                                break;
                            }

                            case KeyEvent.KEYCODE_BUTTON_START: {
                                keyStartMenuEvent(value1, value2);
                                break;
                            }
                            case KeyEvent.KEYCODE_BUTTON_SELECT: {
                                keySelectMenuEvent(value1, value2);
                                break;
                            }
                            case KeyEvent.KEYCODE_B: {
                                // 按键B
                                btnPressTime_B = System.currentTimeMillis();
                                break;
                            }
                            case KeyEvent.KEYCODE_ESCAPE: {
                                // Esc 键
                                EscKeyEvent();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;

                }
            }
        });
    }

    /**
     * The callback only logs whether the SDK accepted the timeouts.
     */
    private void setSessionTimeout() {
        // 参数1 闲置超时时长. 0秒表示不开启
        // 参数2 游戏结束超时时长. 0秒表示不开启
        // 参数3 断开连接超时时长. 0秒表示不开启
        // callback 设置成功、失败的回调
        mLightPlay.setSessionTimeout(0, 1, 2, new OnAsyncTaskCallback() {
            @Override
            public void onResult(Bundle result) {
                MVPApp.printLog(TAG + "[超时时长] 设置成功");
            }

            @Override
            public void onFailed(int errCode) {
                MVPApp.printLog(TAG + "[超时时长] 设置失败");
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "[onKeyUp] 按键事件 " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_B: // B键
                btnPressTime_B = System.currentTimeMillis();
                return false;
            case KeyEvent.KEYCODE_BACK: // 返回键
                // B键按下后1秒内的返回事件忽略
                if (System.currentTimeMillis() - btnPressTime_B > 1000) {
                    onBackPressed();
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_SELECT:  // 手柄左上方的select 键
                keySelectMenuEvent(keyCode, event.getAction());
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:  // 手柄右上方的 start 键
                keyStartMenuEvent(keyCode, event.getAction());
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "[onKeyUp] 按键事件 " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                //Esc 键
                EscKeyEvent();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mIGamePadService != null && mIGamePadService.isKeyboardShowing()) {
            mIGamePadService.hideTvKeyboard();
            gameResetFocus();
            return;
        }

        // btnFocusMode is checked as well as hasFocus, so focus is restored even after Esc has set
        // mode 1 and focus has moved elsewhere.
        if (btnFocusMode == 1 || mBinding.llKeyboard.hasFocus() || mBinding.btnLogout.hasFocus()) {
            gameResetFocus();
            return;
        }

        if (currentUIType == 1) { // 退出排队
            CommonDialog.showForExitQueueUp(this, () -> {
                GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, 0, "主动退出排队");
                // 上报退出排队
                GameSDKUtils.exitQueueUp(gameDetailBean.id, gameDetailBean.defaultStart);
                finish();
            });
        }
    }

    /**
     * The first Esc sets mode 1 and focuses the logout button. The next Esc reaches onBackPressed,
     * sees mode 1 and returns focus to the game, so Esc toggles between the two. Repeats within
     * 200 ms are dropped: for example, an Esc 150 ms after the last one does nothing.
     */
    private void EscKeyEvent() {
        // 200毫秒内的重复Esc事件忽略
        if (System.currentTimeMillis() - btnPressTime_ESC < 200) {
            return;
        }
        btnPressTime_ESC = System.currentTimeMillis();
        if (btnFocusMode == 0) {
            btnFocusMode = 1;
            mBinding.btnLogout.requestFocus();
        } else {
            onBackPressed();
        }
    }

    /**
     * The first ACTION_DOWN records the time. A repeated ACTION_DOWN arriving more than 1000 ms
     * later moves focus to the logout button, and this does nothing once mode is already 1.
     * ACTION_UP resets the timer.
     */
    private void keyStartMenuEvent(int keyCode, int action) {
        if (action == KeyEvent.ACTION_DOWN && btnFocusMode == 0) {
            if (btnPressTime_START == 0) {
                btnPressTime_START = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - btnPressTime_START > 1000) {
                btnFocusMode = 1;
                mBinding.btnLogout.requestFocus();
            }
        } else if (action == KeyEvent.ACTION_UP) {
            btnPressTime_START = 0;
        }
    }

    /**
     * Works the same way as Start, but toggles mouse mode. Setting -1 after the toggle makes both
     * branches fail for the rest of the hold. For example, a down at t0 stores t0, a repeat at
     * t0+1200 toggles and stores -1, and any later repeats do nothing until ACTION_UP writes 0.
     */
    private void keySelectMenuEvent(int keyCode, int action) {
        if (action == KeyEvent.ACTION_DOWN) {
            if (btnPressTime_SELECT == 0) {
                btnPressTime_SELECT = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - btnPressTime_SELECT > 1000 && btnPressTime_SELECT > 0) {
                // 触发切换按键事件

                gamePadMouseMode = !gamePadMouseMode;
                if (gamePadMouseMode) {
                    ToastyUtils.show("已切换为鼠标模式，B键可退出");
                } else {
                    ToastyUtils.show("已切换为手柄模式");
                }

                // true-手柄支持以鼠标的方式控制游戏(仅限于支持PC模式的游戏) ，false-关闭手柄以鼠标的方式控制游戏
                mLightPlay.openGamePadMouseMode(gamePadMouseMode);
                btnPressTime_SELECT = -1;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            btnPressTime_SELECT = 0;
        }
    }

    /**
     * Confirming reports a voluntary exit and closes the activity. Cancelling returns focus to the
     * game view.
     */
    private void showExitGameDialog() {
        if (exitGameDialog != null && exitGameDialog.isResumed()) {
            return;
        }
        exitGameDialog = CommonDialog.showForExitGame(this,
                () -> {
                    GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, 0, "主动退出游戏");
                    finish();
                },
                () -> gameResetFocus());
    }

    /**
     * Clears focus from the whole layout, then after 100 ms gives it back to the stream view and
     * leaves mode 1.
     */
    private void gameResetFocus() {
        btnFocusMode = 0;
        mBinding.rootLayout.clearFocus();
        handler.postDelayed(() -> mBinding.lightPlayView.requestFocus(), 100);
    }

    // The SDK's cloud tasks pick a picture or a video to upload: the picker's answer and the
    // permissions they ask for are handed on to it.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLightPlay != null) {
            mLightPlay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mLightPlay != null) {
            mLightPlay.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Removing every callback and message stops the progress ticks, the poll and any pending UI
     * switch from running after destroy. The exit and queue-exit reports are sent whenever details
     * were loaded, on top of any report made before finish(). The SDK is released and then
     * uninitialised, and any exception while doing so is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
        handler.removeCallbacksAndMessages(null);

        if (gameDetailBean != null) {
            GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart);
            // 上报退出排队
            GameSDKUtils.exitQueueUp(gameDetailBean.id, gameDetailBean.defaultStart);
        }

        try {
            if (mIGamePadService != null) {
                mIGamePadService.onDestroy();
            }
            if (mLightPlay != null) {
                mLightPlay.release();
                mLightPlay.uninit();
            }
        } catch (Exception ignore) {
            // 忽略释放时的异常
        }
    }

    // 游戏退出
    private void finishGameExit(int code, String message) {
        if (!isFinishing()) {
            if (message != null) {
                ToastyUtils.show(code + "-" + message);
            }
            GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, code, message);

            finish();
        }
    }
}
