/*
 * Connects a streaming session's status events to a JSON message channel with a game. Each message
 * carries an "operationType" and an optional "operationData" object. Outgoing messages are cached
 * until the game answers "gamemsgready". Until then, a 500 ms timer keeps probing with
 * "getgamemsgstate". handleReceiveGameData routes incoming requests to the sensors, microphone,
 * input dialog, file upload and save, location, vibration and SDK teardown. The readiness flags,
 * the retry counter, the pending cache and the sensor buffers are all shared by these paths, so
 * the constructor has to run first to register the status listener that starts them.
 */
package com.draletro.opensdk.business;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.zennorio.lpmessage.LPMessageSDK;
import com.zennorio.lpmessage.LPSendListener;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.common.log.VIULogger;
import com.draletro.opensdk.R;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.OnAudioListener;
import com.draletro.play.api.OnLocationListener;
import com.draletro.play.api.OnSensorListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all per-session state. The Timer task runs on the Timer's own thread. Of the
 * shared fields, only the timer pair is guarded by syncLock, and isReConnecting is volatile.
 */
public class BusinessManager implements OperationType {

    private static final String TAG = "BusinessManager";

    //消息通道的开启状态
    private boolean mMessageSDKReady = false;
    /**
     * Set on the reconnect status and cleared by "gamemsgready". While it is true, the poll loop
     * keeps running even though mMessageSDKReady is still true, and the cache is not flushed
     * again.
     */
    private volatile boolean isReConnecting = false;
    /**
     * Filled by both sendMessage overloads while the channel is not ready, and emptied in order by
     * sendCacheMessage. Nothing limits its size.
     */
    private final ArrayList<String> mMessageList = new ArrayList<>();//消息通道未开启时把待发送的消息缓存到这里
    /**
     * Counts poll ticks. The timer checks "> 30" before incrementing, so counts 0 to 30 each send
     * a probe: 31 probes, the first at 500 ms and the last at 15.5 s, and the tick at 16 s stops
     * the timer. Only the reconnect status resets it to 0.
     */
    private int mLoopCount = 0;
    /**
     * One counter shared by every message, reset by any successful send. Failures while it is 0 to
     * 7 are retried, so at most 8 retries follow each other before a success is needed to re-arm
     * it.
     */
    private int mSendMsgFailedRetryCount = 0;//消息发送失败次数

    //默认关闭传感器消息的日志输出
    private boolean mDebugLogOpen = false;

    /**
     * Zero-length array used only as a monitor around creating and clearing mMsgTimer.
     */
    byte[] syncLock = new byte[0];
    /**
     * Non-null while a poll loop is scheduled, which is what stops checkGameMsgStateInloop from
     * starting a second one.
     */
    private Timer mMsgTimer;
    private TimerTask mMsgTimerTask;


    /**
     * Fixed to Locale.US so sensor readings always use a dot decimal separator.
     * startSensorListener sets the fraction digits and grouping before the first reading is
     * formatted.
     */
    private final NumberFormat mNumberFormat = NumberFormat.getNumberInstance(Locale.US);

    /**
     * Last desktop size from the resolution status, or 0 before any report. While either value is
     * 0, sendToGameResolution() falls back to the device screen.
     */
    private int desktopWidth;
    private int desktopHeight;

    private final Context mContext;
    private InputTextCustomDialog mInputTextCustomDialog;
    private OperationListener mOperationListener;
    private final Handler mHandler;

    private final LPMessageSDK mLpMessageSDK;

    /**
     * Gate read on each sensor callback, flipped only by openSensor.
     */
    private boolean mSendToGameSensorOn = false;

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one. The retries posted through mHandler run on that thread.
     */
    public BusinessManager(Context context, LPMessageSDK lpMessageSDK) {
        mContext = context;
        mLpMessageSDK = lpMessageSDK;
        mHandler = new Handler();
        initPlay();
    }

