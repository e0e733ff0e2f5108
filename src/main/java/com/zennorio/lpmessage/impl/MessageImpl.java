package com.zennorio.lpmessage.impl;

import android.text.TextUtils;
import android.util.Log;

import com.zennorio.lpmessage.LPMessageHandler;
import com.zennorio.lpmessage.LPMessageInfo;
import com.zennorio.lpmessage.LPSendListener;
import com.zennorio.lpmessage.util.LpLogger;
import com.zennorio.lpmessage.util.PacketUtil;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.MappingCallback;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.utils.AppExecutors;
import com.draletro.player.PlayerControl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 消息服务
 */
public class MessageImpl {
    private static final String TAG = "MessageImpl-LP";
    /**
     * Upper bound for a send; a message still pending after 10000 ms is reported as failed, and
     * the retry config is only accepted when count times delay stays below it.
     */
    private static final long SEND_MESSAGE_TIMEOUT = 10 * 1000;

    // 重发逻辑
    private static final int RETRY_MAX_COUNT_DEFAULT = 0; // 0 不重试
    private static final int RETRY_DELAY_MS_DEFAULT = 0; // 单位：毫秒

    AtomicBoolean mIsInit = new AtomicBoolean(false);
    private LPMessageHandler lpMessageHandler;

    /**
     * Keyed by mid; an entry stays only until a response arrives or the timeout fires, and retry
     * tasks resend only while it is present.
     */
    final Map<String, byte[]> mPendingMessageMap = new ConcurrentHashMap<>();
    private final Map<String, LPSendListener> mListenerMap = new ConcurrentHashMap<>();

    private int sendRetryMaxCount = RETRY_MAX_COUNT_DEFAULT;
    private int sendRetryDelayMs = RETRY_DELAY_MS_DEFAULT;

    public void init() {
        // compareAndSet makes init idempotent, so the many callers that invoke it register the
        // listeners only once.
        if (mIsInit.compareAndSet(false, true)) {
            LpLogger.log(TAG, "init");
            asyncloadLpMessageSDKConfig();
            APPListenerHelper.getInstance().addOnGameDataListener(mOnGameDataListener);
            APPListenerHelper.getInstance().addOnBEForwardListener(mOnBEForwardListener);
        }
    }

    public void release() {
        // After release, incoming data and timeouts are ignored through mIsInit, but retry tasks
        // already scheduled still check only the pending map, which is cleared here.
        if (mIsInit.compareAndSet(true, false)) {
            LpLogger.log(TAG, "release");
            mPendingMessageMap.clear();
            mListenerMap.clear();
            lpMessageHandler = null;
        }
    }

    public LPMessageInfo sendMessage(String msg, LPSendListener callback) {
        init();
        byte[] data = PacketUtil.encodePacket(msg);
        // Decoding the encoded packet yields the mid assigned during encoding; the returned msg
        // also comes from the decoded form.
        String[] result = PacketUtil.decodePacket(data);

        String mid = result[0];
        msg = result[1];

        log("1 sendMessage:  mid = " + mid + ", msg = " + msg);

        PlayerControl.getInstance().getConnection().sendGameData(data);
        // Sending happens before the entry is recorded, so a very fast response could find no
        // pending entry and the listener would later get a timeout result.
        mPendingMessageMap.put(mid, data);
        if (callback != null) {
            mListenerMap.put(mid, callback);
        }
        addTimeOutTask(mid, msg, SEND_MESSAGE_TIMEOUT);

        // 重试逻辑
        if (sendRetryMaxCount > 0 && sendRetryDelayMs > 0) {
            for (int i = 0; i < sendRetryMaxCount; i++) {
                // Retries are spaced linearly, e.g. a count of 3 and a delay of 1000 ms give
                // resends at 1000, 2000 and 3000 ms.
                addRetryTask(mid, data, sendRetryDelayMs * (i + 1));
            }
        }

        return new LPMessageInfo(mid, msg);
    }

    public void setLpMessageHandler(LPMessageHandler handler) {
        init();
        lpMessageHandler = handler;
    }

    private OnGameDataListener mOnGameDataListener = new OnGameDataListener() {
        @Override
        public void onGameData(byte[] result) {
            if (mIsInit.get()) {
                short msgType = PacketUtil.readType(result);
                if (PacketUtil.isValidType(msgType)) {
                    // A response packet settles our own pending send; any other valid type is a
                    // peer message that we acknowledge by echoing it back marked as response.
                    if (PacketUtil.isResponseType(msgType)) {
                        String mid = PacketUtil.getPacketId(result);
                        log("2 OnGameDataListener mid = " + mid);
                        // Only the first response for a mid triggers the callback; duplicates from
                        // resends find no entry.
                        if (mPendingMessageMap.containsKey(mid)) {
                            mPendingMessageMap.remove(mid);
                            callbackResult(mid, true);
                        }
                    } else {
                        byte[] resBytes = PacketUtil.markAsResponse(result);
                        PlayerControl.getInstance().getConnection().sendGameData(resBytes);
                        callbackReceive(result);
                    }
                }
            }
        }
    };

