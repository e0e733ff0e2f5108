/*
 * Keeps the process-wide cloud configuration and the resolved address record (keys, app and biz
 * ids, log, water and union URLs) that other components read through getAddressBean. init creates
 * the config manager and loads the built-in config. loadFromCache resolves an address on a disk
 * thread from cached server info, or from defaults. fetchConfigWithTimeout arms a one-shot timeout
 * and a periodic request timer that calls fetchConfig until a request succeeds. The caller's
 * pending callback is shared state under the class lock, and whichever outcome reaches it first
 * (timeout or request result) consumes it.
 */
package com.draletro.core.cloudconfigcenter;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.cloudconfigcenter.entity.ServerConfigInfo;
import com.draletro.core.common.CommonConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.dns.CommonDns;
import com.draletro.play.api.LPEnv;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;

public class CloudConfigCenter {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile CloudConfigCenter instance;

    /**
     * Starts as the built-in config, then is replaced by the parsed server response or the
     * manager's stored config in fetchConfig; its address list is emptied after each resolution.
     */
    private CloudJsonEntity cloudConfig;
    /**
     * Pending caller callback; it is read and nulled under the class lock so it fires at most once
     * per fetchConfigWithTimeout round.
     */
    private ResultCallback callback;
    private CloudConfigManager configManager;
    /**
     * Once non-null, getAddressBean returns this directly and skips every other lookup.
     */
    private CloudJsonEntity.BodyBean.AddressBean addressBean;
    /**
     * Only changes the log text in getAddressBean; it is set after a server response is parsed and
     * cleared by reset.
     */
    private boolean fromServer = false;


    /**
     * Also writes appId and bizId back into the shared settings, which later steers the endpoint
     * choice in fetchConfig. A null body throws NullPointerException, which loadFromCache catches.
     * The secret comes from settings, not from the server info.
     */
    private CloudJsonEntity.BodyBean.AddressBean buildAddressBean(ServerConfigInfo serverConfigInfo) {
        if (serverConfigInfo == null) return null;
        CloudJsonEntity.BodyBean.AddressBean addressBean = new CloudJsonEntity.BodyBean.AddressBean();
        addressBean.setAccessKey(serverConfigInfo.getBody().getAccessKey());
        addressBean.setAppId(serverConfigInfo.getBody().getAppID());
        addressBean.setBizId(serverConfigInfo.getBody().getBizID());
        // The fixed name query is appended here, so a cached log URL that already has a query ends
        // up with two.
        addressBean.setLog_url(serverConfigInfo.getBody().getLogReportURL()+"?name=android");
        addressBean.setWater_url(serverConfigInfo.getBody().getWaterURL());
        addressBean.setUnion_url(serverConfigInfo.getBody().getUnionURL());
        addressBean.setIsUnion(true);
        addressBean.setAccessSecret(DataCenter.getInstance().getSettings().accessKeySecret);

        DataCenter.getInstance().getSettings().appId = serverConfigInfo.getBody().getAppID();
        DataCenter.getInstance().getSettings().bizId = serverConfigInfo.getBody().getBizID();
        return addressBean;
    }

