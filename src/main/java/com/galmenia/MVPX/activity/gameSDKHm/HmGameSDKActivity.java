/*
 * Runs one cloud game session: it loads the game's details, requests a play token, then starts the
 * streaming video view and reacts to the SDK's status and scene callbacks. Control passes from
 * onCreate through the presenter (details, then token) into startPlay, and SDK status codes then
 * switch between the queue, loading and game frames through changeUIByType. One Handler carries
 * the timer-driven loading percentage, the once-a-minute balance poll for non-VIP users and
 * delayed focus requests, and onDestroy clears it. Key events are timed to tell long presses from
 * taps and to move focus between the game and the toolbar, tracked by btnFocusMode. Exit paths
 * report through GameSDKUtils.exitGame, with a reason text where the exit is explicit.
 */
package com.galmenia.MVPX.activity.gameSDKHm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.widgets.beans.VirtualOperateType;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameSDK.GameSDKUtils;
import com.galmenia.MVPX.activity.gameSDK.model.HmSteamParams;
import com.galmenia.MVPX.activity.gameSDK.model.HmUserParams;
import com.galmenia.MVPX.activity.vipCenter.VipCenterActivity;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityHmPlayBinding;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.ToastyUtils;
import com.galmenia.MVPX.utils.Tools;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as both the presenter's View and the SDK's HmcpPlayerListener, so presenter results and
 * video-view events both arrive on this object.
 */
public class HmGameSDKActivity extends BaseActivity implements HmGameSDKContract.View, HmcpPlayerListener {
    private static final String TAG = "【海马云SDK】";

    private ActivityHmPlayBinding mBinding;
    private HmGameSDKPresenter mPresenter;
    /**
     * accountBean and steamPath come from the launching Intent and are only used to build
     * HmSteamParams in startPlay.
     */
    private AccountBean accountBean;
    private String steamPath;
    /**
     * Null until getGameDetailResult runs; the exit dialogs and status handlers read its ids, and
     * onDestroy checks it before reporting.
     */
    private GameDetailBean gameDetailBean;
    /**
     * Dialog references are kept so that a repeat request while the same dialog is still resumed
     * returns early instead of stacking a second copy.
     */
    private CommonDialog exitGameDialog;
    private CommonDialog remainChargingDialog;
    private CommonDialog remainChargingFinishDialog;