    /**
     * Registers the one status listener this class uses. Statuses other than the three handled
     * below are ignored.
     */
    private void initPlay() {

        APIFactory.createILightPlay().setOnStatusListener((status, param1, param2, extDataInt, extDataStr) -> {
            switch (status) {
                case 2066://桌面分辨率
                    // A new size is sent only when the channel is ready and the width changed.
                    // Example: 1920x1080 followed by 1280x720 is sent. 1920x1080 followed by
                    // 1920x1200 is stored but not sent. Sizes reported before readiness reach the
                    // game through sendToGameResolution() on "gamemsgready".
                    if (mMessageSDKReady){
                        if (param1 != desktopWidth){
                            sendToGameResolution(param1,param2);
                        }
                    }
                    desktopWidth = param1;
                    desktopHeight = param2;
                    break;
                case 2040://连接成功
                    // Polling starts before the login info is queued. While the channel is closed,
                    // the login info is cached and sendMessage fires one extra probe at once.
                    checkGameMsgStateInloop();
                    sendToGameLoginInfo("");
                    startSensorListener();
                    break;
                case 2053://重连中
                    // Resetting the counter gives the reconnect a full 31-probe window. The flag
                    // keeps the loop alive although mMessageSDKReady is still true.
                    mLoopCount = 0;
                    isReConnecting = true;
                    checkGameMsgStateInloop();
                    break;
            }
        });
    }


    /**
     * When not ready, the message is cached and a probe goes out at once through lpSendMessage,
     * which skips this readiness check. When ready, it delegates to the two-argument overload.
     */
    public void sendMessage(String msg) {
        if (!mMessageSDKReady) {//如果消息没开启，只缓存消息，并且轮训请求游戏内状态，等待游戏内响应
            mMessageList.add(msg);
            sendToGamegetGameState();
            VIULogger.water(Log.DEBUG, TAG, "sendSessage:" + msg + " Game MsgSDK not Ready!!!");
            return;
        }
        sendMessage(msg, true);
    }

    /**
     * Same caching rule as the one-argument form. When the channel is ready, the message goes
     * straight to lpSendMessage with logging enabled.
     */
    public void sendMessage(String msg, boolean logPrint) {
        if (!mMessageSDKReady) {//如果消息没开启，只缓存消息，并且轮训请求游戏内状态，等待游戏内响应
            mMessageList.add(msg);
            sendToGamegetGameState();
            VIULogger.water(Log.DEBUG, TAG, "sendSessage:" + msg + " Game MsgSDK not Ready!!!");
            return;
        }
        lpSendMessage(true,msg,logPrint);
    }

    /**
     * Sends without checking readiness or caching. Probes and sensor events use it directly, so
     * they are never held back in mMessageList.
     */
    private void lpSendMessage(boolean logPrint,String sendMsg,boolean logSend) {
        if (logPrint) {
            VIULogger.water(Log.DEBUG, TAG, "lpSendMessage:" + sendMsg + " mMessageSDKReady:" + mMessageSDKReady);
        }
        mLpMessageSDK.lpSendMessage(sendMsg, new LPSendListener() {
            @Override
            public void onResult(boolean result, String obj) {
                if (logPrint) {
                    VIULogger.water(Log.DEBUG, TAG, "lpSendMessage onResult:" + sendMsg + ", " + result + " mMessageSDKReady:" + mMessageSDKReady);
                }
                // A failed send is retried after 1 s through sendMessage(String). So any retried
                // message, including a sensor event or a probe, is logged and is cached if the
                // channel is not ready at that moment. Because the counter is shared, 8 failures
                // of different messages in a row also use up the retries.
                if (!result && mSendMsgFailedRetryCount < 8) {
                    mHandler.postDelayed(() -> {
                        sendMessage(sendMsg);
                    }, 1000L);
                    mSendMsgFailedRetryCount++;
                    if (logPrint) {
                        VIULogger.water(Log.DEBUG, TAG, "lpSendMessage retrySend:" + sendMsg + ",  retry:" + mSendMsgFailedRetryCount);
                    }
                } else if (result) {
                    // Any success, for any message, re-arms the retry budget for all of them.
                    mSendMsgFailedRetryCount = 0;
                }
            }
        });
    }

