/*
 * Runs a message channel through an injected sender, sends timed ping or ping2 heartbeats on an
 * Android Handler, and turns the matching pong or pong2 replies into round-trip delays,
 * clock-difference estimates and analytics events. Call setHMInputConfig before setSender, because
 * setSender hands the current config to the sender and the config decides whether intervalUtils
 * exists. Sender callbacks are relayed to mInputCallback, except text, which goes to parseMsg.
 * parseMsg handles only the reply to the latest ping, by comparing it with mSendPing2Time or
 * sendPingTime, which PingTask and sendPing2 write. The ping loop, clock-difference state and
 * every callback share the Handler's thread.
 */
package com.privilin.hmcp.input;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ReportPingPong;
import org.webrtc.privilin.util.IntervalUtils;
import com.privilin.hmcp.business.WebSocketInstanceType;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.input.listener.HMInputCallback;
import com.privilin.hmcp.input.sender.IHMInputSender;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

public class HMInput {
    protected static final String TAG = "HMInput";

    /**
     * 发送心跳的handler
     */
    protected final Handler mHandler;
    /**
     * 消息通道相关配置
     */
    protected HMInputConfig mHmInputConfig;
    /**
     * 消息通道相关消息的回调
     */
    protected HMInputCallback mInputCallback;
    /**
     * 消息发送处理类
     */
    protected IHMInputSender mHmInputSender;
    /**
     * 心跳定时任务
     */
    protected PingTask mPingTask;
    /**
     * ping 发送时间
     */
    protected long mSendPing2Time;
    /**
     * 服务器与客户端的差异时间
     */
    protected long clockDiffTime = 0;
    /**
     * 发送ping的时间
     */
    protected long sendPingTime = -1;
    /**
     * 是否走了ping pong获取客户端服务器时间差值
     */
    protected boolean isClockDiffSuccess = false;
    /**
     * Starting ping2 interval of 60 s, used until a pong2 round trip leads intervalUtils to pick a
     * different one.
     */
    private final static int PING_DEFAULT_INTERVAL = 60 * 1000;
    /**
     * Repost delay for PingTask whenever intervalUtils exists, and changed only by
     * changeSendPingIntervalByPingpongTime.
     */
    protected int mPing2Interval = PING_DEFAULT_INTERVAL;

    /**
     * Created only from a non-empty pingpongConfig; once created and initialized, pings switch
     * from the ping format to the ping2 format.
     */
    protected IntervalUtils intervalUtils;

    /**
     * Round-trip threshold in ms above which a delay is also recorded as event 10033.
     */
    private final static int PING_DEFAULT_DELAY = 100;
    private int mPingDelay = PING_DEFAULT_DELAY;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread needs a
     * Looper and all ping tasks run on it.
     */
    public HMInput() {
        this.mHandler = new Handler();
    }

    /**
     * 判断当前发送消息的通道是否连接
     * @return
     */
    public boolean isConnected() {
        LogUtils.d(TAG, "disConnect mHmInputSender is null? =" + (null == mHmInputSender));
        // Returns false when no sender has been set yet.
        return null != mHmInputSender && mHmInputSender.isConnected();
    }

    /**
     * 断掉当前消息发送通道连接，取消连接
     */
    public void disConnect() {
        LogUtils.d(TAG, "disConnect mHmInputSender is null? =" + (null == mHmInputSender));
        if (null != mHmInputSender) {
            mHmInputSender.disConnected();
        }
    }

    /**
     * 定时发送ping
     */
    public void startSendPing() {
        LogUtils.i(TAG, "===startSendPing===");
        if (mHandler != null) {
            // Dropping the previous task first keeps only one self-reposting ping loop alive; the
            // first ping goes out at once with delay 0.
            mHandler.removeCallbacks(mPingTask);
            mPingTask = new PingTask();
            mHandler.postDelayed(mPingTask, 0);
        }
    }

    /**
     * 停止发送ping
     */
    public void stopSendPing() {
        LogUtils.d(TAG, "stopSendPing");
        if (mHandler != null && null != mPingTask) {
            // PingTask reposts itself, so removing it ends the loop; a later pong2 that changes
            // the interval posts a new task and restarts the loop.
            mHandler.removeCallbacks(mPingTask);
            mPingTask = null;
        }
    }

