/*
 * Holds the process-wide DNS settings and state that the parsers read: a lazily created singleton
 * owns one address cache plus the sync and async parsers, and its public lookups hand off to them.
 * config stores timeouts, the gray-release percent and IP-family preferences. reset, given a cloud
 * id, clears the cache, may re-enable IPv6 after the back-off window and decides whether DNS is on
 * for that id. networkFailed evicts a failing address and can switch IPv6 off. Timing, percent and
 * priority settings are static, so they survive release, but a new instance's constructor resets
 * the enable and IPv6 flags.
 */
package com.privilin.hmcp.dns;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.interfaces.DnsAsyncCallBack;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class DnsManager {
    private final static String TAG = "DnsManager";
    private static DnsManager mDnsManager = null;

    /**
     * Upper bound in milliseconds that DnsSyncParser waits for its background lookups; config
     * overwrites it, and it is read on every lookup.
     */
    public static long mGetTimeOut = 2000;
    /**
     * Period in milliseconds between cache checks while the sync parser waits for lookups.
     */
    public static long mCheckInterval = 500;
    /**
     * How long IPv6 stays off after networkFailed disables it: 8 * 3600 * 1000 = 28,800,000 ms.
     * reset re-enables IPv6 only once this has elapsed.
     */
    public static long mResetIpv6FlagTime = 8 * 3600 * 1000;//8小时,单位毫秒

    public static long DEFAULT_DNS_GET_TIME_OUT = 2000;
    public static long DEFAULT_DNS_CHECK_INTERVAL = 500;
    public static long DEFAULT_DNS_RESET_IPV6_FLAG_TIME = 8 * 60 * 60 * 1000;
    /**
     * Share of cloud ids, out of 100, for which reset turns DNS on; 0 keeps it off for every id.
     */
    public static long mGrayEnablePercent = 0;
    public boolean mOpenResolveIp;
    public boolean mOpenAsyncParser;

    private static final int DNS_IP_TYPE_FROM_SAAS_VALUE_IPV4 = 1;
    private static final int DNS_IP_TYPE_FROM_SAAS_VALUE_IPV6 = 2;

    /**
     * When true, a client IP type set through setClintIPType overrides mIPV4Priority in
     * isIPV4Priority.
     */
    private boolean mEnableIPTypeFromSaas = false;
    /**
     * Stays null until setClintIPType receives 1 or 2; while it is null, isIPV4Priority falls back
     * to mIPV4Priority.
     */
    private ClintIPType mClintIPType = null;

    public static long DEFAULT_DNS_GRAY_ENABLE_PERCENT = 0;
    public static boolean mIPV4Priority = false;


    /**
     * The constructor writes the static flags, so an instance created after release starts with
     * DNS off and IPv6 on again.
     */
    private DnsManager() {
        mIsEnabled = false;
        mIsUsedIpv6 = true;
        mIsIpv4FirstUse = true;
        mDisableIpv6Time = 0;
    }

    /**
     * The sync parser's background threads write resolved addresses here and its polling loop
     * reads them back, so clearing it makes every host look unresolved.
     */
    private final DnsCache mDnsCache = new DnsCache();
    // 同步解析
    private final DnsSyncParser mDnsSyncParser = new DnsSyncParser();
    // 异步解析
    private final DnsAsyncParser mDnsAsyncParser = new DnsAsyncParser();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DnsManager getInstance() {
        if (mDnsManager == null) {
            synchronized (DnsManager.class) {
                if (mDnsManager == null) {
                    mDnsManager = new DnsManager();
                }
            }
        }

        return mDnsManager;
    }

    /**
     * Whether DNS substitution is on; reset sets it from the gray-release check, and the parsers
     * read it through dnsFunctionEnabled.
     */
    public static boolean mIsEnabled = false;
    public static boolean mIsUsedIpv6 = true;
    public static boolean mIsIpv4FirstUse = true;
    /**
     * Time in ms at which networkFailed turned IPv6 off; 0 while IPv6 is on.
     */
    private long mDisableIpv6Time = 0;

    /**
     * The codes 1 and 2 match the values that setClintIPType accepts.
     */
    public enum ClintIPType {
        IPV4(DNS_IP_TYPE_FROM_SAAS_VALUE_IPV4), IPV6(DNS_IP_TYPE_FROM_SAAS_VALUE_IPV6);
        private final int value;

        ClintIPType(int value) {
            this.value = value;
        }
    }


    public boolean dnsFunctionEnabled() {
        return mIsEnabled;
    }

    public boolean isIPV4Priority() {
        // ip_type from SAAS takes precedence when enabled
        if (mEnableIPTypeFromSaas) {
            ClintIPType tmpClientIPType = getClientIPType();
            LogUtils.d(TAG, "isIPV4Priority():mEnableIPTypeFromSaas is true,and type is " + tmpClientIPType);
            // A null type, meaning it was never set or only unsupported codes arrived, falls
            // through to the configured flag. Example: with the SAAS switch on and type IPV6, this
            // returns false even when mIPV4Priority is true.
            if (tmpClientIPType != null) {
                return tmpClientIPType == ClintIPType.IPV4;
            }
        }
        LogUtils.d(TAG, "isIPV4Priority():mEnableIPTypeFromSaas is " + mEnableIPTypeFromSaas
                + ",and mIPV4Priority is " + mIPV4Priority);
        return mIPV4Priority;
    }

    public boolean isUseIpv6() {
        return mIsUsedIpv6;
    }

    public DnsCache getDnsCache() {
        return mDnsCache;
    }

    /**
     * Only stores and reports the values. mGrayEnablePercent changes mIsEnabled only at the next
     * reset, while the timing and priority values are read on each lookup.
     */
    public void config(long timeout, long interval, long ipv6ResetTime, long grayPercent, boolean iPV4Priority
            , boolean openResolveIp, boolean openAsyncParser, boolean enableIPTypeFromSaas) {
        mGetTimeOut = timeout;
        mCheckInterval = interval;
        mResetIpv6FlagTime = ipv6ResetTime;
        mGrayEnablePercent = grayPercent;
        mOpenResolveIp = openResolveIp;
        mOpenAsyncParser = openAsyncParser;

        mIPV4Priority = iPV4Priority;
        mEnableIPTypeFromSaas = enableIPTypeFromSaas;

        LogUtils.ifmt(TAG, "config set dnsGetTimeout: %d, dnsCheckInterval: %d, resetIpv6FlagTime: %d, " +
                        "grayEnablePercent: %d,iPV4Priority:%b,openResolveIp:%b,openAsyncParser:%b,enableIPTypeFromSaas:%b",
                timeout, interval, ipv6ResetTime, grayPercent, iPV4Priority, openResolveIp, openAsyncParser, enableIPTypeFromSaas);

        CountlyUtil.recordEvent("12500", String.format(Locale.US, "dnsGetTimeout: %d, dnsCheckInterval: %d, " +
                        "resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b,openResolveIp:%b,openAsyncParser:%b,enableIPTypeFromSaas:%b"
                , timeout, interval, ipv6ResetTime, grayPercent, iPV4Priority, openResolveIp, openAsyncParser, enableIPTypeFromSaas));
    }

    /**
     * Falls back to the unchanged input list when there is no sync parser.
     */
    public List<String> getHostAddressListSync(List<String> srcHostList) {
        if (mDnsSyncParser != null) {
            return mDnsSyncParser.getHostAddressListSync(srcHostList);
        }
        return srcHostList;
    }

    /**
     * Results come from the async parser; this method itself returns nothing.
     */
    public void getHostAddressListASync(Context context, String reqId, List<String> srcHostList, DnsAsyncCallBack callBack) {
        if (mDnsAsyncParser != null) {
            mDnsAsyncParser.getHostAddressListAsync(context, reqId, srcHostList, callBack);
        }
    }

    public String getHostAddressSync(String srcHost) {
        if (mDnsSyncParser != null) {
            return mDnsSyncParser.getHostAddressSync(srcHost);
        }
        return srcHost;
    }

    /**
     * Evicts the failing address for host from both the IPv4 and IPv6 lists, or empties the whole
     * cache when host is empty. It holds the manager's lock, which reset also takes.
     */
    public void networkFailed(String reqId, String host, String ip) {
        synchronized (this) {
            // 特定域名缓存失效
            if (!TextUtils.isEmpty(host)) {
                DnsManager.getInstance().getDnsCache().removeIp(DnsManager.DnsIpType.IPV4, host, ip);
                DnsManager.getInstance().getDnsCache().removeIp(DnsManager.DnsIpType.IPV6, host, ip);
            } else {
                // 全部缓存失效
                clearCache();
            }
        }

        //http 请求获得的ip,有可能和加载域名有关,做过滤处理
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip) || !host.equalsIgnoreCase(ip)) {
        } else {
            // Reached only when host and ip are both non-empty and equal ignoring case. Such an ip
            // is the host name itself rather than a resolved address, so it must not trigger the
            // IPv6 switch below.
            ip = null;
        }

        // Any non-empty failing address that is not IPv4 turns IPv6 off and stamps the time.
        // Example: a failure at time T with the default 28,800,000 ms keeps IPv6 off for every
        // reset before T plus 8 hours.
        if (mIsUsedIpv6 == true && !TextUtils.isEmpty(ip) && !Utils.isIpv4Address(ip)) {
            mIsUsedIpv6 = false;
            mDisableIpv6Time = System.currentTimeMillis();
            CountlyUtil.recordEvent("12509");
            LogUtils.i(TAG, "networkFailed DISABLE ipv6 resolve now");
        }

        LogUtils.ifmt(TAG, "networkFailed uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s",
                (reqId == null ? "NULL" : reqId), (host == null ? "NULL" : host), (ip == null ? "NULL" : ip), mIsUsedIpv6);

        CountlyUtil.recordEvent("12510", URLEncoder.encode(String.format(Locale.US,
                "uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s",
                (reqId == null ? "NULL" : reqId), (host == null ? "NULL" : host),
                (ip == null ? "NULL" : ip), mIsUsedIpv6)));
    }

    /**
     * Order matters: the cache is cleared first, then the IPv6 back-off is checked, then gray
     * release decides mIsEnabled. The state is recorded both before and after these steps.
     */
    public void reset(String cloudId) {
        LogUtils.ifmt(TAG, "reset for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled);
        CountlyUtil.recordEvent("12501", String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled));
        synchronized (this) {
            clearCache();
        }

        // Example: if IPv6 was disabled at 1,000,000 and the reset time is 28,800,000, only a
        // reset running after 29,800,000 re-enables it and clears the stamp.
        if (mIsUsedIpv6 == false && (mDisableIpv6Time + mResetIpv6FlagTime) < System.currentTimeMillis()) {
            LogUtils.i(TAG, "reset ENABLE ipv6 again");
            CountlyUtil.recordEvent("12508");
            mIsUsedIpv6 = true;
            mIsIpv4FirstUse = true;
            mDisableIpv6Time = 0;
        }

        if (mGrayEnablePercent > 0) {
            // The absolute hash of the id, mod 100, gives a bucket that must be below the percent.
            // Example: a hash of -1234 gives 1234 % 100 = 34, so 35 or more enables DNS and 34 or
            // less does not. An empty or null id disables it.
            mIsEnabled = !TextUtils.isEmpty(cloudId) && (Math.abs(cloudId.hashCode()) % 100 < mGrayEnablePercent);
        } else {
            mIsEnabled = false;
        }

        CountlyUtil.recordEvent("12501", String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled));
        LogUtils.ifmt(TAG, "reset DONE for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled);
    }

    /**
     * Empties the shared cache; the callers here hold the manager's lock while calling it.
     */
    public void clearCache() {
        if (mDnsCache != null) {
            mDnsCache.release();
        }
    }

    /**
     * Stops the async parser's executor and drops the singleton, so the next getInstance builds a
     * fresh cache and parsers.
     */
    public void release() {
        if (mDnsAsyncParser != null) {
            mDnsAsyncParser.getExecutorService().shutdown();
        }

        mDnsManager = null;
    }

    /**
     * ip 类型对外定义
     */
    public enum DnsIpType {

        /**
         * ipv4类型
         */
        IPV4,
        /**
         * ipv6类型
         */
        IPV6,
    }

    /*
       clintIPType = 1:ip_type is ipv4 ,Client use ipv4
       clintIPType = 2:ip_type is ipv6 ,Client use ipv6
     */
    public void setClintIPType(Integer clintIPType) {
        LogUtils.d(TAG, "setClintIPType " + clintIPType);
        // Null and any code other than 1 or 2 leave the previous type in place, so the type can be
        // changed here but never cleared.
        if (clintIPType != null) {
            switch (clintIPType) {
                case DNS_IP_TYPE_FROM_SAAS_VALUE_IPV4:
                    mClintIPType = ClintIPType.IPV4;
                    break;
                case DNS_IP_TYPE_FROM_SAAS_VALUE_IPV6:
                    mClintIPType = ClintIPType.IPV6;
                    break;
                default:
                    break;
            }
        }
    }

    private ClintIPType getClientIPType() {
        return mClintIPType;
    }

}
