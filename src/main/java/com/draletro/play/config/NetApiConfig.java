/*
 * Holds the process-wide network endpoints and request-signing parameters as a lazily built
 * singleton. Setters store the region, union address, debug override, port and spare addresses.
 * Getters build the apply, release, websocket, speed-dial, log and report URLs from those fields
 * together with the cloud config center's address bean and the DataCenter settings, chiefly the
 * sign type and app id. Once set, the debug union address wins over the normal one in every
 * union-based URL. Most built-in addresses pass through fixedHost so the draletro.host property
 * can redirect them, and reset drops the singleton so the next getInstance starts from empty
 * fields.
 */
package com.draletro.play.config;

import android.text.TextUtils;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.LPEnv;
import com.draletro.play.compatible.CompatibleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络接口地址及签名参数配置
 */
public class NetApiConfig {

    /**
     * volatile lets the double-checked getInstance publish a fully built object to other threads
     * without locking on every call.
     */
    private static volatile NetApiConfig instance;
    // 逻辑链接地址 可以为域名，可以为IP
    private String unionUrl;

    /**
     * Resolved once when the instance is built, so a draletro.host value set later only takes
     * effect after reset and a fresh getInstance.
     */
    public String authUrl = fixedHost("http://auth-api.provider.example/auth");
    //地区
    private String region;
    private String extraHost;

    //监控上报server地址
    private String logUrl;

    /**
     * When non-null this wins over unionUrl in getUnionAddress; setHost fills it from its ip
     * argument.
     */
    private String debugUnionUrl;

    private String hostKey;
    private List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spareAddresses;

    /**
     * Fallback websocket port for getWsEndpoint when the session reports none; it stays 0 until
     * setPort is called.
     */
    private int port;

    /**
     * A fixed address the SDK names, or, with -Ddraletro.host=host:port set, the same path on that
     * address over http (a bare "host:port" becomes the bare setting).
     */
    public static String fixedHost(String url) {
        String host = System.getProperty("draletro.host");
        // An unset or empty property, or a null url, returns the url untouched.
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        int end = scheme < 0 ? 0 : scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return (scheme < 0 ? "" : "http://") + host + url.substring(end);
    }

