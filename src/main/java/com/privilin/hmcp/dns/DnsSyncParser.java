/*
 * Resolves host names to addresses while blocking the caller. Cached addresses are used at once;
 * each distinct missing host is looked up on its own background thread with the system resolver,
 * and the caller polls the shared cache until every host has an address or the timeout passes.
 * Hosts still unresolved come back unchanged, so the output keeps one entry per input in the same
 * order. The public methods return the input itself when DNS is disabled, the result has the wrong
 * size or an exception is thrown.
 */
package com.privilin.hmcp.dns;

import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DnsSyncParser extends DnsParser {
    private final static String TAG = "DnsSyncParser";

    public List<String> getHostAddressListSync(List<String> srcHostList) {
        try {
            if (!DnsManager.getInstance().dnsFunctionEnabled()) {
                return srcHostList;
            }

            List<String> destHostList = getHostAddress(srcHostList);

            // The result is used only when it keeps the index-for-index contract, one entry per
            // input host.
            if (destHostList.size() != srcHostList.size()) {
                CountlyUtil.recordEvent("12513", String.format(Locale.US, "getHostAddress bad ret: %s, %s", srcHostList, destHostList));

                return srcHostList;
            }

            return destHostList;
        } catch (Exception e) {
            uploadException("getHostAddressListSync", e);
        }

        return srcHostList;
    }

    public String getHostAddressSync(String srcHost) {
        try {
            if (!DnsManager.getInstance().dnsFunctionEnabled()) {
                return srcHost;
            }

            // Wraps the single host in a list so that it takes the same cache-then-poll path as a
            // batch.
            List<String> srcHostList = new ArrayList<>();
            srcHostList.add(srcHost);

            List<String> destHostList = getHostAddress(srcHostList);

            if (destHostList.size() != 1) {
                CountlyUtil.recordEvent("12513", URLEncoder.encode(String.format(Locale.US, "getHostAddress bad ret: %s, %s", srcHost, destHostList)));

                return srcHost;
            }

            return destHostList.get(0);
        } catch (Exception e) {
            uploadException("getHostAddressSync", e);
        }

        return srcHost;
    }

    private List<String> getHostAddress(List<String> srcHostList) {
        LogUtils.ifmt(TAG, "getHostAddress start for hosts: %s, isInMainThread: %s", srcHostList, Utils.isInMainThread());

        CountlyUtil.recordEvent("12502", URLEncoder.encode(String.format("hosts: %s, isInMainThread: %s", srcHostList.toString(), Utils.isInMainThread())));

        // Deduplicates lookups: a host repeated in the list starts only one background thread, yet
        // every index holding it is still filled from the cache.
        Set<String> willResolveHost = new HashSet<>();
        long getHostAddressStartTime = System.currentTimeMillis();
        boolean allResolved = true;
        List<String> destHostList = new ArrayList<>();

        // 判断缓存，有解析结果直接返回
        for (int i = 0; i < srcHostList.size(); i++) {
            String host = srcHostList.get(i);
            // 缓存中取ip
            List<String> listIp = getIpFromCache(DnsManager.getInstance().getDnsCache(), host);
            if (listIp == null || listIp.size() == 0) {//未解析
                // The later passes rely on null to tell which positions are still unresolved.
                destHostList.add(null);//占位
                if (willResolveHost.contains(host) == false) {// 不在解析列表
                    // 加入解析列表
                    willResolveHost.add(host);
                    // 解析
                    resolveHost(host);
                }
                allResolved = false;
            } else {
                destHostList.add(listIp.get(0));
            }
        }

        // 匹配失败
        if (allResolved == false) {
            // Polls until every position is filled or mGetTimeOut from the start has passed. The
            // time check comes before each sleep, so the wait can overrun by up to one interval.
            // Example: with 2000 and 500, checks run at about 500, 1000, 1500 and 2000 ms, then
            // the loop stops.
            while (true) {
                if ((getHostAddressStartTime + DnsManager.mGetTimeOut) > System.currentTimeMillis()) {
                    sleepInterval(DnsManager.mCheckInterval);
                    // 检查是否能获取到
                    allResolved = true;
                    for (int i = 0; i < srcHostList.size(); i++) {
                        String host = srcHostList.get(i);
                        // 缓存中取ip
                        List<String> listIp = getIpFromCache(DnsManager.getInstance().getDnsCache(), host);

                        // A position filled earlier stays filled even if the cache has since lost
                        // the host, for example after networkFailed evicts it.
                        if (listIp != null && listIp.size() != 0) {
                            destHostList.set(i, listIp.get(0));
                            continue;
                        }
                        // 未解析判定
                        if (destHostList.get(i) == null) {
                            allResolved = false;
                        }
                    }

                    if (allResolved == true) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        // 记录耗时
        long usedTime = System.currentTimeMillis() - getHostAddressStartTime;
        // 判断匹配结果
        for (int i = 0; i < srcHostList.size(); i++) {
            String host = srcHostList.get(i);
            // Unresolved positions get the original host back. For resolved ones, anything that is
            // not an IPv4 address is counted as IPv6 in the events below.
            if (TextUtils.isEmpty(destHostList.get(i))) {
                // 未解析到 使用原始
                destHostList.set(i, host);
                CountlyUtil.recordEvent("12505", URLEncoder.encode(String.format(Locale.US, "host: %s, usedTime: %d", host, usedTime)));

            } else {
                // 检查结果类型
                if (Utils.isIpv4Address(destHostList.get(i)) == false) {
                    // ipv6
                    CountlyUtil.recordEvent("12504", URLEncoder.encode(String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", host, destHostList.get(i), usedTime)));
                } else {
                    // ipv4
                    CountlyUtil.recordEvent("12503", String.format(Locale.US, "host: %s -> ip: %s, usedTime: %d", host, destHostList.get(i), usedTime));
                }
            }
        }
        LogUtils.ifmt(TAG, "getHostAddress DONE for hosts: %s, resultList: %s, usedTime: %d", srcHostList, destHostList, usedTime);

        return destHostList;
    }

    /**
     * The thread is never joined. A failed lookup, including an unknown host, is only reported and
     * writes nothing to the cache, so the poller times out and falls back to the host name.
     */
    private void resolveHost(final String host) {
        Thread thread = new Thread(() -> {
            try {
                // 直接调用系统api解析
                doResloveHost(host);
            } catch (Exception e) {
                uploadException(String.format(Locale.US, "resolveHost %s", host), e);
            }
        });
        thread.start();
    }

    private void doResloveHost(String host) throws UnknownHostException {
        LogUtils.ifmt(TAG, "doResloveHost start for host: %s", host);
        CountlyUtil.recordEvent("12506", host);

        long startResloveTime = System.currentTimeMillis();
        String ipv4 = "";
        String ipv6 = "";

        ArrayList<String> ipsV4 = new ArrayList();
        ArrayList<String> ipsV6 = new ArrayList();

        // The result may hold addresses of both families. They are split so that each list is
        // cached under its own type, and the first of each is kept only for reporting.
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                ipsV4.add(address.getHostAddress());
            } else if (address instanceof Inet6Address) {
                ipsV6.add(address.getHostAddress());
            }
        }

        // The lock is this parser, so lookup threads of the same parser write to the cache one at
        // a time. A family with no addresses leaves its cache entry untouched.
        synchronized (this) {
            if (ipsV4.size() > 0) {
                // 保存ip信息
                DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV4, host, ipsV4);
                ipv4 = ipsV4.get(0);
            }

            if (ipsV6.size() > 0) {
                // 保存ip信息
                DnsManager.getInstance().getDnsCache().addIp(DnsManager.DnsIpType.IPV6, host, ipsV6);
                ipv6 = ipsV6.get(0);
            }
        }

        long usedTime = System.currentTimeMillis() - startResloveTime;
        CountlyUtil.recordEvent("12507", URLEncoder.encode(String.format(Locale.US, "host: %s, ipv4Address: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime)));
        CountlyUtil.recordEvent("12507", String.format(Locale.US, "host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime));
        LogUtils.ifmt(TAG, "doResloveHost done host: %s, ipv4: %s, ipv6: %s, usedTime: %d", host, ipv4, ipv6, usedTime);
    }

    // 线程休眠
    private void sleepInterval(long timeInMillis) {
        // An interrupted sleep is reported and swallowed, so the poller simply checks early and
        // keeps going until the deadline.
        try {
            Thread.sleep(timeInMillis);
        } catch (Exception e) {
            uploadException("DnsMainThread sleep", e);
        }
    }
}
