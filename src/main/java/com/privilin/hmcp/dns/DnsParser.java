/*
 * Shared base for the DNS parsers: it picks a host's cached addresses in the family order that
 * DnsManager prescribes, and it reports failures to the log and to analytics.
 */
package com.privilin.hmcp.dns;

import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.util.List;
import java.util.Locale;

public abstract class DnsParser {
    private final static String TAG = "DnsParser";

    /**
     * Returns null for a null cache or empty host. Without IPv4 priority, IPv6 is tried first;
     * otherwise, or when that list is empty, IPv4 is tried, then IPv6 as a last resort. Example:
     * with IPv4 priority on, no IPv4 entries and one IPv6 entry, the IPv6 list is returned.
     */
    protected List<String> getIpFromCache(DnsCache dnsCache, String host) {
        List<String> listIp = null;

        if (dnsCache == null || TextUtils.isEmpty(host)) {
            return listIp;
        }
        if (!DnsManager.getInstance().isIPV4Priority()) {
            listIp = dnsCache.getIpListForHost(DnsManager.DnsIpType.IPV6, host);
            LogUtils.d(TAG, "getIpFromCache : isIPV4Priority() is false and choose IPV6,IPV6-listIp is " + (listIp != null && listIp.size() != 0 ? "not empty" : "empty"));
        }

        if (listIp == null || listIp.isEmpty()) {
            // ipv4
            listIp = dnsCache.getIpListForHost(DnsManager.DnsIpType.IPV4, host);
            if (listIp == null || listIp.isEmpty()) {
                // 没有ipv4时使用ipv6
                listIp = dnsCache.getIpListForHost(DnsManager.DnsIpType.IPV6, host);
            }
        }

        return listIp;
    }

    protected void uploadException(String step, Exception e) {
        try {
            String errMsg = String.format(Locale.US, "%s got Exception: %s", step, Utils.exceptionStackTrace(e));
            LogUtils.e(TAG, errMsg);
            CountlyUtil.recordEvent("12513", errMsg);
        } catch (Exception ex) {
            // This fallback logs only the original exception's string, so a failure while
            // formatting the trace never escapes to the caller.
            LogUtils.e(TAG, "uploadException got Exception: " + e.toString());
        }
    }
}