    private void callbackReceive(byte[] result) {
        String[] midAndPayload = PacketUtil.decodePacket(result);
        if (midAndPayload != null) {
            LPMessageInfo messageInfo = new LPMessageInfo(midAndPayload[0], midAndPayload[1]);
            VIULogger.water(Log.DEBUG, TAG, "Receive mid: " + messageInfo.getMid() + " payload: " + messageInfo.getPayload());
            // Handler callbacks are always delivered on the main thread, and the handler is read
            // there, so one cleared by release is skipped.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (lpMessageHandler != null) {
                        lpMessageHandler.onReceiveMessage(messageInfo);
                    }
                }
            });
        }
    }

    private void callbackReceiveFromBE(String payload) {
        VIULogger.water(Log.DEBUG, TAG, "Receive from BE payload: " + payload);
        // Forwarded payloads carry no packet id, so a fixed label stands in the mid slot.
        LPMessageInfo messageInfo = new LPMessageInfo("from BE forward", payload);
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (lpMessageHandler != null) {
                    lpMessageHandler.onReceiveMessage(messageInfo);
                }
            }
        });
    }

    final void callbackResult(String mid, boolean result) {
        LPSendListener listener = mListenerMap.get(mid);
        // The listener is removed after it is invoked, so each mid reports at most once.
        if (listener != null) {
            listener.onResult(result, mid);
            mListenerMap.remove(mid);
        }
    }

    private void addTimeOutTask(String mid, String msg, long delay) {
        if (!TextUtils.isEmpty(mid)) {
            AppExecutors.workThread().schedule(new TimeoutTask(this, mid, msg), delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 增加发送重试逻辑
     *
     * @param mid   消息id，通过此id在重试发送的时候判断此消息是否已经收到了response
     * @param bytes 原始byte数组
     * @param delay 延时多久开始重试，单位：毫秒
     */
    private void addRetryTask(final String mid, final byte[] bytes, final long delay) {
        if (!TextUtils.isEmpty(mid)) {
            init();
            AppExecutors.workThread().schedule(new Runnable() {
                @Override
                public void run() {
                    if (mPendingMessageMap.containsKey(mid)) {
                        log("tryResendMessage delay = " + delay + ", mid = " + mid);
                        PlayerControl.getInstance().getConnection().sendGameData(bytes);
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    private void asyncloadLpMessageSDKConfig() {
        // Loading is deferred 2000 ms, so sends within that window use the default of no retries.
        AppExecutors.workThread().schedule(new Runnable() {
            @Override
            public void run() {
               loadLpMessageSDKConfig();
            }
        }, 2 * 1000, TimeUnit.MILLISECONDS);
    }

    private void loadLpMessageSDKConfig() {
        log("loadLpMessageSDKConfig: 1 entity = " + CloudConfigCenter.getInstance().getCloudConfig() + ", body = " + (CloudConfigCenter.getInstance().getCloudConfig() == null ? "NULL" : CloudConfigCenter.getInstance().getCloudConfig().getBody()));
        if (CloudConfigCenter.getInstance().getCloudConfig() != null
                && CloudConfigCenter.getInstance().getCloudConfig().getBody() != null) {
            CloudJsonEntity.BodyBean.LPMessageSDKConfigBean lpMessageSDKConfigBean = CloudConfigCenter.getInstance().getCloudConfig().getBody().getLpMessageSDKConfig();
            log("loadLpMessageSDKConfig: " + lpMessageSDKConfigBean);
            if (lpMessageSDKConfigBean != null) {
                int tmpCount = lpMessageSDKConfigBean.getSendRetryMaxCount();
                int tmpDelayMs = lpMessageSDKConfigBean.getSendRetryDelayMs();
                // Rejects negative values and any schedule whose last retry would fall at or after
                // the send timeout, e.g. 5 times 2000 ms is refused.
                if (tmpCount >= 0 && tmpDelayMs >= 0 && tmpCount * tmpDelayMs < SEND_MESSAGE_TIMEOUT) {
                    sendRetryMaxCount = tmpCount;
                    sendRetryDelayMs = tmpDelayMs;
                }
            }
        }
    }

    private MappingCallback mOnBEForwardListener = new MappingCallback() {
        @Override
        public void onResult(final String payload) {
            if (mIsInit.get()) {
                callbackReceiveFromBE(payload);
            }
        }
    };

    final void log(String msg) {
        VIULogger.water(Log.DEBUG, TAG, msg);
    }
}