    private void fetchConfig(final ResultCallback resultCallback) {
        String cloudApi;
        // The endpoint depends on the appId just stored: an appId containing this marker uses the
        // partner host, with testEnv 1 picking the test path; any other appId uses the default
        // host.
        if(DataCenter.getInstance().getSettings().appId.contains("migu")){
            if(DataCenter.getInstance().getDebugSettings().testEnv == 1 ){
                cloudApi = "https://partner-config.example:18147/v1/config/groove/27/android-v2-test";
            }else{
                cloudApi = "https://partner-config.example:18147/v1/config/groove/26/android-v2";
            }
        }else{
            cloudApi = "https://api-cfg.example:18147/v1/config/groove/20/android-v2";
        }
        // At most one retry and a connect timeout of 3, resolved through CommonDns.
        HttpClient httpClient = new HttpClient.HttpRequestBuilder().setMaxRetries(1).setConnectTimeout(3).setDns(new CommonDns()).build();
        VIULogger.water(VIULogger.WATER, "CloudCenter",String.format("request cloudCenter,url:%s",cloudApi));
        httpClient.getAsync(NetApiConfig.fixedHost(cloudApi), null, new HttpCallback() {

            @Override
            public HttpEventListener getEventListener() {
                return null;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                VIULogger.water(VIULogger.ERROR, "CloudCenter", "config error:" + errorMsg);
                // Without a manager (before init or after reset) nothing is updated, and only the
                // callback and report run.
                if (configManager != null) {
                    cloudConfig = configManager.loadConfig();
                    addressBean = findAddressBean();
                    // The address list is emptied only after findAddressBean has read it, so the
                    // resolved bean survives in the field alone; swapping these two calls would
                    // lose the server address.
                    clearCachedAddress();
                }
                // Same lock that reset and the timeout path use when touching callbacks.
                synchronized (CloudConfigCenter.class) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false, errorMsg);
                    }
                }
                AppReportDispatcher.getInstance().postReport(ReportCode.CODE_CONFIG_HTTP_FILE_FAILED,"error msg: "+errorMsg);
            }

