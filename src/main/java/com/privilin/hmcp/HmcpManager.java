package com.privilin.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.GameArchitectureType;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.HmcpHttpManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry point of the SDK: init against the SaaS (action 108 gives the configuration and the
 * resolution list), and the settings the sessions read. The SaaS address is a setting
 * ({@link #setHmcpSaasAuthUrl}); when empty the built-in address is used.
 */
public class HmcpManager {
    /**
     * HmcpManager is a process-wide singleton holding the SDK identity, the settings, and the
     * configure answer. Sessions read this state after init.
     */
    private static final String TAG = HmcpManager.class.getSimpleName();
    public static final String ACCESS_KEY_ID = "accessKeyID";
    public static final String CHANNEL_ID = "channelId";
    public static final String SDK_VERSION = "7.28.0";
    public static final int ACTION_CONFIGURE = 108;

    /**
     * INIT_SUCCESS is static and not volatile. It is written from the request callbacks and read
     * by other code.
     */
    public static boolean INIT_SUCCESS = false;

    /**
     * The field is volatile so the double-checked lock in getInstance never hands out a partly
     * built instance.
     */
    private static volatile HmcpManager sInstance;

    private Context mContext;
    private String mAccessKeyId;
    private String mChannelId;
    // the JVM property lets a run point the SaaS address at a local stand-in before init
    private String mHmcpSaasAuthUrl = System.getProperty("hmcp.saas.url");
    private Certificate mCertificate;
    private String mCloudId;
    private int mVideoViewType;
    private boolean isRtcStream = true;
    private boolean isTV;
    private GameArchitectureType mGameArchitectureType = GameArchitectureType.ARM;
    private List<ResolutionInfo> mResolutionDatas = new ArrayList<>();
    private HashMap<String, String> mMetaInfos = new HashMap<>();

    private HmcpManager() {
    }

    public static HmcpManager getInstance() {
        if (sInstance == null) {
            synchronized (HmcpManager.class) {
                if (sInstance == null) {
                    sInstance = new HmcpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param bundle ACCESS_KEY_ID and CHANNEL_ID
     */
    public void init(Bundle bundle, Context context, final OnInitCallBackListener listener, boolean isTV, boolean isNeedDeviceId) {
        // Only the application context is kept, because this singleton outlives any Activity
        // passed in.
        mContext = context.getApplicationContext();
        this.isTV = isTV;
        // ResourceManager must be initialized before the failure path below looks up its message
        // string.
        ResourceManager.getInstance().init(mContext, null);
        // A null bundle leaves the key and channel from an earlier init in place, so those old
        // values are reused.
        if (bundle != null) {
            mAccessKeyId = bundle.getString(ACCESS_KEY_ID);
            mChannelId = bundle.getString(CHANNEL_ID);
        }
        // Missing parameters fail at once, without any request, and reset INIT_SUCCESS.
        if (TextUtils.isEmpty(mAccessKeyId) || TextUtils.isEmpty(mChannelId)) {
            INIT_SUCCESS = false;
            if (listener != null) {
                listener.fail(ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
            }
            return;
        }
        // The analytics key is set only after the parameters have been checked.
        CountlyUtil.mAccessKey = mAccessKeyId;

        JSONObject data = new JSONObject();
        data.put("accessKeyId", mAccessKeyId);
        data.put("channelId", mChannelId);
        data.put("sdkVersion", SDK_VERSION);
        data.put("isTV", isTV);
        PostJson postJson = new PostJson();
        postJson.action = new PostJson.Action();
        postJson.action.actionId = ACTION_CONFIGURE;
        postJson.data = data.toJSONString();
        // The response is parsed as ConfigureResult, which is what makes the cast in onSuccess
        // hold.
        new HmcpHttpManager(mContext).postRequest("", postJson, ConfigureResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                // Any nonzero code is a failure. The message is the errorCode field, which may be
                // null.
                if (result == null || result.code != 0) {
                    INIT_SUCCESS = false;
                    if (listener != null) {
                        listener.fail(result == null ? "configure is empty" : result.errorCode);
                    }
                    return;
                }
                ConfigureResult configureResult = (ConfigureResult) result;
                // A null list or map in the answer keeps the previous value, so the getters never
                // return null.
                if (configureResult.resolutionInfos != null) {
                    mResolutionDatas = configureResult.resolutionInfos;
                }
                if (configureResult.metaInfos != null) {
                    mMetaInfos = configureResult.metaInfos;
                }
                // INIT_SUCCESS is set before success() runs, so the listener already sees it as
                // true.
                INIT_SUCCESS = true;
                LogUtils.i(TAG, "init success");
                if (listener != null) {
                    listener.success();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                INIT_SUCCESS = false;
                LogUtils.e(TAG, "init fail " + errorCode + " " + errorMsg);
                if (listener != null) {
                    listener.fail(errorCode + ":" + errorMsg);
                }
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public boolean isTV() {
        return isTV;
    }

    public String getHmcpSaasAuthUrl() {
        return mHmcpSaasAuthUrl;
    }

    public void setHmcpSaasAuthUrl(String url) {
        mHmcpSaasAuthUrl = url;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    public void setCertificate(Certificate certificate) {
        mCertificate = certificate;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getCloudId() {
        return mCloudId;
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId;
    }

    /**
     * @param type 0 TextureView, 1 SurfaceView
     */
    public void setVideoViewType(int type) {
        // The value is stored without a range check; only 0 and 1 are documented.
        mVideoViewType = type;
    }

    public int getVideoViewType() {
        return mVideoViewType;
    }

    public boolean isRtcStream() {
        return isRtcStream;
    }

    public void setRtcStream(boolean rtcStream) {
        isRtcStream = rtcStream;
    }

    public GameArchitectureType getGameArchitectureType() {
        return mGameArchitectureType;
    }

    public void setGameArchitectureType(GameArchitectureType type) {
        mGameArchitectureType = type;
    }

    /**
     * This returns the held list itself, not a copy. Changing it changes what every session reads.
     */
    public List<ResolutionInfo> getResolutionDatas() {
        return mResolutionDatas;
    }

    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    /**
     * Null becomes an empty list, which keeps getResolutionDatas non-null.
     */
    public void setResolutionDatas(List<ResolutionInfo> resolutionDatas) {
        mResolutionDatas = resolutionDatas == null ? new ArrayList<ResolutionInfo>() : resolutionDatas;
    }

    /**
     * Ping and trace route share the PingManager singleton, so the stop calls below affect every
     * caller.
     */
    public void doNetPing(String host, int count, int size, PingManager.PingListener listener) {
        PingManager.getInstance().ping(host, count, size, listener);
    }

    public void doTraceRoute(Context context, String url, int count, PingManager.PingListener listener) {
        PingManager.getInstance().traceRoute(context, url, count, listener);
    }

    public void stopNetPing() {
        PingManager.getInstance().stop();
    }

    public void stopTraceRoute() {
        PingManager.getInstance().stopTraceRoute();
    }
}
