/*
 * Keeps an in-memory map from hostname to resolved IP lists, stores it as JSON in app preferences,
 * and answers lookups with a fallback to the cloud config. The first getInstance call builds the
 * instance, and the constructor starts a background load from preferences that replaces the map.
 * putCacheList adds an entry and schedules a background save of the whole map. getCachedDns asks
 * the in-memory map first and consults the cloud config's per-host map only when that gives
 * nothing. Lookups made before the background load completes do not see persisted entries.
 */
package com.draletro.core.iptv;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.ConfigReader;
import com.draletro.play.utils.ExecutorProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Desc: IPTV节点ip缓存管理
 */
public class IptvDnsCache {

    private static String TAG = "IPTVCacheManager";
    private static IptvDnsCache instance;
    /**
     * Stays null until the background load succeeds or the first putCacheList; the load assigns a
     * whole new map instead of filling the old one.
     */
    private volatile HashMap<String, List<String>> dnsCache;

    private IptvDnsCache() {
        VIULogger.d(TAG, Subscribe.class.getName());
        // The load runs on the executor, so the constructor returns before any persisted entries
        // are available.
        asyncLoadDnsCache();
    }

    /**
     * 将解析的ip缓存到sp
     */
    private void saveCacheToSp(final HashMap<String, List<String>> cacheData) {
        // A null or empty map is never written, so a stored value is never replaced by an empty
        // one.
        if (cacheData == null || cacheData.isEmpty()) {
            return;
        }
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The map passed in is the live dnsCache, so the JSON reflects its contents when
                // the task runs, not when it was queued.
                String cacheStr = new Gson().toJson(cacheData);
                // Same key that asyncLoadDnsCache reads back.
                ConfigReader.putString(DataCenter.getInstance().getSettings().appContext,
                        "key_migu_iptv_cache_dns2", cacheStr);
                VIULogger.water(VIULogger.DEBUG,"iptvdebug","asyncSaveIptvDnsDataToSp cacheData = " + cacheData);
            }
        });
    }

    /**
     * 获取已缓存dns解析的ip
     */
    public static final String[] getCachedDns(String hostname, boolean isIPTV) {
        HashMap<String, List<String>> loadCacheDnsForIPTV;
        List<String> list = IptvDnsCache.getInstance().getCacheList(hostname);
        String[] cachedIps = null;
        if (list != null && !list.isEmpty()) {
            cachedIps = list.toArray(new String[list.size()]);
        }
        VIULogger.water(VIULogger.DEBUG,"iptvdebug","CommonDns loadCacheDnsForIPTV1 hostname = " + hostname +
                ", isIPTV = " + isIPTV + ", loadCacheDnsForIPTV = " + Arrays.toString(cachedIps));
        // Example: no in-memory entry for host h, and the cloud map holds h with two IPs, gives an
        // array of length 2; if neither source has a non-empty list, the result stays null.
        if ((cachedIps == null || cachedIps.length == 0) && CloudConfigCenter.getInstance().getCloudConfig() != null &&
                CloudConfigCenter.getInstance().getCloudConfig().getBody() != null) {
            loadCacheDnsForIPTV = CloudConfigCenter.getInstance().getCloudConfig().getBody().getMiguIptvDnsCache2();
            VIULogger.water(VIULogger.DEBUG,"iptvdebug","CommonDns loadCacheDnsForIPTV2 hostname = " + hostname +
                    ", miguIptvDnsCache2 = " + new Gson().toJson(loadCacheDnsForIPTV));
            if (loadCacheDnsForIPTV != null && !loadCacheDnsForIPTV.isEmpty()) {
                List<String> configIps = loadCacheDnsForIPTV.get(hostname);
                if (configIps != null && !configIps.isEmpty()) {
                    cachedIps = configIps.toArray(new String[configIps.size()]);
                }
            }
        }
        VIULogger.water(VIULogger.DEBUG,"iptvdebug","CommonDns loadCacheDnsForIPTV3 hostname = " + hostname +
                ", isIPTV = " + isIPTV + ", loadCacheDnsForIPTV = " + Arrays.toString(cachedIps));
        // Returns null rather than an empty array when nothing is found.
        return cachedIps;
    }

    /**
     * 从sp异步获取已缓存dns解析的ip到iptvDnsList
     */
    private void asyncLoadDnsCache() {
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String cacheData = ConfigReader.getString(DataCenter.getInstance().getSettings().appContext,
                        "key_migu_iptv_cache_dns2");
                // A missing or empty stored string leaves dnsCache untouched.
                if (!TextUtils.isEmpty(cacheData)) {
                    try {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic map type for Gson; this assignment
                        // replaces any entries put before the load finished.
                        dnsCache = gson.fromJson(cacheData, new TypeToken<HashMap<String, List<String>>>() {}.getType());
                        VIULogger.water(VIULogger.DEBUG,"iptvdebug","asyncLoadIptvDnsListFromSp cacheData = " + cacheData);
                    } catch (Exception e) {
                        VIULogger.water(VIULogger.ERROR, TAG,"reflect error");
                    }
                }
            }
        });
    }

    /**
     * 是否包含iptv重要host关键字
     */
    public static boolean isIptvHost(String host) {
        // Substring match, so any host containing the keyword counts; null or empty gives false.
        return !TextUtils.isEmpty(host) && host.contains("iptv-zj.stream.example");
    }

    /**
     * 单例获取IPTVCacheManager类实例
     */
    public static IptvDnsCache getInstance() {
        // Lazily created on first call, which also triggers the background load.
        if (instance == null) {
            VIULogger.water(VIULogger.WATER, TAG, "API-> createInstance");
            instance = new IptvDnsCache();
        }
        return instance;
    }

    /**
     * 获取iptv dns缓存
     */
    public List<String> getCacheList(String hostname) {
        // Null for a missing map, an empty map or an unknown host.
        if (dnsCache == null || dnsCache.isEmpty()) {
            return null;
        }
        return dnsCache.get(hostname);
    }

    /**
     * 缓存iptv dns
     */
    public void putCacheList(String hostName, List<String> cacheList) {
        // Empty lists are ignored, so no host is ever mapped to an empty list.
        if (cacheList == null || cacheList.isEmpty()) {
            return;
        }
        if (dnsCache == null) {
            dnsCache = new HashMap<String,List<String>>();
        }
        // Replaces any earlier list for this host, then persists the whole map, not just this
        // entry.
        dnsCache.put(hostName, cacheList);
        saveCacheToSp(dnsCache);
        VIULogger.water(VIULogger.DEBUG,"iptvdebug","setIptvDnsCacheList cacheList = " + new Gson().toJson(cacheList) +
                ", iptvDnsCacheList = " + new Gson().toJson(dnsCache));
    }

    public void reset() {
    }
}