            @Override
            public void onSuccess(String response, long duration) {
                VIULogger.water(VIULogger.DEBUG, "CloudCenter", "loadConfigData onSuccess");
                if (configManager != null) {
                    // The response is parsed and persisted by the manager; fromServer only affects
                    // logging.
                    cloudConfig = configManager.parseAndSaveConfig(response);
                    fromServer = true;
                    addressBean = findAddressBean();
                    clearCachedAddress();
                }
                synchronized (CloudConfigCenter.class) {
                    if (resultCallback != null) {
                        resultCallback.onResult(true, "successed");
                    }
                }
            }
        });
    }

    /**
     * Walks the config null-safely and empties only the address list; the rest of the body, such
     * as showLogcatUuids, stays readable.
     */
    private void clearCachedAddress() {
        if(cloudConfig != null){
            if(cloudConfig.getBody() !=null){
                if(cloudConfig.getBody().getAddress() != null) {
                    cloudConfig.getBody().getAddress().clear();
                }
            }
        }
        System.gc();
    }

    private CloudConfigCenter() {
    }

    /**
     * Returns null when isMigu is set or no accessKey is configured. Otherwise appId falls back to
     * mvp_default, with authVer 3 and a fixed bizId. Each URL is picked by env: for example, any
     * env other than RELEASE gets the beta hosts.
     */
    private CloudJsonEntity.BodyBean.AddressBean createDefaultAddress() {
        AppData appData = DataCenter.getInstance().getSettings();
        if (NetApiConfig.getInstance().isMigu()) return null;
        if (appData == null || TextUtils.isEmpty(appData.accessKey)) return null;
        // The secret is masked in the log, while the access key is printed.
        VIULogger.water(VIULogger.WATER, "CloudCenter", "generate default config current env: " + DataCenter.getInstance().getSettings().env + ", ak: " + appData.accessKey + ", as: ***");
        CloudJsonEntity.BodyBean.AddressBean bean = new CloudJsonEntity.BodyBean.AddressBean();
        bean.setAccessKey(appData.accessKey);
        bean.setAccessSecret(appData.accessKeySecret);
        bean.setAppId(TextUtils.isEmpty(appData.appId) ? "mvp_default" : appData.appId);
        bean.setAuthVer(3);
        bean.setBizId("biz-basic");
        bean.setLog_url(NetApiConfig.fixedHost(DataCenter.getInstance().getSettings().env == LPEnv.RELEASE ? "https://report.example:38100/v1/logger?name=lpa-sdk-client" : "https://beta-06-report.example:38100/v1/logger?name=lpa-sdk-client"));
        bean.setWater_url(NetApiConfig.fixedHost(DataCenter.getInstance().getSettings().env == LPEnv.RELEASE ? "https://pl-report.example:18114/v1/client/report" : "https://beta-06-pl-report.example:18114/v1/client/report"));
        bean.setUnion_url(NetApiConfig.fixedHost(DataCenter.getInstance().getSettings().env == LPEnv.RELEASE ? "https://union-access.example:18112" : "https://beta-06-uacc.example:18112"));
        bean.setIsUnion(true);
        return bean;
    }

    public static CloudConfigCenter getInstance() {
        if (instance == null) {
            synchronized (CloudConfigCenter.class) {
                if (instance == null) {
                    instance = new CloudConfigCenter();
                }
            }
        }

        return instance;
    }

    /**
     * Can still return null when getAddressBean finds nothing and createDefaultAddress declines.
     */
    private CloudJsonEntity.BodyBean.AddressBean findAddressBean() {
        CloudJsonEntity.BodyBean.AddressBean address = getAddressBean();
        if (address == null) {
            VIULogger.water(VIULogger.DEBUG, "CloudCenter", "The accessKey was not found : " + DataCenter.getInstance().getSettings().accessKey);
            address = createDefaultAddress();
        }
        return address;
    }

    /**
     * reset
     */
    public void reset() {
        VIULogger.water(VIULogger.WATER, "CloudCenter", "clear");

        instance = null;
        configManager = null;
        addressBean = null;
        cloudConfig = null;
        fromServer = false;
        synchronized (CloudConfigCenter.class) {
            callback = null;
        }
    }

    /**
     * Must run before loadFromCache or any fetch, since every path that updates state checks
     * configManager first. It also discards any server config by reloading the built-in one.
     */
    public void init(Context context) {
        configManager = new CloudConfigManager(context);
        callback = null;
        loadCloudConfig();
    }

    /**
     * 请求配置，带超时回调
     *
     * @param callback 结果回调
     * @param timeout  超时时间
     */
    public void fetchConfigWithTimeout(final ResultCallback callback, long timeout) {
        // Replaces any pending callback; the earlier one is never called.
        setCallback(callback);
        //build the config.timer
        TimeoutManager.getInstance().register("timer_config_time", timeout, new TimeoutCallback() {

            @Override
            public void onTimeout(String timeoutKey, long interval) {
                VIULogger.water(VIULogger.WATER, "CloudCenter", "get cloud config time out");
                // On timeout, the address is resolved from whatever config is loaded at that
                // moment, falling back to defaults.
                addressBean = findAddressBean();

                synchronized (CloudConfigCenter.class) {
                    if (CloudConfigCenter.this.callback != null) {
                        CloudConfigCenter.this.callback.onResult(false, "get cloud config timeout");
                        CloudConfigCenter.this.callback = null;
                    }
                }
            }
        });
        //build the config request timer
        TimeoutManager.getInstance().register("timer_config_request_time", TimeoutKeys.configRequestDelay, TimeoutKeys.configRequestPeriod, new TimeoutCallback() {
            @Override
            public void onTimeout(String timeoutKey, long interval) {
                fetchConfig(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        VIULogger.water(VIULogger.WATER, "CloudCenter", String.format("get cloud config result:%b, msg:%s", success, msg));
                        // Any response, success or failure, cancels the overall timeout.
                        TimeoutManager.getInstance().unregister("timer_config_time");
                        synchronized (CloudConfigCenter.class) {
                            if (CloudConfigCenter.this.callback != null) {
                                CloudConfigCenter.this.callback.onResult(success, msg);
                            }
                            // Nulled even on failure, so later retries in the same round no longer
                            // reach the caller.
                            CloudConfigCenter.this.callback = null;
                        }
                        if (success) {
                            TimeoutManager.getInstance().unregister("timer_config_request_time");

                            // After a successful fetch, if this device's uuid is listed,
                            // showOnTerminate is turned on; nothing here ever turns it off.
                            if(CloudConfigCenter.getInstance().getCloudConfig() != null && CloudConfigCenter.getInstance().getCloudConfig().getBody() != null && CloudConfigCenter.getInstance().getCloudConfig().getBody().getShowLogcatUuids() != null){
                                final boolean configShowOnTerminate = CloudConfigCenter.getInstance().getCloudConfig().getBody().getShowLogcatUuids().contains(DataCenter.getInstance().getSettings().uuid);
                                VIULogger.water(VIULogger.WATER, "CloudCenter", "get cloud config, configShowOnTerminate = " + configShowOnTerminate);
                                if(configShowOnTerminate){
                                    CommonConfig.showOnTerminate = true;
                                }
                            }
                        }
                    }
                });
            }
        }, true);
    }


    /**
     * 先从缓存加载服务配置，没有则生成默认地址，随后更新服务配置
     */
    public void loadFromCache(final ResultCallback resultCallback) {
        // Works in the background and returns at once; the callback fires on the disk thread.
        setCallback(resultCallback);
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if(configManager != null) {
                    try {
                        ServerConfigInfo serverConfigInfo = configManager.loadCachedServerInfo();
                        String logMsg;
                        if (serverConfigInfo == null) {
                            // With no cache, the default address is used, and it may be null if
                            // createDefaultAddress declines.
                            addressBean = createDefaultAddress();
                            logMsg = "ServerConfigInfo cache null, generalDefAddressBean: " + addressBean;
                        } else {
                            addressBean = buildAddressBean(serverConfigInfo);
                            logMsg = "load cache success, " + serverConfigInfo.toString();
                        }
                        VIULogger.water(VIULogger.WATER, "CloudCenter", logMsg);
                        // Reports success even when addressBean ended up null, and does not clear
                        // the callback.
                        synchronized (CloudConfigCenter.class) {
                            if (CloudConfigCenter.this.callback != null) {
                                CloudConfigCenter.this.callback.onResult(true, "");
                            }
                        }

                        // The refreshed server info is only logged; addressBean is not rebuilt
                        // from it in this call.
                        ServerConfigInfo fetchServerConfigInfo = configManager.fetchServerInfo();
                        VIULogger.water(VIULogger.WATER, "CloudCenter", fetchServerConfigInfo != null ? "update serverInfo:" + fetchServerConfigInfo : "GetProject failed");
                    }catch (NullPointerException e){
                        e.printStackTrace();
                        VIULogger.water(VIULogger.WATER, "CloudCenter", "no need to load because cleared,"+e);
                    }
                }
            }
        });
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {
        void onResult(boolean success, String retMsg);
    }

    /**
     * Lookup order: the stored field, then the current config by access key, then the built-in
     * config. The later lookups use a local variable, so this method never stores its result;
     * findAddressBean's callers do.
     */
    public CloudJsonEntity.BodyBean.AddressBean getAddressBean() {
        if (addressBean != null) {
            VIULogger.water(VIULogger.DEBUG, "CloudCenter", "found addressBean");
            return addressBean;
        }

        CloudJsonEntity.BodyBean.AddressBean addressBean = CloudConfigManager.findAddressByAccessKey(cloudConfig);
        if (addressBean != null) {
            VIULogger.water(VIULogger.DEBUG, "CloudCenter", fromServer ? "Find addressBean from the server" : "Find addressBean from the local or cache");
            return addressBean;
        }
        //try loading built-in configuration
        CloudJsonEntity cloudJsonEntityBuiltIn = CloudConfigManager.loadBuiltInConfig();
        addressBean = CloudConfigManager.findAddressByAccessKey(cloudJsonEntityBuiltIn);
        if (addressBean != null) {
            VIULogger.water(VIULogger.DEBUG, "CloudCenter", "Find addressBean from the local");
            return addressBean;
        }
        VIULogger.water(VIULogger.DEBUG, "CloudCenter", "No available addressBean");
        return null;
    }

    public CloudJsonEntity getCloudConfig() {
        return cloudConfig;
    }

    /**
     * Returns null when either the config or its body is missing.
     */
    public CloudJsonEntity.BodyBean getBody() {
        if (cloudConfig != null) {
            CloudJsonEntity.BodyBean body = cloudConfig.getBody();
            if (body != null) {
                return body;
            }
        }
        return null;
    }

    public void loadCloudConfig() {
        // Replaces whatever config is loaded, including one fetched from the server, with the
        // built-in one.
        cloudConfig = CloudConfigManager.loadBuiltInConfig();;
    }

    /**
     * Updates config and address state with no callback and without touching either timer.
     */
    public void fetchConfigWithoutCallback(){
        fetchConfig(null);
    }
}
