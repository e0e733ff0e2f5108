/*
 * Sends JSON POST requests to a SaaS auth endpoint through an IHttp implementation, decrypts and
 * parses each response into a BaseResult subclass, and hands the result to an OnVolleyListener on
 * the main thread. postRequest is the entry point. A response with a configured business error
 * code can be re-sent by retryByErrorCode. A transport error on one of the retryable result
 * classes moves to retryPostRequest, which counts failures per request in mRetryRequestMap and
 * changes address after each round of delays. parseResponse stores mServerKey from some responses
 * and needs it to decrypt others, so those calls must come in order. isStopPlay gates both sending
 * and delivery.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.Base64;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.CloudIdResult;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.DeviceIdResult;
import com.privilin.hmcp.beans.ExtraConfigureResult;
import com.privilin.hmcp.beans.GetCloudServiceResult;
import com.privilin.hmcp.beans.GetCloudServiceResult2;
import com.privilin.hmcp.beans.GetCloudServiceResult3;
import com.privilin.hmcp.beans.GetStartStreamingResult;
import com.privilin.hmcp.beans.JoinBattleResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.RetryErrorcodeConfig;
import com.privilin.hmcp.beans.StopServiceResult;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.DnsManager;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;

public class HmcpHttpManager implements IHmcpHttp {
    private static final String TAG = HmcpHttpManager.class.getSimpleName();
    /**
     * Used only as the key password when initSSLSocketFactory initialises the KeyManagerFactory.
     */
    private static final String CLIENT_KEY_PASSWORD = "<CLIENT_KEY_PASSWORD>";
    /**
     * JSON field that injectParams sets to true inside the decrypted body of a re-sent 211
     * request.
     */
    private static final String IS_REAPPLY = "isReapply";

    //请求地址
    private String mSaasAuthUrl;
    /**
     * Set through setIsStop; while true, isNeedStop blocks new requests and drops pending
     * responses for every class except StopServiceResult.
     */
    private boolean isStopPlay = false;

    //串行双地址重学地址列表
    private List<String> mSaasAuthReconnectUrlList;

    //请求错误次数，Key与请求标识一致
    private HashMap<Serializable, Integer> mRetryRequestMap;

    //错误重试配置config
    private String[] errorRetryPlan;

    /**
     * HTTP请求实现类
     */
    private IHttp mHttpImpl;

    //主线程Handler，用于回调监听
    private Handler mHmcpHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    /**
     * 为true时直接返回解析结果，不做解密处理
     */
    private boolean mResponseDirect;
    /**
     * AES key picked per response in parseResponse from the action id; reset to empty at the start
     * of each encrypted parse.
     */
    private String mPasswdKey;
    // 后台AES加解密
    private String mServerKey;

    /**
     * Delegates with a null SSLSocketFactory.
     */
    public HmcpHttpManager(Context context) {
        this(context, null);
    }

    public HmcpHttpManager(Context context, SSLSocketFactory socketFactory) {
        LogUtils.d(TAG, "DownFirstFrame--begin HmcpHttpManager----");
        mContext = context;
        mHttpImpl = new HttpVolleyImpl(context, 0, socketFactory);
        // Falls back to the built-in address only when HmcpManager has no configured auth URL.
        if (TextUtils.isEmpty(HmcpManager.getInstance().getHmcpSaasAuthUrl())) {
            mSaasAuthUrl = "https://saas-rel.cloudplay.example/s/rest/api";
        } else {
            mSaasAuthUrl = HmcpManager.getInstance().getHmcpSaasAuthUrl();
        }

        // Without a configured URL the reconnect list holds two built-in addresses, primary first,
        // then backup. With a configured URL it holds only that URL, so retryPostRequest runs all
        // its rounds against the same address.
        if (TextUtils.isEmpty(HmcpManager.getInstance().getHmcpSaasAuthUrl())) {
            try {
                mSaasAuthReconnectUrlList = Arrays.asList("https://saas-rel.cloudplay.example/s/rest/api,https://saas-rel-bak.cloudplay.example/s/rest/api"
                        .split(","));
                LogUtils.d(TAG, "SaasAuthReconnectUrlList:" + mSaasAuthReconnectUrlList);
            } catch (Exception exception) {
                LogUtils.e(TAG, "HMCP_SAAS_AUTH_URLIST data is wrong cannot split");
            }
        } else {
            // setURL later changes only mSaasAuthUrl; this list keeps the value fixed here at
            // construction.
            mSaasAuthReconnectUrlList = Arrays.asList(mSaasAuthUrl);
        }
    }

    /**
     * Same as clearCache.
     */
    public void clear() {
        clearCache();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Clearing mRetryRequestMap too means the next retryPostRequest for any request starts
        // again at count 0, on mSaasAuthUrl.
        if (mHttpImpl != null) {
            mHttpImpl.clear();
        }

        if (mRetryRequestMap != null) {
            mRetryRequestMap.clear();
        }
    }

    /**
     * Affects postRequest and the first retryPostRequest attempt (count 0), but not the reconnect
     * list built in the constructor.
     */
    public void setURL(String url) {
        mSaasAuthUrl = url;
    }

    /**
     * 设置是否直接返回解析结果，不做解密处理
     *
     * @param flag
     */
    public void setResponseFlag(boolean flag) {
        // When true, parseResponse returns the envelope object as parsed, with no decryption, no
        // key learning and no DNS update.
        mResponseDirect = flag;
    }

    /**
     * 请求tag为空字符串时不使用请求丢弃策略
     *
     * @param requestTag   请求tag
     * @param mPostJson    请求json
     * @param clazz        返回类
     * @param listener     返回的监听
     */
    public void postRequest(String requestTag, Serializable mPostJson, final Class clazz, final OnVolleyListener listener) {
        // Only the exact empty string skips the discard policy; a null tag is not equal to "" and
        // so also gets a new RequestDiscardPolicy.
        if ("".equals(requestTag)) {
            postRequest(requestTag, null, mPostJson, clazz, listener);
        } else {
            postRequest(requestTag, new RequestDiscardPolicy(), mPostJson, clazz, listener);
        }
    }

    /**
     * 请求竞争策略
     *
     * @param requestTag   请求tag
     * @param policy       请求策略
     * @param mPostJson    请求json
     * @param clazz        返回类
     * @param listener     返回的监听
     */
    public void postRequest(String requestTag, IRequestPolicy policy, Serializable mPostJson, final Class clazz,
            final OnVolleyListener listener) {
        // These failures return without calling the listener at all; the caller only sees an error
        // event being recorded.
        if (mPostJson == null || clazz == null || TextUtils.isEmpty(mSaasAuthUrl) || isNeedStop(clazz)) {
            String errorMsg = "postJson or clazz or mSaasAuthUrl is null, or isNeedStop(clazz) is true";
            CountlyUtil.recordErrorEvent(errorMsg);
            return;
        }

        // The listener gets the network-unavailable error at once on the calling thread. With a
        // null listener the check is skipped and the request is still sent.
        if (!NetworkUtil.isNetworkConnected(mContext) && listener != null) {
            listener.onError(HttpVolleyImpl.ERROR_NETWORK_UNAVAILABLE_CODE, "network unavailable");
            return;
        }

        // The bean is serialized with fastjson, then re-parsed into an org.json object because the
        // IHttp wrapper takes org.json params.
        String json = JSONObject.toJSONString(mPostJson);
        LogUtils.i(TAG, "==postRequest==saas url ===>" + mSaasAuthUrl);
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            String url = mSaasAuthUrl;
            // Classes accepted by isNeedRetry get the custom retry config with the flag set; all
            // others get the default config.
            HmRetryPolicy retryPolicy = isNeedRetry(clazz)
                    ? new HmRetryPolicy(Constants.CUSTOM_RETRY_CONFIG, true)
                    : new HmRetryPolicy(Constants.RETRY_CONFIG, false);
            IHttp.RequestWrapper wrapper = new IHttp.RequestWrapper.Builder<>()
                    .url(url)
                    .params(jsonObject)
                    .requestTag(requestTag)
                    .retryPolicy(retryPolicy)
                    .requestPolicy(policy)
                    .build();
            mHttpImpl.post(wrapper, new IHttp.OnResponseListener<org.json.JSONObject>() {
                @Override
                public void onSuccess(org.json.JSONObject jsonObject) {
                    // Checked again here because setIsStop(true) may have been called while the
                    // request was in flight.
                    if (isNeedStop(clazz)) {
                        return;
                    }

                    // With a null listener the response is never parsed, so parseResponse does not
                    // run and mServerKey is not updated from it.
                    if (listener != null && mHmcpHandler != null) {
                        final BaseResult result = parseResponse(jsonObject, clazz);

                        // When a configured error-code rule matches, the listener is not called
                        // now; the scheduled retry delivers its own result later.
                        if (retryByErrorCode(requestTag, result, mPostJson, clazz, listener)) {
                            return;
                        }

                        // postAtFrontOfQueue runs the callback ahead of other pending main-thread
                        // messages. result may be null when parsing failed or data was empty.
                        mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    }
                }

                @Override
                public void onError(int statusCode, final int errorCode, final String errorMsg) {
                    if (isNeedStop(clazz)) {
                        LogUtils.e(TAG, "==postRequest onErrorResponse need stop==>" + errorMsg);
                        return;
                    }
                    LogUtils.e(TAG, "==postRequest onErrorResponse==>" + errorMsg);

                    if (listener != null && mHmcpHandler != null) {
                        // JSON and timeout errors always go straight to the listener, even for
                        // retryable classes. Other errors on retryable classes enter
                        // retryPostRequest, whose first attempt uses mSaasAuthUrl because the
                        // count is still 0.
                        if (errorCode == HttpVolleyImpl.ERROR_JSON_CODE || errorCode == HttpVolleyImpl.ERROR_TIMEOUT_CODE) {
                            mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(errorCode, errorMsg);
                                }
                            });
                        } else if (isNeedRetry(clazz)) {
                            LogUtils.e(TAG, "==postRequest onErrorResponse retryPostRequest==>");
                            retryPostRequest(mPostJson, clazz, listener);
                        } else {
                            mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(errorCode, errorMsg);
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            CountlyUtil.recordErrorEvent("VolleyManager::postRequest::" + json + "; error = " + Log.getStackTraceString(e));
            if (listener != null) {
                // Delivered directly on the calling thread, not through mHmcpHandler.
                listener.onError(HttpVolleyImpl.ERROR_JSON_CODE, "Json format error");
            }
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("VolleyManager::postRequest::" + json + "; Exception error = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Scans the global RetryErrorcodeConfig list and stops at the first rule where the body is a
     * PostJson with the same actionId, the result errorCode string matches and currentRetryTimes
     * is below retryMaxTimes. The counter lives on the shared config bean, so it adds up across
     * all requests with that action and is never reset here. Example: retryMaxTimes 2 and
     * retryDelayTime 3 give at most two re-sends, each 3 seconds after a matching response.
     */
    private boolean retryByErrorCode(String requestTag, BaseResult result, Serializable postJson, Class clazz, OnVolleyListener listener) {
        if (result != null && RetryErrorcodeConfig.requestRetryConfigList != null && RetryErrorcodeConfig.requestRetryConfigList.size() > 0) {
            for (RetryErrorcodeConfig.RetryErrorcodeBean retryConfigBean : RetryErrorcodeConfig.requestRetryConfigList) {
                if (postJson instanceof PostJson
                        && retryConfigBean.actionId == ((PostJson) postJson).action.actionId
                        && TextUtils.equals(result.errorCode, retryConfigBean.errorCode)
                        && retryConfigBean.currentRetryTimes < retryConfigBean.retryMaxTimes) {
                    TimerTask retryTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The count goes up only when the task fires. Two matches before then
                            // both see the old count and both schedule a retry.
                            retryConfigBean.currentRetryTimes++;
                            LogUtils.i(TAG, retryConfigBean.actionId + "接口第" + retryConfigBean.currentRetryTimes + "次重试");
                            // injectParams changes and returns the same PostJson object. The
                            // re-send goes back through the 4-argument postRequest, so it keeps
                            // the same tag and discard policy and can match again.
                            PostJson newPostJson = injectParams((PostJson) postJson);
                            postRequest(requestTag, newPostJson, clazz, listener);
                        }
                    };
                    // Each retry gets its own Timer thread; postRequest then runs on that thread,
                    // not the main thread.
                    Timer timer = new Timer();
                    // retryDelayTime is in seconds; it is converted to milliseconds for schedule.
                    timer.schedule(retryTask, retryConfigBean.retryDelayTime * 1000);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 串行双地址策略
     *
     * @param mPostJson
     * @param clazz
     * @param listener
     */
    private void retryPostRequest(Serializable mPostJson, final Class clazz, final OnVolleyListener listener) {
        // Same guards as postRequest, but failures here are only logged and the listener is not
        // told.
        if (mPostJson == null || clazz == null || TextUtils.isEmpty(mSaasAuthUrl) || isNeedStop(clazz)) {
            LogUtils.e(TAG, "retryPostRequest error");
            return;
        }

        if (mSaasAuthReconnectUrlList == null || mSaasAuthReconnectUrlList.size() == 0) {
            LogUtils.e(TAG, "retryPostRequest error");
            return;
        }

        // This cast sits outside the try, so the body must be a PostJson or a ClassCastException
        // reaches the caller.
        PostJson postJson = injectParams((PostJson) mPostJson);
        String json = JSONObject.toJSONString(postJson);
        LogUtils.i(TAG, "==retryPostRequest== json==> " + json);
        try {
            // The failure count is keyed by the request body object; 0 means no failure has been
            // recorded yet.
            Integer curErrorRetryCount = 0;
            if (mRetryRequestMap != null && mRetryRequestMap.containsKey(mPostJson)) {
                curErrorRetryCount = mRetryRequestMap.get(mPostJson);
            }

            int maxErrorRetryCount;
            // The retry plan is a comma-separated list of delays in seconds, and its length is the
            // number of retries per address. When both configs are empty, 10 is used and
            // errorRetryPlan keeps whatever value an earlier call left, which may be null.
            if (!TextUtils.isEmpty(Constants.CUSTOM_ERROR_RETRY_CONFIG)) {
                errorRetryPlan = Constants.CUSTOM_ERROR_RETRY_CONFIG.split(",");
                maxErrorRetryCount = errorRetryPlan.length;
            } else if (!TextUtils.isEmpty(Constants.RETRY_CONFIG)) {
                errorRetryPlan = Constants.RETRY_CONFIG.split(",");
                maxErrorRetryCount = errorRetryPlan.length;
            } else {
                maxErrorRetryCount = 10;
            }

            String url = mSaasAuthUrl;
            //每用完一轮重试次数后切换到下一个地址
            if (curErrorRetryCount > 0) {
                // Integer division already floors. Example: a plan "1,2,4" gives a max of 3, so
                // counts 1 to 3 use index 0 and counts 4 to 6 use index 1. An index past the list
                // end leaves url as mSaasAuthUrl.
                int index = (int) Math.floor((curErrorRetryCount - 1) / maxErrorRetryCount);
                if (index < mSaasAuthReconnectUrlList.size()) {
                    url = mSaasAuthReconnectUrlList.get(index);
                }
            }
            LogUtils.i(TAG, "==retryPostRequest==saas url ===>" + url);
            CountlyUtil.recordEvent("12124", "retryPostRequest url:" + url);
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            HmRetryPolicy retryPolicy = isNeedRetry(clazz)
                    ? new HmRetryPolicy(Constants.CUSTOM_RETRY_CONFIG, true)
                    : new HmRetryPolicy(Constants.RETRY_CONFIG, false);
            // Unlike postRequest, no request tag or request policy is attached, so these retries
            // are not subject to discarding.
            IHttp.RequestWrapper wrapper = new IHttp.RequestWrapper.Builder<>()
                    .url(url)
                    .params(jsonObject)
                    .retryPolicy(retryPolicy)
                    .build();
            mHttpImpl.post(wrapper, new IHttp.OnResponseListener<org.json.JSONObject>() {
                @Override
                public void onSuccess(org.json.JSONObject jsonObject) {
                    if (isNeedStop(clazz)) {
                        return;
                    }

                    // The count is read before it is removed, so the result can report how many
                    // failed attempts came before this success.
                    Integer curErrorRetryCount = 0;
                    if (mRetryRequestMap != null && mRetryRequestMap.containsKey(mPostJson)) {
                        curErrorRetryCount = mRetryRequestMap.get(mPostJson);
                    }
                    // Removing the entry means a later failure of the same body starts a fresh
                    // budget on mSaasAuthUrl.
                    removeCashRetryCount(clazz, mPostJson);

                    if (listener != null && mHmcpHandler != null) {
                        final BaseResult result = parseResponse(jsonObject, clazz);
                        if (result != null) {
                            result.retryRequestCount = curErrorRetryCount;
                        }
                        mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    }
                }

                @Override
                public void onError(int statusCode, final int errorCode, final String errorMsg) {
                    if (isNeedStop(clazz)) {
                        return;
                    }
                    LogUtils.e(TAG, "onErrorResponse==>" + errorMsg);

                    if (listener != null && mHmcpHandler != null) {
                        if (isNeedRetry(clazz)) {
                            if (mRetryRequestMap == null) {
                                mRetryRequestMap = new HashMap<>();
                            }

                            // The stored value equals the number of failures so far: 1 on the
                            // first, then incremented on each later one.
                            Integer curErrorRetryCount = 1;
                            if (mRetryRequestMap.containsKey(mPostJson)) {
                                curErrorRetryCount = mRetryRequestMap.get(mPostJson);
                                curErrorRetryCount++;
                                mRetryRequestMap.put(mPostJson, curErrorRetryCount);
                            } else {
                                mRetryRequestMap.put(mPostJson, 1);
                            }
                            // The total budget is plan length times address count. Example: 3
                            // delays and 2 addresses schedule retries after failures 1 to 6; the
                            // 7th failure clears the count and reports the error.
                            if (curErrorRetryCount <= maxErrorRetryCount * mSaasAuthReconnectUrlList.size()) {
                                Integer finalCurErrorRetryCount = curErrorRetryCount;
                                TimerTask retryTask = new TimerTask() {
                    @Override
                    public void run() {
                                        LogUtils.i(TAG, "请求失败重试：postJson:" + mPostJson + "," + "第" + finalCurErrorRetryCount + "次重试");
                                        retryPostRequest(mPostJson, clazz, listener);
                                    }
                                };

                                Timer timer = new Timer();
                                // Falls back to a 1-second delay when no plan was parsed.
                                int delayTime = 1;
                                if (errorRetryPlan != null) {
                                    try {
                                        // 按重试计划取本次间隔秒数
                                        delayTime = Integer.parseInt(
                                                errorRetryPlan[(curErrorRetryCount - 1) % errorRetryPlan.length]);
                                    } catch (Exception e) {
                                        // A plan entry that is not a number ends retrying: the
                                        // count is cleared, the current error is reported and the
                                        // unused timer is cancelled. Because the index uses
                                        // modulo, each address round reuses the plan from its
                                        // first entry.
                                        e.printStackTrace();
                                        removeCashRetryCount(clazz, mPostJson);
                                        mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onError(errorCode, errorMsg);
                                            }
                                        });
                                        timer.cancel();
                                        return;
                                    }
                                }
                                // The timer thread calls retryPostRequest, which reads and
                                // advances the same map entry.
                                timer.schedule(retryTask, delayTime * 1000);
                            } else {
                                removeCashRetryCount(clazz, mPostJson);
                                mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError(errorCode, errorMsg);
                                    }
                                });
                            }
                        } else {
                            // Classes not accepted by isNeedRetry report the error at once.
                            mHmcpHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(errorCode, errorMsg);
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            CountlyUtil.recordErrorEvent("VolleyManager::postRequest::" + json + "; error = " + e.toString());
            if (listener != null) {
                // Called directly on the current thread, which during retries is a Timer thread.
                listener.onError(HttpVolleyImpl.ERROR_JSON_CODE, "Json format error");
            }
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("VolleyManager::postRequest::" + json + "; Exception error = "
                    + Log.getStackTraceString(e));
            // Other exceptions are rethrown after recording, unlike postRequest, which only
            // records them.
            throw e;
        }
    }

    /**
     * 请求参数处理，actionId为211的请求在数据包中加入重新申请标识
     *
     * @param postJson 请求参数bean
     */
    private PostJson injectParams(PostJson postJson) {
        // Only action 211 with a non-empty passwordKey is changed. Its Base64 data is decrypted
        // with the key bytes, isReapply is set to true and the body is re-encrypted with the same
        // key. The passed bean is changed in place and returned, and a null bean or null action
        // returns unchanged.
        if (postJson == null) {
            return postJson;
        }

        if (postJson.action == null) {
            return postJson;
        }

        // 解密数据包，加入isReapply标识后重新加密
        if ((!TextUtils.isEmpty(postJson.passwordKey)) && (postJson.action.actionId == 211)) {
            String params = CryptoUtils.aesDecrypt(android.util.Base64.decode(postJson.data, android.util.Base64.NO_WRAP), postJson.passwordKey.getBytes());
            LogUtils.i(TAG, "injectParams: decrypt postjson==" + params);
            JSONObject jsonObject = JSONObject.parseObject(params);
            // When the decrypted text does not parse as a JSON object, the body is left as it was.
            if (jsonObject == null) {
                LogUtils.i(TAG, "injectParams：inject failure, use default postjson==" + params);
                return postJson;
            }
            jsonObject.put(IS_REAPPLY, true);
            postJson.data = CryptoUtils.aesEncrypt(jsonObject.toString(), postJson.passwordKey);
        }
        return postJson;
    }

    /**
     * 除去一条Request的重试计数
     *
     * @param clazz       请求返回bean类型
     * @param mPostJson   请求参数bean
     */
    private void removeCashRetryCount(Class clazz, Serializable mPostJson) {
        // Only retryable classes ever get map entries, so other classes are skipped.
        if (isNeedRetry(clazz)) {
            if (mRetryRequestMap != null && mRetryRequestMap.containsKey(mPostJson)) {
                mRetryRequestMap.remove(mPostJson);
            }
        }
    }

    /**
     * 除预先设置的请求外，是否需要停止工作
     *
     * @param clazz 请求返回bean
     * @return 是否需要停止服务
     */
    private boolean isNeedStop(Class clazz) {
        // StopServiceResult always passes, so a stop request can still be sent and answered after
        // setIsStop(true).
        boolean result = isStopPlay;
        try {
             if (StopServiceResult.class.equals(clazz)) {
                result = false;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Exactly eight result classes, matched by exact class equality, so subclasses do not match.
     * They get the custom retry policy and serial address retries on error.
     */
    protected boolean isNeedRetry(Class c) {
        boolean result = false;
        try {
            if (GetCloudServiceResult2.class.equals(c)
                    || GetCloudServiceResult.class.equals(c)
                    || ConfigureResult.class.equals(c)
                    || StopServiceResult.class.equals(c)
                    || DeviceIdResult.class.equals(c)
                    || GetCloudServiceResult3.class.equals(c)
                    || GetStartStreamingResult.class.equals(c)
                    || ExtraConfigureResult.class.equals(c)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only for the two GetCloudServiceResult and GetCloudServiceResult2 classes.
     */
    private boolean isNeedIpCache(Class c) {
        boolean result = false;
        try {
            if (GetCloudServiceResult2.class.equals(c)
                    || GetCloudServiceResult.class.equals(c)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The envelope is parsed first. Error codes outside the four listed are returned undecrypted.
     * Otherwise data is decrypted with a key chosen by action id and parsed again into c, some
     * secret keys are stored, and the DNS IP type is forwarded. Any exception, including a cast
     * that does not fit the action, returns null, and callers pass that null to onSuccess.
     */
    private BaseResult parseResponse(org.json.JSONObject jsonObject, Class c) {
        if (jsonObject == null || c == null) {
            return null;
        }

        try {
            //解析json
            BaseResult baseResult = (BaseResult) JSON.parseObject(jsonObject.toString(), c);

            //直接返回模式下不做解密处理
            if (mResponseDirect) {
                return baseResult;
            }

            // 如果code不是0、20126、21108、21106，直接返回对象
            if (baseResult.code != 0 && baseResult.code != 20126 && baseResult.code != 21108
                    && baseResult.code != 21106) {
                LogUtils.e(TAG, "parseResponse==> " + jsonObject);
                return baseResult;
            }

            //取出data字段
            String dataStr = jsonObject.getString("data");
            // An empty data field gives null even for a success code.
            if (TextUtils.isEmpty(dataStr)) {
                LogUtils.i(TAG, "parseResponse==>null");
                return null;
            }

            if (!Constants.USE_AES_ENCRYPT) {
                // The plaintext path skips key learning and the DNS update.
                return (BaseResult) JSON.parseObject(dataStr, c);
            }

            int actionId;
            // org.json getString throws when the field is missing; that exception is caught below
            // and returns null, so this check only covers an empty value.
            String action = jsonObject.getString("action");
            if (TextUtils.isEmpty(action)) {
                return null;
            }

            org.json.JSONObject actionJsonObject = new org.json.JSONObject(action);
            actionId = actionJsonObject.getInt("actId");
            LogUtils.d(TAG, "parseResponse==> actionId + " + actionId);

            // Reset for each response so a key from an earlier response is never reused here.
            mPasswdKey = "";
            // Server-key actions need mServerKey stored earlier by a successful 221, 102, 211, 311
            // or 222 response. Random-key actions build the key from the fixed prefix plus the
            // action's random field. Any other action id leaves the key empty.
            switch (actionId) {
                // 使用服务端下发的密钥
                case 201:
                case 202:
                case 214:
                case 236:
                case 237:
                case 312:
                case 320:
                case 321:
                    if (!TextUtils.isEmpty(mServerKey)) {
                        mPasswdKey = mServerKey;
                    } else {
                        String errorMessage = "actionId:" + actionId + ",mServerKey is empty";
                        CountlyUtil.recordErrorEvent(errorMessage);
                        return null;
                    }
                    break;
                // 使用action中的random拼接密钥
                case 102:
                case 104:
                case 108:
                case 109:
                case 110:
                case 112:
                case 113:
                case 115:
                case 211:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 226:
                case 228:
                case 235:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 311:
                    // Parses the same action string again; it holds the same fields as
                    // actionJsonObject.
                    org.json.JSONObject obj = new org.json.JSONObject(action);
                    String random = obj.getString("random");
                    LogUtils.d(TAG, "parseResponse random==>" + random);
                    if (TextUtils.isEmpty(random)) {
                        String errorMsg = "actionId:" + actionId + ",randomKey is empty";
                        CountlyUtil.recordErrorEvent(errorMsg);
                        return null;
                    }

                    // The key is the prefix constant followed by the random value from this
                    // response.
                    mPasswdKey = "<AES_KEY_PREFIX>" + random;
                    break;
                default:
                    break;
            }
            LogUtils.d(TAG, "parseResponse passwdKey==>" + mPasswdKey);

            // Uses fastjson's Base64 decoder, while injectParams uses the Android one.
            byte[] data = Base64.decodeFast(dataStr);
            String dataJson = CryptoUtils.aesDecrypt(data, mPasswdKey.getBytes());
            //返回解析对象
            baseResult = (BaseResult) JSON.parseObject(dataJson, c);

            String behaviorKey = null;
            // Only these five actions provide a new key, and only when their code is 0. Each cast
            // assumes the caller passed the matching result class.
            switch (actionId) {
                case 221:
                    ContronResult controlResult = (ContronResult) baseResult;
                    if (controlResult.code == 0) {
                        behaviorKey = String.valueOf(controlResult.secretKey);
                    }
                    break;
                case 102:
                    CloudIdResult cloudIdResult = (CloudIdResult) baseResult;
                    if (cloudIdResult.code == 0) {
                        behaviorKey = String.valueOf(cloudIdResult.secretKey);
                    }
                    break;
                case 211:
                    GetCloudServiceResult2 getCloudServerResult2 = (GetCloudServiceResult2) baseResult;
                    if (getCloudServerResult2.code == 0) {
                        behaviorKey = String.valueOf(getCloudServerResult2.secretKey);
                    }
                    break;
                case 311:
                    JoinBattleResult joinBattleResult = (JoinBattleResult) baseResult;
                    if (joinBattleResult.code == 0) {
                        behaviorKey = String.valueOf(joinBattleResult.secretKey);
                    }
                    break;
                case 222:
                    GetCloudServiceResult3 getCloudServerResult3 = (GetCloudServiceResult3) baseResult;
                    // For 222 the key sits in the nested V2 response, which must be non-null.
                    if ((getCloudServerResult3.code == 0) && (getCloudServerResult3.getCloudServiceResponseV2 != null)) {
                        behaviorKey = String.valueOf(getCloudServerResult3.getCloudServiceResponseV2.secretKey);
                    }
                    break;
            }

            // Stored in lower case and kept until the next key arrives; it then decrypts later
            // server-key actions.
            if (!TextUtils.isEmpty(behaviorKey)) {
                mServerKey = behaviorKey.toLowerCase();
            }

            // Runs only on the decrypted path, passing the result's clientIPType to DnsManager
            // unchanged.
            dealDnsIPTypeConfig(baseResult);
            return baseResult;
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("VolleyManager::parseResponse::" + Log.getStackTraceString(e));
        }
        return null;
    }

    private void dealDnsIPTypeConfig(BaseResult result) {
        if (result == null) {
            return;
        }

        Integer dnsIpType = result.clientIPType;
        DnsManager.getInstance().setClintIPType(dnsIpType);
    }

    @Override
    public void setIsStop(boolean stop) {
        // Takes effect on the next isNeedStop check, including for requests already in flight.
        isStopPlay = stop;
    }

    /**
     * The trusted CA comes from HmcpManager if it has one, otherwise from the asset
     * https_certificate.pem. The store holds that single CA under the alias "ca", and a TLS
     * context is built from it. Any of the caught exceptions makes the method return null.
     */
    private SSLSocketFactory initSSLSocketFactory(Context context) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            // Create a KeyStore containing our trusted CAs
            Certificate certificate = null;
            InputStream caInput = null;
            if (HmcpManager.getInstance().getCertificate() != null) {
                LogUtils.d(TAG, "initSSLSocketFactory HmcpManager Certificate:");
                certificate = HmcpManager.getInstance().getCertificate();
            } else {
                LogUtils.d(TAG, "initSSLSocketFactory asstes certificate");
                // Load CAs from an InputStream
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                caInput = context.getApplicationContext().getAssets().open("https_certificate.pem");
                try {
                    certificate = certificateFactory.generateCertificate(caInput);
                } finally {
                    try {
                        caInput.close();
                    } catch (IOException e) {
                    }
                }
            }


            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustKeyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null stream and password creates an empty in-memory key store.
            trustKeyStore.load(null, null);
            trustKeyStore.setCertificateEntry("ca", certificate);

            //初始化TrustManagerFactory,这个类主要的功能是为了创建一个TrustManager
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(trustKeyStore);

            char[] keyPasswd = CLIENT_KEY_PASSWORD.toCharArray();
            //客户端KeyStore复用信任KeyStore
            KeyStore clientKeyStore = trustKeyStore;
            //初始化KeyManagerFactory
            String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
            try {
                // The client key store is the trust store itself, which holds only the CA
                // certificate entry.
                kmf.init(clientKeyStore, keyPasswd);
            } catch (UnrecoverableKeyException e) {
            }

            //创建SSLContext
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the SSLContext use its default source.
            sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e1) {
        }

        return sslSocketFactory;
    }
}