    /**
     * Does nothing until the channel is ready. mMessageSDKReady is set before this runs, so each
     * cached message passes the check in sendMessage and goes out in its original order before the
     * list is cleared.
     */
    public void sendCacheMessage() {
        if (mMessageSDKReady) {
            for (int i = 0; i < mMessageList.size(); i++) {
                VIULogger.water(Log.DEBUG,TAG, "sendCacheMessage i:" + i + " msg:" +  mMessageList.get(i));
                sendMessage(mMessageList.get(i));
            }
            mMessageList.clear();
        }
    }

    /**
     * Returns at once when the channel is ready and no reconnect is under way. Otherwise it
     * ensures that exactly one timer is polling.
     */
    public void checkGameMsgStateInloop() {
        if (mMessageSDKReady && !isReConnecting) {//消息通道已就绪且不在重连时忽略
            return;
        }

        synchronized (syncLock) {
            if (mMsgTimer == null) {
                mMsgTimer = new Timer();
                mMsgTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The exit test runs before each probe, so a "gamemsgready" handled
                        // between ticks stops the loop without another probe.
                        if ((mMessageSDKReady && !isReConnecting) || mLoopCount > 30) {//消息通道已经打开了或者循环最大次数已经到了
                            // Cancels both the task and the Timer, and nulls the field under the
                            // lock so a later call can create a fresh loop.
                            this.cancel();
                            synchronized (syncLock) {
                                if (mMsgTimer != null) {
                                    mMsgTimer.cancel();
                                    mMsgTimer = null;
                                }
                            }
                            return;
                        }
                        mLoopCount++;
                        VIULogger.water(Log.DEBUG, TAG, "checkGameMsgStateInloop mLoopCount:" + mLoopCount);
                        sendToGamegetGameState();
                    }
                };
                // Timer.schedule with a period uses fixed-delay timing: first run after 500 ms,
                // then 500 ms after each run.
                mMsgTimer.schedule(mMsgTimerTask, 500, 500);
            }
        }
    }

    /**
     * Drops every retry pending on mHandler and cancels the poll loop. The delayed input-focus
     * reply in showInputTextDialog uses its own Handler and is not removed here.
     */
    public void release(){
        VIULogger.water(Log.DEBUG,TAG, "release:");
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMsgTimerTask != null) {
            mMsgTimerTask.cancel();
        }
        if (mMsgTimer != null) {
            mMsgTimer.cancel();
        }
    }

    public void handleReceiveGameData(String data) {
        VIULogger.water(Log.DEBUG, TAG, "handleGameData: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing operationType or malformed JSON ends handling through the catch below
            // without any effect. A missing operationData also ends it without effect for the types
            // that read it with getInt or getString.
            String operationType = jsonObject.getString("operationType");
            JSONObject operationData = jsonObject.optJSONObject("operationData");
            // A listener that returns true consumes the message before the switch. That includes
            // "gamemsgready", in which case the channel stays not ready and polling goes on.
            if (mOperationListener != null && mOperationListener.onMessage(operationType, data)) {
                VIULogger.water(Log.DEBUG, TAG, "handleGameData onMessage return operationType: " + operationType);
                return;
            }

            switch (operationType) {
                case "gamemsgready"://游戏内消息通道开启
                    // Readiness is set before sendCacheMessage because that method does nothing
                    // otherwise. The resolution is sent after the flush, so it follows the cached
                    // messages.
                    mMessageSDKReady = true;
                    // After a reconnect, mMessageSDKReady stayed true, so nothing new was cached
                    // and the cache is left untouched.
                    if (!isReConnecting) {
                        //重连时不重发缓存的消息
                        sendCacheMessage();
                    }
                    isReConnecting = false;
                    //发送分辨率信息
                    sendToGameResolution();
                    if (operationData != null) {
                        // Missing keys default to 0, meaning off. Example: {"sensorstate":1} opens
                        // the sensors, and the absent microphonestate leads to
                        // openMicrophone(false).
                        boolean sensorOpen = operationData.optInt("sensorstate", 0) == 1;
                        openSensor(sensorOpen);
                        boolean microphoneOpen = operationData.optInt("microphonestate", 0) == 1 ? true : false;
                        openMicrophone(microphoneOpen);
                    }
                    break;
                case "browser"://打开外部浏览器
                    openBrwser();
                    break;
                case "inputfocus"://游戏内请求输入框状态消息
                    if (operationData == null) break;
                    // getInt and getString throw if "InputFocus" or "content" is absent, so the
                    // dialog is only touched when both are present.
                    boolean inputFocus = operationData.getInt("InputFocus") == 1 ? true : false;
                    String content = operationData.getString("content");
                    showInputTextDialog(inputFocus, content);
                    break;
                case "fileexplorer"://请求文件浏览器
                    fileExplorer();
                    break;
                case "litelogout"://释放SDK资源
                    // Tears down the ILightPlay instance. This manager's timer and handler are not
                    // released by this case.
                    ILightPlay iLightPlay = APIFactory.createILightPlay();
                    iLightPlay.release();
                    iLightPlay.uninit();
                    break;
                case "savefile"://下载文件保存相册
                    if (operationData == null) break;
                    // Both keys are required. The type is mapped to the save mode in saveFile.
                    int fileType = operationData.getInt("FileType");
                    String fileName = operationData.getString("FileName");
                    saveFile(fileName,fileType);
                    break;
                case "getlocation"://获取位置信息
                    sendToGameLocation();
                    break;
                case "vibration"://震动
                    if (operationData == null) break;
                    String type = operationData.getString("type");
                    vibrate(type);
                    break;
                case "sensoron":
                    openSensor(true);
                    break;
                case "sensoroff":
                    openSensor(false);
                    break;
                case "microphone"://启动麦克风
                    if (operationData == null) break;
                    boolean isStartMic = operationData.getInt("status") == 1 ? true : false;
                    openMicrophone(isStartMic);
                    break;
                case "getlocalip":
                    // Replies with a "localip" message carrying the same client address used in
                    // the login info.
                    sendToGameIpInfo();
                default:
                    break;
            }
        } catch (JSONException e) {

        }
    }

    /**
     * 启动或关闭传感器
     */
    private void openSensor(boolean isOpen) {
        // The gate is raised before the sensors open, so the first readings are forwarded. Closing
        // drops any half-filled pair, so the next open cannot combine a stale reading with a fresh
        // one.
        if (isOpen) {
            mSendToGameSensorOn = true;
            ILightPlay iLightPlay = APIFactory.createILightPlay();
            iLightPlay.openSensor(10,0);//加速度
            iLightPlay.openSensor(4,0);//陀螺仪
        } else {
            mSendToGameSensorOn = false;
            ILightPlay iLightPlay = APIFactory.createILightPlay();
            iLightPlay.closeSensor(10);
            iLightPlay.closeSensor(4);
            gyroscopeList = null;
            accelerometerList = null;
        }
    }

    /**
     * 弹出输入框
     *
     * @param inputFocus
     * @param content
     */
    private void showInputTextDialog(final boolean inputFocus, String content) {
        VIULogger.water(Log.DEBUG, TAG, "showInputTextDialog");
        Activity activity = getActivity();
        if (activity == null) {
            VIULogger.water(Log.DEBUG, TAG, "activity is null");
            return;
        }


        if (mInputTextCustomDialog == null) {
            mInputTextCustomDialog = new InputTextCustomDialog(activity, inputFocus, content);
        } else {
            mInputTextCustomDialog.reset(inputFocus, content);
        }
        mInputTextCustomDialog.setDialogListener(new InputTextCustomDialog.DialogListener() {
            @Override
            public void onDisMiss() {
                // After 100 ms the game is told InputFocus 0 whenever the dialog is dismissed,
                // including dismissals made by the else branch below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendToGameInputFocus(false);
                    }
                }, 100);
            }
        });
        //判断输入框是否已经show出
        if (!mInputTextCustomDialog.isShowing() && inputFocus) {
            mInputTextCustomDialog.show();
        } else {
            mInputTextCustomDialog.dismiss();
        }
    }

    /**
     * Opens the file explorer in mode 0, then registers the callback that reports upload results
     * to the game.
     */
    private void fileExplorer() {
        VIULogger.water(Log.DEBUG, TAG, "fileExplorer");
        ILightPlay iLightPlay = APIFactory.createILightPlay();
        iLightPlay.fileExplorer(0);
        iLightPlay.setFileTransferAction(new FileTransferAction() {

            // Holds the path from the most recent success seen by this callback. A failure before
            // any success builds its result from a null path.
            private String filePath;

            @Override
            public boolean onAction(ActionType type, Object obj) {
                VIULogger.water(Log.DEBUG, TAG, "fileExplorer onAction: " + type);
                try {
                    if (type == ActionType.BEFORE_ALBUM_OPEN) {
                        // Returns false only for BEFORE_ALBUM_OPEN. Every other action, handled or
                        // not, falls through to return true.
                        return false;
                    } else if (type == ActionType.BEFORE_UPLOAD) {
                        // 上传之前不做处理
                    } else if (type == ActionType.FILE_UPLOAD_SUCCESS) {
                        // 上传成功，通知游戏
                        filePath = (String) obj;
                        String uploadResult = generateFileExplorerResult(true,filePath);
                        sendMessage(uploadResult);
                    } else if (type == ActionType.FILE_UPLOAD_FAIL) {
                        // 上传失败，通知游戏并提示用户
                        String uploadResult = generateFileExplorerResult(false,filePath);
                        sendMessage(uploadResult);
                        if (mOperationListener != null) {
                            // A listener that returns true from onUpload takes over the user
                            // notice and suppresses the toast.
                            if (!mOperationListener.onUpload(false)) {
                                showToast(mContext.getString(R.string.lp_upload_image_fail));
                            }
                        } else {
                            showToast(mContext.getString(R.string.lp_upload_image_fail));
                        }
                    } else if (type == ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE) {
                        //客户处理读写外部存储权限被拒绝禁止询问时的处理
                        Activity activity = getActivity();
                        if (activity != null) {
                            Utils.showCustomAlertDlg(activity, mContext.getString(R.string.open_alum_not_allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openSetting(activity, 4003);
                                }
                            });
                        } else {
                            showToast(mContext.getString(R.string.stroage_permisson_deny));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * FileType 1 becomes save mode 0 and is treated as an image. FileType 2 becomes mode 1. Any
     * other value passes -1 and uses the video messages.
     */
    private void saveFile(String fileName,int fileType){
        VIULogger.water(Log.DEBUG, TAG, "saveFile fileName: " + fileName + " fileType：" + fileType);
        int savefileType = -1;
        boolean isImage = false;
        if (fileType == 1){
            savefileType = 0;
            isImage = true;
        } else if (fileType == 2){
            savefileType = 1;
        }
        ILightPlay iLightPlay = APIFactory.createILightPlay();
        iLightPlay.saveFile(fileName,savefileType);
        final boolean finalIsImage = isImage;
        iLightPlay.setFileTransferAction(new FileTransferAction() {

            @Override
            public boolean onAction(ActionType type, Object obj) {
                VIULogger.water(Log.DEBUG, TAG, "saveFile onAction: " + type);
                mContext.getString(R.string.lp_download_fail);
                if (type == ActionType.FILE_DOWNLOAD_FAIL) {
                    // 下载文件失败
                    sendToGameSaveFileState(false);
                } else if (type == ActionType.AFTER_FILE_SAVED_TO_ALBUM_SUCCESS) {
                    // 下载文件进入相册成功
                    sendToGameSaveFileState(true);
                    // finalIsImage is only true for FileType 1, so both FileType 2 and unknown
                    // types show the video text.
                    String uploadSuccessTips = finalIsImage ? mContext.getString(R.string.lp_image_save_success) : mContext.getString(R.string.lp_video_save_success);
                    if (mOperationListener != null) {
                        if (!mOperationListener.onDownload(true)) {
                            showToast(uploadSuccessTips);
                        }
                    } else {
                        showToast(uploadSuccessTips);
                    }
                    // Returns true only for the two album outcomes. Every other action reaches
                    // return false at the end.
                    return true;
                } else if (type == ActionType.AFTER_FILE_SAVED_TO_ALBUM_FAIL) {
                    // 下载文件进入相册失败
                    sendToGameSaveFileState(false);
                    String uploadSuccessTips = finalIsImage ? mContext.getString(R.string.lp_image_save_fail) : mContext.getString(R.string.lp_video_save_fail);
                    if (mOperationListener != null) {
                        if (!mOperationListener.onDownload(false)) {
                            showToast(uploadSuccessTips);
                        }
                    } else {
                        showToast(uploadSuccessTips);
                    }
                    return true;
                } else if (type == ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE) {
                    //客户处理读写外部存储权限被拒绝禁止询问时的处理
                    Activity activity = getActivity();
                    if (activity != null) {
                        Utils.showCustomAlertDlg(activity, mContext.getString(R.string.save_pic_not_allow), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSetting(activity, 4004);
                            }
                        });
                    } else {
                        showToast(mContext.getString(R.string.stroage_permisson_deny));
                    }
                }
                return false;
            }
        });
    }

    /**
     * UploadFileState is 0 on success and 1 on failure. Example:
     * {"operationType":"uploadfilestate","operationData":{"UploadFileState":0,"FileName":...}},
     * with the name taken from Utils.getName(filePath).
     */
    private String generateFileExplorerResult(boolean isSuccess,String filePath) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operationType", "uploadfilestate");
        JSONObject json = new JSONObject();
        json.put("UploadFileState", isSuccess ? 0 : 1);
        json.put("FileName", Utils.getName(filePath));
        jsonObject.put("operationData", json);
        return jsonObject.toString();
    }

    /**
     * 向通道中发送getgamestate验证是否打开
     */
    private void sendToGamegetGameState() {
        // The probe has to go through lpSendMessage. While the channel is closed, sendMessage
        // would cache it and call this method again without end.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationType", "getgamemsgstate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lpSendMessage(true,jsonObject.toString(),true);
    }

    /**
     * 发送链接信息到游戏内
     */
    private void sendToGameLoginInfo(String channel) {
        // Reads the client address from the "client_address" key of the client area bundle and
        // tags the device as "mobile".
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        Bundle clientAreaInfo = APIFactory.createILightPlay().getClientAreaInfo();
        try {
            jsonObject.put("operationType", "logininfo");
            jsonData.put("ip", clientAreaInfo.getString("client_address"));
            jsonData.put("channel", channel);
            jsonData.put("device", "mobile");
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }

    private void sendToGameIpInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        Bundle clientAreaInfo = APIFactory.createILightPlay().getClientAreaInfo();
        try {
            jsonObject.put("operationType", "localip");
            jsonData.put("ip", clientAreaInfo.getString("client_address"));
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }


    public void setOperationListener(OperationListener operationListener) {
        mOperationListener = operationListener;
    }

    /**
     * 发送pattern消息
     *
     * @param id
     */
    public void sendToGamePattern(String id) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("operationType", "pattern");
            jsonData.put("Id", id);
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }

    /**
     * Prefers the reported desktop size. Otherwise it sends the screen with the longer side as
     * width. Example: a portrait 1080x2340 screen is sent as 2340x1080.
     */
    public void sendToGameResolution(){
        if (desktopWidth > 0 && desktopHeight > 0){
            sendToGameResolution(desktopWidth,desktopHeight);
        } else {
            int[] screen = Utils.getScreenWH(mContext);
            VIULogger.water(Log.DEBUG,TAG, "creen resolution width:" + screen[0] + " height:" + screen[1]);
            //横屏
            if (screen[0] > screen[1]){
                sendToGameResolution(screen[0],screen[1]);
            } else {//竖屏
                sendToGameResolution(screen[1],screen[0]);
            }
        }
    }
    /**
     * 发送分辨率
     */
    public void sendToGameResolution(int width,int height) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("operationType", "resolution");
            jsonData.put("width", width);
            jsonData.put("height", height);
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }

    /**
     * 向游戏内发送保存结果
     *
     * @param isSuccess
     */
    public void sendToGameSaveFileState(boolean isSuccess) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("operationType", "savefilestate");
            // A failure is reported as 2 here, while upload failures use 1.
            jsonData.put("SaveFileState", isSuccess ? 0 : 2);
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }

    /**
     * 发送输入框状态
     */
    public void sendToGameInputFocus(boolean state) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("operationType", "inputfocus");
            jsonData.put("InputFocus", state ? 1 : 0);
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(jsonObject.toString());
    }



    /**
     * Asynchronous. onLocated forwards longitude and latitude and drops the altitude. A closed GPS
     * opens a dialog only when an activity exists and the location settings screen resolves;
     * otherwise a toast is shown.
     */
    public void sendToGameLocation() {
        VIULogger.water(Log.DEBUG, TAG, "sendToGameLocation");
        APIFactory.createILightPlay().getLocation(new OnLocationListener() {
            @Override
            public void onLocated(float lng, float lat, float alt) {
                sendToGameLocation(lng,lat);
            }

            @Override
            public void onError(ErrorType type) {
                Log.d("BusinessManager","onError:" + type);
                if (type.equals(ErrorType.GPS_CLOSED)) {
                    Activity activity = getActivity();
                    Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    if (activity == null ||  locationIntent.resolveActivity(activity.getPackageManager()) == null) {
                        showToast(mContext.getString(R.string.open_gps_permission));
                    } else {
                        Utils.showCustomAlertDlg(activity, mContext.getString(R.string.gps_not_open), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGps(activity, 4001);
                            }
                        });
                    }
                } else if (type.equals(ErrorType.PERMISSION_DENY_NOASK)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Utils.showCustomAlertDlg(activity, mContext.getString(R.string.location_not_grand), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSetting(activity, 4002);
                            }
                        });
                    } else {
                        showToast(mContext.getString(R.string.location_permission_deny));
                    }
                }
            }
        });
    }

    public void sendToGameLocation(float lng,float lat) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("operationType", "location");
            jsonData.put("longitude", lng);
            jsonData.put("latitude", lat);
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes through sendMessage, so a location answer that arrives before readiness is cached
        // like any other message.
        sendMessage(jsonObject.toString(),false);
    }

    /**
     * 震动
     */
    public void vibrate(String type) {
        VIULogger.water(Log.DEBUG, TAG, "vibrate:" + type);
        VibrateUtils.vibrate(type);
    }

    /**
     * Each list holds the latest formatted reading of one sensor until both are present.
     */
    private List<String> gyroscopeList = null;//陀螺仪
    private List<String> accelerometerList = null;//加速度
    /**
     * Runs on every connect and registers the listener again. Forwarding still depends on
     * mSendToGameSensorOn, so readings are dropped until openSensor(true).
     */
    public void startSensorListener() {
        VIULogger.water(Log.DEBUG, TAG, "startSensorListener");
        // The format uses a fixed US number format without grouping, so readings keep a dot and
        // no thousands separator whatever the device locale.
        mNumberFormat.setMaximumFractionDigits(3);
        mNumberFormat.setGroupingUsed(false);
        APIFactory.createILightPlay().setOnSensorListener(new OnSensorListener() {
            @Override
            public void onSensorChanged(int sensorType, float param1, float param2, float param3) {
                if (mSendToGameSensorOn) {
                    sendToGameSensor(sensorType,param1,param2,param3);
                }
            }
        });
    }

    /**
     * Each type's newest triple overwrites its slot. Once both slots are filled, one event is sent
     * and both are cleared. Example: gyroscope, gyroscope, accelerometer sends the second
     * gyroscope reading with the accelerometer. A value of 0.123456f is formatted as "0.123" and
     * 1234.5f as "1234.5", with no grouping.
     */
    public void sendToGameSensor(int sensorType,float param1, float param2, float param3) {
        //陀螺仪数据
        if (sensorType == 4) {
            NumberFormat numberInstance = NumberFormat.getNumberInstance();
            numberInstance.setMaximumFractionDigits(3);
            gyroscopeList = Arrays.asList(mNumberFormat.format(param1), mNumberFormat.format(param2), mNumberFormat.format(param3));
        }

        //加速度数据
        if (sensorType == 10) {
            accelerometerList = Arrays.asList(mNumberFormat.format(param1), mNumberFormat.format(param2), mNumberFormat.format(param3));
        }
        //两个传感器都拿到数据之后再发送
        if (gyroscopeList != null && accelerometerList != null) {
            sendToGameSensor(gyroscopeList,accelerometerList);
            gyroscopeList = null;
            accelerometerList = null;
        }

    }

    /**
     * Sent through lpSendMessage, so it is never cached, and logging follows mDebugLogOpen. A
     * failed event is retried through sendMessage and is then logged and may be cached.
     */
    public void sendToGameSensor(List<String> gyroscopeList,List<String> accelerometerList) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonObject.put("operationType", "sensorevent");
            jsonData.put("gyroscope", new JSONArray(gyroscopeList));
            jsonData.put("accelerometer", new JSONArray(accelerometerList));
            jsonObject.put("operationData", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lpSendMessage(mDebugLogOpen,jsonObject.toString(),false);
    }

    /**
     * Only PERMISSION_DENY_NOASK is acted on. Other statuses are just logged.
     */
    private OnAudioListener mOnAudioListener = new OnAudioListener() {
        public void onStatus(AudioStatus audioStatus) {
            VIULogger.water(Log.DEBUG, TAG, "onStatus:" + audioStatus);
            //录音权限处于禁止询问，引导用户开启权限
            if (audioStatus.equals(AudioStatus.PERMISSION_DENY_NOASK)) {
                Activity activity = getActivity();
                if (activity != null) {
                    Utils.showCustomAlertDlg(activity, mContext.getString(R.string.audio_record_not_open), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSetting(activity, 4003);
                        }
                    });
                } else {
                    showToast(mContext.getString(R.string.audio_permission_deny));
                }
            }
        }
    };

    /**
     * The same audio listener instance is passed on both start and stop.
     */
    public void openMicrophone(boolean isStart) {
        VIULogger.water(Log.DEBUG, TAG, "openMicrophone:" + isStart);
        APIFactory.createILightPlay().startAudioRecord(isStart,mOnAudioListener);
    }

    private void showToast(String message) {
        CustomToast.makeText(mContext, message, CustomToast.LENGTH_SHORT, Gravity.CENTER, 0, 0)
                .show();
    }

    public void setDebugLogOpen(boolean debugLogOpen) {
        mDebugLogOpen = debugLogOpen;
    }

    /**
     * Uses mContext when it is an Activity, and otherwise the bridge service's activity. A
     * finishing or destroyed activity counts as none, which sends callers to their toast fallback.
     */
    private Activity getActivity() {
        Activity activity = null;
        if (mContext != null && mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
        if (activity == null) {
            activity = APIFactory.getIGamePadBridgeService().getActivity();
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    private void openBrwser(){
    }

    /**
     * Opens this app's details page in the system settings. A missing settings activity is
     * silently ignored.
     */
    private void openSetting(Activity activity, int requestCode) {
        try {
            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            mIntent.setData(uri);
            activity.startActivityForResult(mIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    /**
     * Tries the location settings first and falls back to the general settings screen. If neither
     * exists, nothing happens.
     */
    private void openGps(Activity activity, int requestCode) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException ex) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException e) {
                // ignore
            }
        }
    }
}
