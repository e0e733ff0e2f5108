package com.privilin.hmcp.dns;

import android.content.Context;

import com.privilin.hmcp.dns.interfaces.DnsAsyncCallBack;
import com.privilin.hmcp.utils.LogUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves a list of hosts on a worker thread: cached addresses first, the system resolver for
 * the rest; results go to the cache and then to the callback.
 */
public class DnsAsyncParser extends DnsParser {
    private final static String TAG = "DnsAsyncParser";

    /**
     * One thread: requests run one at a time in submit order, so their callbacks come in that
     * order too.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public void getHostAddressListAsync(Context context, final String reqId, final List<String> srcHostList,
                                        final DnsAsyncCallBack callBack) {
        // The callback runs on this worker thread, not on the caller's.
        mExecutorService.execute(() -> {
            List<String> destHostList = new ArrayList<>();
            for (String host : srcHostList) {
                List<String> listIp = getIpFromCache(DnsManager.getInstance().getDnsCache(), host);
                if (listIp == null || listIp.isEmpty()) {
                    // Cache miss: resolve synchronously, then read back from the cache, because
                    // resolve only stores results there.
                    resolve(host);
                    listIp = getIpFromCache(DnsManager.getInstance().getDnsCache(), host);
                }
                // Only the first address is used; an unresolved host keeps its name, so the result
                // has one entry per input host in the same order.
                destHostList.add(listIp == null || listIp.isEmpty() ? host : listIp.get(0));
            }
            LogUtils.ifmt(TAG, "reqId: %s, hosts: %s, result: %s", reqId, srcHostList, destHostList);
            if (callBack != null) {
                callBack.onResult(reqId, destHostList);
            }
        });
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    /**
     * Blocks on the system resolver; any failure goes to uploadException and leaves the host
     * uncached.
     */
    private void resolve(String host) {
        try {
            List<String> ipsV4 = new ArrayList<>();
            List<String> ipsV6 = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ipsV4.add(address.getHostAddress());
                } else if (address instanceof Inet6Address) {
                    ipsV6.add(address.getHostAddress());
                }
            }
            // Each family is stored on its own; addIp skips an empty list, so a host with only
            // IPv6 addresses gets no IPv4 entry.
            DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV4, host, ipsV4);
            DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, host, ipsV6);
        } catch (Exception e) {
            uploadException("resolve " + host, e);
        }
    }
}
