/*
 * Looks up a hostname with the platform resolver (InetAddress.getAllByName) and turns each
 * returned address into its text form. It logs the addresses and the elapsed milliseconds, stores
 * any non-empty result in the shared DnsCache, and returns the array to the caller.
 */
package com.draletro.core.dns;

import android.content.Context;

import com.draletro.core.common.log.VIULogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 本地dns解析器
public class SystemDnsResolver implements DnsProvider {
    private Context context;

    @Override
    public String getName() {
        return "SystemDns";
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void release() {
        // No resources to release for the system DNS resolver.
    }

    @Override
    public String[] resolve(String hostname, int timeoutMs) {
        long t = System.currentTimeMillis();
        List<InetAddress> inetAddressList = null;
        try {
            inetAddressList = Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // A failed lookup leaves the list null, so the caller gets null rather than an empty
        // array, and the cache is not touched.
        if (inetAddressList == null) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < inetAddressList.size(); i++) {
            InetAddress inetAddress = inetAddressList.get(i);
            String hostAddress = inetAddress.getHostAddress();
            ips.add(hostAddress);
        }
        VIULogger.water(VIULogger.SERVER, "DnsService", "SystemDns, host: " + hostname
                + ", ips: " + ips + ", take time: " + (System.currentTimeMillis() - t));
        String[] vals = new String[ips.size()];
        ips.toArray(vals);
        // Only a non-empty answer is saved, so an empty result leaves the cache as it was.
        if (vals.length > 0) {
            DnsCache.getInstance().saveAddresses(hostname, vals);
        }
        return vals;
    }
}