    public void connect() {
        LogUtils.d(TAG, "connect");
        if (null != mHmInputSender) {
            mHmInputSender.connect();
        }
    }

    /**
     * 发送消息
     * @param message
     * @return
     */
    public boolean sendMessage(String message) {
        // Messages sent this way are never marked discardable.
        return sendMessage(message, false);
    }

    /**
     * 发送消息
     * @param message
     * @param isDiscardable
     * @return
     */
    public boolean sendMessage(String message, boolean isDiscardable) {
        LogUtils.d(TAG, "sendMessage payload:" + message + ",isDiscardable:" + isDiscardable);
        // False when there is no sender or the sender reports that the send failed.
        return (null != mHmInputSender && mHmInputSender.sendMessage(message, isDiscardable));
    }

    /**
     * 发送ping2
     * 时间戳用发包时候的使用设备的时间戳
     */
    public void sendPing2() {
        boolean isInitSuccess = intervalUtils != null && intervalUtils.isInitSuccess();
        LogUtils.d(TAG, "sendPing2 initSuccess:" + isInitSuccess);
        // Clearing the clock-difference state lets the next matching pong2 report first success
        // again; uptimeMillis is used because parseMsg measures the pong2 receive time on the same
        // clock.
        if (isInitSuccess) {
            isClockDiffSuccess = false;
            clockDiffTime = 0;
            mSendPing2Time = SystemClock.uptimeMillis();
            LogUtils.d(TAG, "sendPing2 mSendPing2Time:" + mSendPing2Time);
            mHmInputSender.sendMessage("ping2:" +mSendPing2Time, false);
        }
    }

    /**
     * 设置消息通道相关配置
     * @param pHmInputConfig
     */
    public void setHMInputConfig(HMInputConfig pHmInputConfig) {
        mHmInputConfig = pHmInputConfig;
        // A null config is replaced by defaults, so later reads such as inputPingInternal in
        // PingTask always find an object.
        if (mHmInputConfig == null) {
            mHmInputConfig = new HMInputConfig();
        }
        // The default pingpongConfig is non-empty, so a default config also creates intervalUtils;
        // an empty value keeps any earlier intervalUtils.
        if (!TextUtils.isEmpty(mHmInputConfig.pingpongConfig)) {
            intervalUtils = new IntervalUtils(mHmInputConfig.pingpongConfig);
        }
    }

    /**
     * 消息通道消息监听回调
     * @param callback
     */
    public void setHMInputCallback(HMInputCallback callback) {
        mInputCallback = callback;
    }