    public static NetApiConfig getInstance() {
        if (instance == null) {
            synchronized (NetApiConfig.class) {
                if (instance == null) {
                    instance = new NetApiConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the static reference. Callers already holding the old object keep using it, and
     * the next getInstance builds a new one with empty fields and fixed defaults resolved again.
     */
    public void reset() {
        synchronized (NetApiConfig.class) {
            instance = null;
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRegion(String region) {
        // Example: region "a" then "b" clears the session's BE host ip, while "a" then "a" keeps
        // it. A null or empty region skips the check but is still stored.
        if (!TextUtils.isEmpty(region)) {  // region 如果更新， 需要清除handup
            if (!region.equals(this.region)) {  // 如果相同就不清除
                if (DataCenter.getInstance().getLsSession() != null) {
                    DataCenter.getInstance().getLsSession().clearBeHostIp();
                }
            }
        }
        this.region = region;
    }

    public void setHost(String key, String ip) {
        VIULogger.water(VIULogger.WATER, "NetApi", "API-> setHost,key:"+key+",ip:"+ip);
        // The ip becomes debugUnionUrl, so from this call on it overrides any setUnionUrl value in
        // every union URL; the key is only stored.
        setDebugUnionUrl(ip);
        setHostKey(key);
    }
    public void setSpareAddresses(List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spareAddresses) {
        this.spareAddresses = spareAddresses;
    }

    public String getRegion() {
        return region;
    }

    public void setExtraHost(String extraHost) {
        this.extraHost = extraHost;
    }


    public String getApplyUrl() {
        AppData.SignType signType = DataCenter.getInstance().getSettings().signType;
        String url;
        if (signType == AppData.SignType.v31 || signType == AppData.SignType.v32) {
            if (getUnionAddress().startsWith("http")) {
                url = getUnionAddress() + getApplyPath();
            } else {
                url = "http://" + getUnionAddress() + getApplyPath();
            }
        } else {
            if (!getUnionAddress().startsWith("http")) {
                url = "http://" + getUnionAddress() + "/v1/union/apply";
            } else {
                url = getUnionAddress() + getApplyPath();
            }
        }
        return url;
    }

    public void setHostKey(String key){
        this.hostKey = key;
    }

    public String getApplyPath() {
        return "/v3/union/apply";
    }

    public void setDebugUnionUrl(String url) {
        VIULogger.water(VIULogger.WATER, "NetApi", "API-> setDebugUnionUrl" + url);
        this.debugUnionUrl = url;
    }
    public String getReleasePath() {
        return "/v3/union/release";
    }

    public String getUnionHost() {
        if (CompatibleConfig.getInstance().useCloudUnionUrl()) {
            CloudJsonEntity.BodyBean.AddressBean addressBean = CloudConfigCenter.getInstance().getAddressBean();
            String union_url = addressBean.getUnion_url();
            // Requires union_url to contain ':'; "host:9000" returns "host". A null address bean
            // or a colon-free union_url throws instead of falling back to region.
            return union_url.substring(0, union_url.indexOf(":"));
        }
        return region;
    }

    public int getPort() {
        return port;
    }

    public int getUnionPort() {
        try {
            String portStr = CloudConfigCenter.getInstance().getAddressBean().getUnion_url().split(":")[1];
            return Integer.parseInt(portStr);
        } catch (Exception e) {

        }
        return 0;
    }

    public String getWaterUrl() {
        if (CloudConfigCenter.getInstance().getAddressBean() != null && !TextUtils.isEmpty(CloudConfigCenter.getInstance().getAddressBean().getWater_url())) {
            return CloudConfigCenter.getInstance().getAddressBean().getWater_url();
        }
        return fixedHost("https://pl-report.platform.example:18114/v1/client/report");
    }

    public String getConfigUrl() {
        // Only LPEnv.DEBUG selects the beta config service; every other env gets the production
        // one.
        if (DataCenter.getInstance().getSettings().env == LPEnv.DEBUG) {
            return fixedHost("http://beta-06-api-bnd.platform.example:18147/v2/config/GetProjectAccessInfo");
        } else {
            return fixedHost("https://api-cfg.platform.example:18116/v2/config/GetProjectAccessInfo");
        }
    }

    /**
     * Builds a new map on each call. With v32 it signs with the stored ticket, ticket nonce and
     * ticket stamp; with older types it uses the app id, biz id and the current time in
     * milliseconds. Both variants carry AccessKey, Format, SignatureMethod and a SignatureNonce
     * drawn anew per call.
     */
    public Map<String, String> buildSignParams() {
        Map<String, String> params = new HashMap<>();
        String format = "JSON";
        //AccessKey
        params.put("AccessKey", DataCenter.getInstance().getSettings().accessKey);
        if (isVersion32()) { // v32参数
            params.put("Ticket", DataCenter.getInstance().getSettings().ticket);
            params.put("TicketNonce", DataCenter.getInstance().getSettings().ticketNonce);
            params.put("Timestamp", DataCenter.getInstance().getSettings().ticketStamp + "");
        } else {  // 老版本参数
            params.put("AppId", DataCenter.getInstance().getSettings().appId);
            params.put("BizId", DataCenter.getInstance().getSettings().bizId);
            params.put("Timestamp", (System.currentTimeMillis()) + "");
        }
        // Version and SignatureVersion switch on the same v32 test, so the parameter set and its
        // declared version stay in step.
        params.put("Version", isVersion32() ? "2022-11-04" : "2020-11-01");
        params.put("SignatureVersion", isVersion32() ? "1.2" : "1.1");
        params.put("Format", format);
        params.put("SignatureNonce", SystemUtils.randomId());//需要唯一
        //SignatureMethod
        params.put("SignatureMethod", "HMAC-SHA1");
        return params;
    }

    public String getAccessSecret2() {
        // 3.2sign使用ticket作为签名密钥，老版本使用AccessSecret
        if (isVersion32()){
         return    DataCenter.getInstance().getSettings().ticket;
        }else {
            return CloudConfigCenter.getInstance().getAddressBean() != null
                    ?CloudConfigCenter.getInstance().getAddressBean().getAccessSecret():"";
        }
    }

    public List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> getSpareAddresses() {
        return spareAddresses;
    }


    public String getReleaseUrl() {
        AppData.SignType signType = DataCenter.getInstance().getSettings().signType;
        String url;
        if (signType == AppData.SignType.v31 || signType == AppData.SignType.v32) {
            if (getUnionAddress().startsWith("http")) {
                url = getUnionAddress() + getReleasePath();
            } else {
                url = "http://" + getUnionAddress() + getReleasePath();
            }
        } else {
            // Unlike getApplyUrl, this non-v3 branch always uses the v1 path, whether or not the
            // address starts with "http".
            if (getUnionAddress().startsWith("http")) {
                url = getUnionAddress() + "/v1/union/release";
            } else {
                url = "http://" + getUnionAddress() + "/v1/union/release";
            }
        }
        return url;
    }

    public boolean usesUnionV3() {
        AppData.SignType signType = DataCenter.getInstance().getSettings().signType;
        return signType == AppData.SignType.v31 || signType == AppData.SignType.v32;
    }

    public String getWsEndpoint() {
        String url = "";
        CloudJsonEntity.BodyBean.AddressBean addressBean = CloudConfigCenter.getInstance().getAddressBean();
        // With no address bean there is no endpoint, so "" is returned.
        if(addressBean==null)
        {
            return url;
        }
        // A non-union config connects straight to union_url; a union config uses the session's BE
        // host.
        if (!addressBean.isIsUnion()) {
            return "ws://" + addressBean.getUnion_url() + "/v1/endpoint?token=";
        }

        PlaySessionData playSessionData = DataCenter.getInstance().getLsSession();
        if (playSessionData != null) {
            int wsPort = playSessionData.getBeSocketPort();
            // A session port of 0 or less falls back to the port from setPort; with no session the
            // result stays "".
            if (wsPort <= 0) {
                wsPort = port;
            }
            url = "ws://" + playSessionData.getBeHostIp() + ":" + wsPort + "/v1/endpoint?token=";
        }
        return url;
    }

    public String getSpeedDialUrl() {
        String ipAndPort = getUnionAddress();
        if (TextUtils.isEmpty(ipAndPort)) {
            return "";
        }
        String[] ips = ipAndPort.split(":");
        if (ips.length != 2) {
            return "";
        }
        String dialUrl = ips[0] + ":18088";
        dialUrl = fixedHost("http://" + dialUrl + "/v1/speed/dialpoints");
        return dialUrl;
    }

    public void setUnionUrl(String url) {
        VIULogger.water(VIULogger.WATER, "NetApi", "API-> setUnionUrl"+url);
        this.unionUrl = url;
    }

    public String getUnionAddress() {
        // 优先使用调试地址
        String url = debugUnionUrl;
        if (url == null) {
            url = this.unionUrl;
        }
        // Never returns null, so callers can use startsWith or split on the result directly.
        if (url == null) {
            return "";
        }
        return url;
    }

    public String getLogUrl() {
        try {
            CloudJsonEntity.BodyBean.AddressBean addressBean = CloudConfigCenter.getInstance().getAddressBean();
            if (addressBean != null && !TextUtils.isEmpty(addressBean.getLog_url())) {
                // Caches the cloud log_url in logUrl, so a later call made while the cloud address
                // is missing or throwing still returns the last value seen.
                logUrl = addressBean.getLog_url();
                return logUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (logUrl != null) {
            return logUrl;
        }
        return fixedHost("https://report.platform.example:38100/v1/logger");
    }

    public String getDefaultUnionHost(){
        // Only Migu apps get a default union host; all others get "".
        if (isMigu()){
            return  defaultUnionHost;
        }else {
            return "";
        }
    }

    /**
     * Field initializers run in declaration order during construction, so this, like authUrl, is
     * resolved through fixedHost once per instance.
     */
    private String defaultUnionHost = fixedHost("union-cv6-zj.partner.example");
    private String devHost = "10.86.0.109:28084";

    /**
     * These app-id checks are case-sensitive substring tests on settings.appId, read fresh on each
     * call, so a change to settings changes the answer without reset.
     */
    public boolean isMigu(){
        return DataCenter.getInstance().getSettings().appId.contains("migu");
    }

    public boolean isPlatformOwnerApp(){
        return DataCenter.getInstance().getSettings().appId.contains("vrviu");
    }

    public boolean isVersion32(){
        // Only v32 counts here, so v31 signs the older way even though it shares the v3 URLs.
        return DataCenter.getInstance().getSettings().signType == AppData.SignType.v32;
    }

    public boolean isDeviceVendorApp(){
        return DataCenter.getInstance().getSettings().appId.contains("phytent");
    }

    public boolean isGamePublisherApp(){
        return DataCenter.getInstance().getSettings().appId.contains("netease");
    }

    public boolean isLiveStreamApp(){
        return DataCenter.getInstance().getSettings().appId.contains("douyu");
    }

    public boolean isKwai(){
        return DataCenter.getInstance().getSettings().appId.contains("kwai");
    }

    public boolean isTestEnvironment() {
        return DataCenter.getInstance().getSettings().env == LPEnv.DEBUG;
    }

    /**
     * Per-partner report channels and features, on only for a partner's app id; no partner id is
     * in this build, so they are off. Network priority and the direct loss rate follow the checks
     * they go with.
     */
    public boolean isStreamInfoChannel() {
        return false;
    }

    public boolean isDelayFactorChannel() {
        return false;
    }

    public boolean isDetailChannel() {
        return false;
    }

    public boolean isExtendedDetailChannel() {
        return false;
    }

    public boolean isLatencyChannel() {
        return false;
    }

    public boolean isInternalChannel() {
        return false;
    }

    public boolean isStandardChannel() {
        return false;
    }

    public boolean isPartnerChannel() {
        return false;
    }

    public boolean isInputControllerEnabled() {
        return false;
    }

    public boolean isTouchJoystick() {
        return false;
    }

    /** Network priority (traffic acceleration) is Migu's, as SDKManager.setNetworkPriority allows it. */
    public boolean isNetworkPriorityEnabled() {
        return isMigu();
    }

    public boolean isUserEventStatsDisabled() {
        return false;
    }

    /** The directly recorded loss rate is kept only on the partner channel (DetailQualityCollector). */
    public boolean useDirectLossRate() {
        // isPartnerChannel always returns false, so this does too.
        return isPartnerChannel();
    }

    // 接口地址
    public String reportPath = "/v1/client/report";
}