    /**
     * accountBean is read back with getParcelableExtra in onCreate, so it travels as a Parcelable
     * extra under the key "accountBean".
     */
    public static void start(Context context, String gameId, AccountBean accountBean, String steamPath) {
        Intent intent = new Intent(context, HmGameSDKActivity.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("steamPath", steamPath);
        intent.putExtra("accountBean", accountBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityHmPlayBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new HmGameSDKPresenter(this);
        // Making the loading frame and logout button focusable in touch mode lets key-driven focus
        // land on them.
        mBinding.flLoading.setFocusableInTouchMode(true);
        mBinding.btnLogout.setFocusableInTouchMode(true);
        String gameId = getIntent().getStringExtra("gameId");
        this.steamPath = getIntent().getStringExtra("steamPath");
        this.accountBean = getIntent().getParcelableExtra("accountBean");
        // Starts the chain details, then token, then startPlay; the loading page is shown
        // meanwhile.
        mPresenter.getGameDetailById(gameId);
        changeUIByType(LoadingProgressPage);
        // A non-empty channel code hides both text logos; INVISIBLE keeps their layout space.
        if (!TextUtils.isEmpty(Tools.getChannelCode())) {
            mBinding.ivTextLogo1.setVisibility(View.INVISIBLE);
            mBinding.ivTextLogo2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void getGameDetailResult(GameDetailBean gameDetailBean) {
        // Stored before the token request because startPlay and every exit call read hmPackage and
        // the ids from it.
        this.gameDetailBean = gameDetailBean;
        // The banner is set up only when there is at least one image URL; a null or empty list
        // leaves it blank. Images rotate every 5000 ms.
        if (gameDetailBean.publicImgUrlsList != null && gameDetailBean.publicImgUrlsList.length > 0) {
            mBinding.bannerLoading.setAdapter(new BannerImageAdapter<String>(Arrays.asList(gameDetailBean.publicImgUrlsList)) {
                @Override
                public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                    Glide.with(MVPApp.getInstance())
                            .load(data)
                            .apply(Tools.getGlideOptions())
                            .into(holder.imageView);
                }
            });
            mBinding.bannerLoading.setLoopTime(5000).isAutoLoop(true);
        }
        mPresenter.getGameToken(gameDetailBean.hmPackage, gameDetailBean.gameInfoId);
    }

    @Override
    public void getGameTokenResult(String cToken) {
        // The token goes straight into startPlay; the bean from getGameDetailResult is already set
        // by then.
        startPlay(cToken);
    }

    @Override
    public void getRemainChargingResult(int chargingBalance) {
        // A balance of 0 or below shows the finish dialog, whose confirm reports the exit and
        // closes the screen. A balance from 1 to 10, for example 5, shows the warning dialog,
        // whose second action opens the VIP center. Above 10 nothing is shown.
        if (chargingBalance <= 0) {
            if (remainChargingFinishDialog != null && remainChargingFinishDialog.isResumed()) return;
            remainChargingFinishDialog = CommonDialog.showForRemainChargingFinish(this, () -> {
                GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, 0, "余额不足，触发游戏回收");
                finish();
            });
        } else if (chargingBalance <= 10) {
            if (remainChargingDialog != null && remainChargingDialog.isResumed()) return;
            remainChargingDialog = CommonDialog.showForRemainCharging(this, () -> {}, () -> {
                VipCenterActivity.start(this);
            });
        }
    }

    /**************************************** 页面UI *******************************************/
    // 页面类型：1-排队，2-加载进度，3-游戏
    private static final int QueueUpPage = 1;
    private static final int LoadingProgressPage = 2;
    private static final int GamePage = 3;

    /**
     * Starts as the queue page, but onCreate switches to the loading page at once.
     */
    private int currentUIType = QueueUpPage;
    /**
     * Never reset by changeUIByType, so returning to the loading page resumes from the last value.
     */
    private double loadingProgress = 0;
    /**
     * Formats with two decimals, for example 68.37 becomes "68.37".
     */
    private final DecimalFormat progressDf = new DecimalFormat("#.00");

    /**
     * Every call first hides all three frames, stops the progress ticker and the banner loop, then
     * shows only the requested frame.
     */
    private void changeUIByType(int type) {
        currentUIType = type;
        Tools.setViewVisible(false, mBinding.flGame, mBinding.flQueueUp, mBinding.flLoading);
        // Removing before any repost keeps at most one ticker chain running on the handler.
        handler.removeCallbacks(loadProgressRunnable);
        mBinding.bannerLoading.isAutoLoop(false);
        if (type == QueueUpPage) {
            Tools.setViewVisible(true, mBinding.flQueueUp);
        } else if (type == LoadingProgressPage) {
            Tools.setViewVisible(true, mBinding.flLoading);
            Glide.with(this).load(R.mipmap.rocket).into(mBinding.ivLoadProgressRocket);
            mBinding.bannerLoading.isAutoLoop(true);
            handler.postDelayed(loadProgressRunnable, 200);
        } else if (type == GamePage) {
            // Clears the banner's views once the game is visible.
            mBinding.bannerLoading.removeAllViews();
            Tools.setViewVisible(true, mBinding.flGame);
            // Focus on the video view sends key events to the stream.
            mBinding.hmcpVideoView.requestFocus();
        }
    }

    /**
     * Each 200 ms tick adds 1 up to 67, taking 67 ticks or about 13.4 s, then 0.01 per tick;
     * reaching 99 from 67 takes 3200 ticks, about 640 s.
     */
    private final Runnable loadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingProgress < 100) {
                if (loadingProgress < 67) {
                    loadingProgress += 1;
                } else if (loadingProgress < 99) {
                    loadingProgress += 0.01;
                } else {
                    // At 99 or above the ticker returns without reposting, so the text stays near
                    // 99.00%.
                    return;
                }
                mBinding.tvLoadProgress.setText(progressDf.format(loadingProgress) + "%");
                handler.postDelayed(this, 200);
            } else {
                mBinding.tvLoadProgress.setText("100.00%");
            }
        }
    };

    @Override
    public void setViewFocusRules() {}

    @Override
    public void setViewClickListeners() {
        // Toggles the local keyboard; closing it also hands focus back to the game.
        mBinding.llKeyboard.setOnClickListener(v -> {
            Log.d(TAG, "键盘按钮被点击");
            if (mBinding.hmcpVideoView.isVirtualKeyBoardViewVisible()) {
                mBinding.hmcpVideoView.switchLocalKeyboard(false);
                gameResetFocus();
            } else {
                mBinding.hmcpVideoView.switchLocalKeyboard(true);
            }
        });
        mBinding.btnLogout.setOnClickListener(v -> {
            Log.d(TAG, "退出按钮被点击");
            showExitGameDialog();
        });
    }

    /**************************************** 按键处理 *******************************************/
    private long btnPressTime_B;
    /**
     * Press timestamps in milliseconds; 0 means no press is in progress, and the SELECT field also
     * uses -1.
     */
    private long btnPressTime_START;
    private long btnPressTime_SELECT;
    // btnFocusMode：0-游戏内，1-工具栏选中按钮
    private int btnFocusMode = 0;
    /**
     * Created with no Looper argument, so it runs on the thread that built the activity, and the
     * posted runnables update views there.
     */
    private final Handler handler = new Handler();

    /**
     * Asks for the balance at once, then every 60000 ms. Once the login info reports VIP it stops
     * reposting, which ends the chain.
     */
    private final Runnable remainChargingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Store.getLoginInfo().isVip()) {
                mPresenter.getRemainCharging();
                handler.postDelayed(this, 60000);
            }
        }
    };

    /**
     * Clears focus first, then requests focus on the video view 100 ms later.
     */
    private void gameResetFocus() {
        btnFocusMode = 0;
        mBinding.rootLayout.clearFocus();
        handler.postDelayed(() -> mBinding.hmcpVideoView.requestFocus(), 100);
    }

    /**
     * Only START and SELECT are handled on key down; other keys return false and are left
     * unhandled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "[onKeyDown] 应用内按键事件 " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_START:
                return keyStartMenuEvent(keyCode, event.getAction());
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return keySelectMenuEvent(keyCode, event.getAction());
            default:
                return false;
        }
    }

    /**
     * START and SELECT key-up events reset their press timers. MENU only takes part on key up,
     * where its ACTION_UP also resets the SELECT timer.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "[onKeyUp] 应用内按键事件 " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_START:
                return keyStartMenuEvent(keyCode, event.getAction());
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_MENU:
                keySelectMenuEvent(keyCode, event.getAction());
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                btnPressTime_B = System.currentTimeMillis();
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                EscKeyEvent();
                break;
            case KeyEvent.KEYCODE_BACK:
                // btnPressTime_B starts at 0, so no suppression happens until B has been released
                // once. A BACK arriving within 1000 ms of a B release while focus is in the game
                // is left unhandled. Otherwise BACK goes to onBackPressed and is consumed.
                if (btnFocusMode == 0 && System.currentTimeMillis() - btnPressTime_B <= 1000) return false;
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Long press on START: the first down event records the time and is consumed. A repeated down
     * event more than 1000 ms later moves focus to the logout button. For example, a press at t=0
     * and a repeat at t=1200 switch focus, and key up resets the timer.
     */
    private boolean keyStartMenuEvent(int keyCode, int action) {
        if (action == KeyEvent.ACTION_DOWN && btnFocusMode == 0) {
            if (btnPressTime_START == 0) {
                btnPressTime_START = System.currentTimeMillis();
                return true;
            }
            // Only applies while btnFocusMode is 0; in toolbar mode START down events return
            // false.
            if (System.currentTimeMillis() - btnPressTime_START > 1000) {
                btnFocusMode = 1;
                mBinding.btnLogout.requestFocus();
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            btnPressTime_START = 0;
        }
        return false;
    }

    /**
     * Long press on SELECT toggles the input mode once per press.
     */
    private boolean keySelectMenuEvent(int keyCode, int action) {
        if (action == KeyEvent.ACTION_DOWN) {
            if (btnPressTime_SELECT == 0) {
                btnPressTime_SELECT = System.currentTimeMillis();
                return true;
            }
            if (System.currentTimeMillis() - btnPressTime_SELECT > 1000 && btnPressTime_SELECT > 0) {
                mBinding.hmcpVideoView.switchInputMode();
                // Setting -1 makes the > 0 check fail for later repeats of the same press, so
                // holding the key does not toggle again until key up resets it to 0.
                btnPressTime_SELECT = -1;
                return true;
            }
        } else if (action == KeyEvent.ACTION_UP) {
            btnPressTime_SELECT = 0;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Checked in priority order: close the virtual keyboard, then leave the toolbar, then,
        // only on the queue page, offer to leave the queue. On the loading and game pages with
        // focus in the game nothing happens here.
        if (mBinding.hmcpVideoView.isVirtualKeyBoardViewVisible()) {
            mBinding.hmcpVideoView.switchLocalKeyboard(false);
            mBinding.llKeyboard.clearFocus();
            gameResetFocus();
        } else if (btnFocusMode == 1 || mBinding.llKeyboard.hasFocus() || mBinding.btnLogout.hasFocus()) {
            gameResetFocus();
        } else {
            if (currentUIType == QueueUpPage) {
                // Confirming reports the exit, leaves the queue and closes the screen.
                CommonDialog.showForExitQueueUp(this, () -> {
                    GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, 0, "主动退出排队");
                    GameSDKUtils.exitQueueUp(gameDetailBean.id, gameDetailBean.defaultStart);
                    finish();
                });
            }
        }
    }

    /**
     * The first ESC moves focus to the logout button; a second ESC in toolbar mode goes through
     * onBackPressed, which returns focus to the game.
     */
    private void EscKeyEvent() {
        if (btnFocusMode == 0) {
            btnFocusMode = 1;
            mBinding.btnLogout.requestFocus();
        } else {
            onBackPressed();
        }
    }

    private void showExitGameDialog() {
        if (exitGameDialog != null && exitGameDialog.isResumed()) return;
        // Confirm reports an explicit exit and finishes; cancel returns focus to the game.
        exitGameDialog = CommonDialog.showForExitGame(this, () -> {
            GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, 0, "主动退出游戏");
            finish();
        }, () -> {
            gameResetFocus();
        });
    }

    /**************************************** 生命周期 *******************************************/
    @Override
    protected void onStart() {
        // Each lifecycle step is forwarded to the video view before the superclass call, except in
        // onDestroy.
        mBinding.hmcpVideoView.onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        mBinding.hmcpVideoView.onRestart(-1);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        mBinding.hmcpVideoView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mBinding.hmcpVideoView.onPause();
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        mBinding.hmcpVideoView.onStop();
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed and released first, then presenter subscriptions are dropped and
        // all handler callbacks are removed. That keeps queued runnables from touching the
        // released view.
        mBinding.hmcpVideoView.onDestroy();
        mBinding.hmcpVideoView.release();
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        mPresenter.unSubscribe();
        handler.removeCallbacksAndMessages(null);
        if (gameDetailBean != null) {
            // Uses the shorter exitGame overload with no status or reason, and also leaves the
            // queue. It runs whenever details were loaded, even after an exit was already reported
            // from a dialog.
            GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart);
            GameSDKUtils.exitQueueUp(gameDetailBean.id, gameDetailBean.defaultStart);
        }
    }

    /**************************************** SDK回调 *******************************************/
    private static final String LOG_STATUS = "[StatusCallBack]";

    public void printStatusLog(String str) {
        Log.d(TAG, LOG_STATUS + str);
    }

    /**
     * Needs gameDetailBean and the login info to be set; builds user info, launch bundle and extra
     * data on the video view, then calls play with the bundle.
     */
    private void startPlay(String token) {
        String userId = String.valueOf(Store.getLoginInfo().loginBean.memberId);
        String userToken = String.valueOf(Store.getLoginInfo().getToken());
        String app = gameDetailBean.hmPackage;
        String appChannel = "xmqs";
        String extraId = "extraIDFromAndroidDemo";

        // 设置用户信息
        final UserInfo userInfo = new UserInfo();
        userInfo.userId = userId;
        userInfo.userToken = userToken;
        mBinding.hmcpVideoView.setUserInfo(userInfo);

        mBinding.hmcpVideoView.setConfigInfo("");

        // 构建启动参数
        final Bundle bundle = new Bundle();
        // 横屏显示
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        // 设置游戏时长
        bundle.putLong("playTime", 0);
        // 设置排队策略
        bundle.putInt("priority", 0);
        // 设置应用的包名
        bundle.putString("appName", app);
        // 设置渠道号
        bundle.putString("appChannel", appChannel);
        // cToken 用户识别标识
        bundle.putString("cToken", token);
        // 厂商自定义id信息
        bundle.putString("extraId", extraId);
        // 设置推流类型
        bundle.putInt("streamType", StreamType.WEBRTC.ordinal());
        // 初始化用户参数
        HmUserParams hmUserParams = new HmUserParams(Store.getLoginInfo().loginBean.memberId);
        // The member id is packed by HmUserParams and sent as a Base64 string under "protoData".
        bundle.putString("protoData", hmUserParams.toBase64String());

        // The account bean and steamPath reach the cloud app as the Base64 value of the
        // "StartAppParams" string extra.
        HmSteamParams params = new HmSteamParams(gameDetailBean.hasAccount, accountBean, steamPath);
        IntentExtraData intentExtraData = new IntentExtraData();
        intentExtraData.stringExtra = new HashMap<>();
        intentExtraData.stringExtra.put("StartAppParams", params.toBase64String());
        Log.d(TAG, "steamParams set");

        mBinding.hmcpVideoView.setExtraData(intentExtraData);

        // play is called after setUserInfo, setConfigInfo and setExtraData, so the session starts
        // with all three set.
        mBinding.hmcpVideoView.play(bundle);
    }

    @Override
    public void HmcpPlayerStatusCallback(String msg) {
        // Any parse failure, such as a missing "status" key or malformed data, is caught and only
        // logged, so the UI stays unchanged.
        try {
            Log.d(TAG, "HmcpPlayerStatusCallback:" + msg);
            JSONObject msgJson = new JSONObject(msg);
            int status = msgJson.getInt(StatusCallbackUtil.STATUS);
            switch (status) {
                case 1:
                    printStatusLog("1-开始请求游戏");
                    // Status 1 answers the start of the game request with a second, no-argument
                    // play call.
                    mBinding.hmcpVideoView.play();
                    break;
                case 7:
                    printStatusLog("7-需要排队");
                    // Status 7 enters the queue; position updates then arrive as status 13.
                    mBinding.hmcpVideoView.entryQueue();
                    break;
                case 13:
                    printStatusLog("13-进⼊队列消息");
                    // "data" holds a JSON string that is parsed a second time to read index and
                    // waitTotalNum.
                    JSONObject data = new JSONObject(msgJson.getString("data"));
                    int index = data.getInt("index");
                    int waitNum = data.getInt("waitTotalNum");
                    // The queue page is switched to only when its frame is GONE, so repeated
                    // updates just refresh the numbers. The total shown is index plus waiting
                    // count, for example index 3 with 5 waiting shows 3 and 8.
                    if (mBinding.flQueueUp.getVisibility() == View.GONE)
                        changeUIByType(QueueUpPage);
                    mBinding.tvQueueUpCurrent.setText(String.valueOf(index));
                    mBinding.tvQueueUpTotal.setText(String.valueOf(index + waitNum));
                    break;
                case 16:
                    printStatusLog("16-排队完成消息");
                    break;
                case 102:
                    printStatusLog("102-第⼀帧动画到达");
                    // On the first frame the virtual controls are turned off, the game page is
                    // shown and balance polling starts. Removing first keeps a repeated status 102
                    // from starting a second polling chain.
                    mBinding.hmcpVideoView.setVirtualDeviceType(VirtualOperateType.NONE);
                    changeUIByType(GamePage);
                    handler.removeCallbacks(remainChargingRunnable);
                    handler.post(remainChargingRunnable);
                    break;
                // 排队时候返回的其他状态码或播放退出状态码
                case 9:
                case 11:
                case 15:
                case 18:
                case 19:
                case 23:
                case 24:
                case 29:
                case 42:
                    // For these status codes, the exit is reported with the status code and
                    // "系统异常退出" as reason, and the activity is closed through the app's
                    // finishActivity.
                    GameSDKUtils.exitGame(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart, status, "系统异常退出");
                    MVPApp.getInstance().finishActivity(HmGameSDKActivity.class);
                    break;
            }
            // Called after the switch for every status, including those handled above.
            HmSDKHelper.errorExitByStatusCallBack(status);
        } catch (Exception e) {
            Log.d(TAG, "HmcpPlayerStatusCallback error：" + e.getMessage());
        }
    }

    @Override
    public void onSceneChanged(String msg) {
        try {
            Log.d(TAG, "onSceneChanged:" + msg);
            JSONObject msgJson = new JSONObject(msg);
            // "extraInfo" is read and parsed before the switch, so a message without it fails for
            // every scene, "play" included.
            String sceneId = msgJson.getString("sceneId");
            String extraInfo = msgJson.getString("extraInfo");
            JSONObject extraInfoJson = new JSONObject(extraInfo);
            switch (sceneId) {
                case "play":
                    HmSDKHelper.getMaxResolutionInfo(mBinding.hmcpVideoView);
                    break;
                case "inputModeNotify":
                    // The input-mode toast appears only on the game page: mode 0 shows the gamepad
                    // message, any other value the mouse message.
                    if (currentUIType != GamePage) break;
                    if (extraInfoJson.getInt("mode") == 0) {
                        ToastyUtils.show("已切换为手柄模式");
                    } else {
                        ToastyUtils.show("已切换为鼠标模式");
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "onSceneChanged error：" + e.getMessage());
        }
    }

    /**
     * The remaining listener callbacks are required by HmcpPlayerListener but do nothing here.
     */
    @Override
    public void onCloudDeviceStatus(String s) {

    }

    @Override
    public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus cloudPlayerKeyboardStatus) {

    }

    @Override
    public void onError(ErrorType errorType, String s) {

    }

    @Override
    public void onExitQueue() {

    }

    @Override
    public void onInputDevice(int i, int i1) {

    }

    @Override
    public void onInputMessage(String s) {

    }

    @Override
    public void onInterceptIntent(String s) {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onMiscResponse(String s) {

    }

    @Override
    public void onNetworkChanged(NetWorkState netWorkState) {

    }

    @Override
    public void onPermissionNotGranted(String s) {

    }

    @Override
    public void onPlayStatus(int i, long l, String s) {

    }

    @Override
    public void onPlayerError(String s, String s1) {

    }

    @Override
    public void onSuccess() {

    }
}