    /**
     * 设置消息发送对象
     * @param pHmInputSender
     */
    public void setSender(IHMInputSender pHmInputSender) {
        mHmInputSender = pHmInputSender;
        // The sender gets whatever config is set at this moment, which is why setHMInputConfig
        // must come first.
        pHmInputSender.setConfig(mHmInputConfig);
        // The wrapper reads mInputCallback on each event, so setHMInputCallback may be called
        // before or after setSender.
        mHmInputSender.setCallback(new HMInputCallback() {
            @Override
            public void onFirstDiffClockSuccess(long diffTime){
                if (mInputCallback != null) {
                    mInputCallback.onFirstDiffClockSuccess(diffTime);
                }
            }

            @Override
            public void onClockDiffChange(long diffTime, int delay) {
                if (mInputCallback != null) {
                    mInputCallback.onClockDiffChange(diffTime, delay);
                }
            }

            @Override
            public void onConnect(boolean result) {
                if (mInputCallback != null) {
                    mInputCallback.onConnect(result);
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean result) {
                if (mInputCallback != null) {
                    mInputCallback.onDisconnect(code, reason, result);
                }
            }

            @Override
            public void onTextMessage(String payload) {
                LogUtils.i(TAG, "onTextMessage==>" + payload);
                // Text is not forwarded directly: parseMsg consumes pong replies and analytics
                // messages first.
                parseMsg(payload);
            }

            @Override
            public void onHeartBeatSuccess() {
                if (mInputCallback != null) {
                    mInputCallback.onHeartBeatSuccess();
                }
            }
        });
    }

    /**
     * Asks intervalUtils for the interval that matches this round-trip time; only when it differs
     * is the ping task replaced, so the next ping waits the full new interval instead of the old
     * remaining delay.
     */
    private void changeSendPingIntervalByPingpongTime(long pingpongTime) {
        if (intervalUtils != null) {
            int interval = intervalUtils.getIntervalTimeByUseTime(pingpongTime);
            if (interval!= mPing2Interval) {
                mPing2Interval = interval;
                LogUtils.d(TAG, "pingpongTime : " + pingpongTime + " changeSendPingIntervalByPingpongTime : " + mPing2Interval);
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPingTask);
                    mPingTask = new PingTask();
                    mHandler.postDelayed(mPingTask, mPing2Interval);
                }
            }
        }
    }

    /**
     * ping发送任务
     */
    private class PingTask implements Runnable {
        @Override
        public void run() {
            // ping2 carries uptime and pairs with the pong2 branch of parseMsg, while ping carries
            // wall-clock time and pairs with the pong branch.
            if ( intervalUtils!= null && intervalUtils.isInitSuccess()) {
                mSendPing2Time = SystemClock.uptimeMillis();
                sendMessage("ping2:" + mSendPing2Time, false);
            } else {
                sendPingTime = System.currentTimeMillis();
                sendMessage("ping:" + sendPingTime,false);
            }
            if (mHandler != null) {
                // The delay is mPing2Interval whenever intervalUtils exists, even if it is not
                // initialized, otherwise the config's inputPingInternal.
                mHandler.postDelayed(this, intervalUtils != null ? mPing2Interval : mHmInputConfig.inputPingInternal);
            }
        }
    }

    /**
     * 解析消息通道的消息
     * @param payload
     */
    public void parseMsg(String payload){
        LogUtils.d(TAG, "parseMsg payload:" + payload);
        // Null or empty payloads are ignored.
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        if (payload.startsWith("pong2:")) {
            long pongTime = SystemClock.uptimeMillis();
            // The receive time is appended so that field 1 of the ':' split, split again by ',',
            // yields echoed ping time, client time, stream start time and receive time; for
            // example "pong2:1000,5000,200" received at 1040 gives [1000,5000,200,1040], while
            // "pong2:1000" gives only two fields and is skipped.
            final String[] msgArray = (payload + "," + pongTime).split(":");
            if (msgArray.length > 1) {
                String[] pong2TimeStrArray = msgArray[1].split(",");
                if (pong2TimeStrArray.length >= 3) {
                    // Long.parseLong throws NumberFormatException on non-numeric fields, and
                    // nothing here catches it.
                    long pingTime = Long.parseLong(pong2TimeStrArray[0]);
                    long diffTime = pongTime - pingTime;
                    LogUtils.d(TAG, "pong2RecTime :" + pongTime);
                    // Replies that do not echo the latest ping2 time are dropped, so diffTime is
                    // always the round trip of the current ping.
                    if (pingTime != mSendPing2Time) {
                        return;
                    }
                    long clientTime = Long.parseLong(pong2TimeStrArray[1]);
                    String screenStreamStartTimeStr = pong2TimeStrArray[2];
                    // An empty third field leaves -1, which the non-RTC branch rejects and logs as
                    // an error.
                    long screenStreamStartTime = -1L;
                    if (!TextUtils.isEmpty(screenStreamStartTimeStr)) {
                        screenStreamStartTime = Long.valueOf(screenStreamStartTimeStr);
                    }

                    // For RTC streams no clock offset is computed: the first success reports 0
                    // once, and each reply passes only the round-trip delay.
                    if (HmcpManager.getInstance().isRtcStream()) {
                        if (!isClockDiffSuccess) {
                            LogUtils.d(TAG, "==clockDiffTime first time hmInputCallback is null?" + (mInputCallback == null) );
                            isClockDiffSuccess = true;
                            if (mInputCallback != null) {
                                mInputCallback.onFirstDiffClockSuccess(0);
                            } else {
                                LogUtils.d(TAG, "mInputCallback is null");
                            }
                        }
                        changeSendPingIntervalByPingpongTime(diffTime);
                        if (mInputCallback != null) {
                            mInputCallback.onClockDiffChange(0, (int) diffTime);
                        }
                        LogUtils.d(TAG, ">:clockDiffTime " + clockDiffTime);
                    } else {
                        // Only round trips between 0 and 10 s with a known stream start are used;
                        // the estimate is replaced when this round trip is shorter, none is
                        // stored, the stream start changed or a reset was requested, so the
                        // shortest exchange wins.
                        if (diffTime > 0 && diffTime < 10 * 1000  && screenStreamStartTime > 0) {
                            if (diffTime < FrameNetDelayInfo.getInstance().getPingPongTime() ||
                                    FrameNetDelayInfo.getInstance().getPingPongTime() == 0 ||
                                    FrameNetDelayInfo.getInstance().getScreenStreamStartTime() != screenStreamStartTime ||
                                    FrameNetDelayInfo.getInstance().isResetDiffTime()) {
                                // Offset is client time minus stream start minus the midpoint of
                                // ping and pong; for example 5000 - 200 - (1000 + 1040) / 2 =
                                // 3780.
                                clockDiffTime = clientTime - screenStreamStartTime - (pingTime + pongTime) / 2;
                                FrameNetDelayInfo.getInstance().setDiffTime(clockDiffTime, (int) diffTime, screenStreamStartTime);
                                changeSendPingIntervalByPingpongTime(diffTime);
                                LogUtils.d(TAG, ">:clockDiffTime " + clockDiffTime);
                            }
                            if (!isClockDiffSuccess) {
                                isClockDiffSuccess = true;
                                if (mInputCallback != null) {
                                    // The value passed is the stored estimate, which may come from
                                    // an earlier, shorter exchange.
                                    mInputCallback.onFirstDiffClockSuccess(FrameNetDelayInfo.getInstance().getClockDiffTime());
                                }
                            }
                        } else {
                            LogUtils.e(TAG, "clock diff error pingTime"+pingTime + " pongTime :"+pongTime);
                        }
                    }
                    // Every matched pong2 with at least three fields records event 10050; 10033
                    // needs a delay strictly above mPingDelay, while the pong branch uses at
                    // least.
                    ReportPingPong reportPingPong = new ReportPingPong(""+diffTime);

                    CountlyUtil.recordEvent("10050",JsonUtil.toJsonString(reportPingPong));
                    if (diffTime > mPingDelay) {
                        CountlyUtil.recordEvent("10033", "" + diffTime);
                    }
                }
            }
        } else if (payload.startsWith("pong:")) {
            //Pong时，会计算pong和ping之间的时延，如果时延达到mPingDelay，会上报时延异常消息
            long pongTime = System.currentTimeMillis();
            // The echoed time must equal sendPingTime, and the delay uses the wall clock because
            // ping sends System.currentTimeMillis.
            final String[] msgArray = payload.split(":");
            if (msgArray.length > 1) {
                long time = Long.parseLong(msgArray[1]);
                if (time != sendPingTime) {
                    LogUtils.d(TAG, "sendPingTime = " + sendPingTime + " Pong contain sendPingTime : " + time);
                    return;
                }
                long delay = pongTime - time;
                LogUtils.i(TAG, "connectToInstance=>onTextMessage==lagTime===>" + delay);
                CountlyUtil.recordEvent("10050",""+delay);
                if (delay >= mPingDelay) {
                    CountlyUtil.recordEvent("10033", "" + delay);
                }
            }
        } else {
            // Messages that Utils.countlyMessage accepts are consumed here and never reach the
            // callback.
            boolean countlyMessage = Utils.countlyMessage(WebSocketInstanceType.INPUT, payload);
            if (countlyMessage) {
                return;
            }
            if (mInputCallback != null) {
                mInputCallback.onTextMessage(payload);
            }
        }
    }
}
