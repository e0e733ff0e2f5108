package com.draletro.core.dns;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.iptv.IptvDnsCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * The OkHttp Dns of the SDK's HTTP clients: IPTV hosts try their stored addresses first, every
 * host then goes through DnsService; IPTV results are stored for the next start.
 */
public class CommonDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        boolean iptv = IptvDnsCache.isIptvHost(hostname);
        if (iptv) {
            // Stored IPTV addresses take priority over a fresh lookup. DnsService is asked only
            // when none of them parse.
            String[] cached = IptvDnsCache.getCachedDns(hostname, true);
            List<InetAddress> addresses = toAddresses(cached);
            if (!addresses.isEmpty()) {
                return addresses;
            }
        }
        String[] resolved = DnsService.getInstance(DataCenter.getInstance().getSettings().flowSessionId)
                .resolve(hostname, 0);
        List<InetAddress> addresses = toAddresses(resolved);
        // OkHttp's Dns contract expects UnknownHostException, not an empty list, when nothing is
        // found.
        if (addresses.isEmpty()) {
            throw new UnknownHostException(hostname);
        }
        if (iptv) {
            // The raw resolved strings are stored, including any that failed to parse above.
            IptvDnsCache.getInstance().putCacheList(hostname, Arrays.asList(resolved));
        }
        return addresses;
    }

    private static List<InetAddress> toAddresses(String[] ips) {
        List<InetAddress> addresses = new ArrayList<>();
        if (ips == null) {
            return addresses;
        }
        for (String ip : ips) {
            try {
                // An entry that fails is dropped rather than failing the whole list.
                addresses.add(InetAddress.getByName(ip));
            } catch (UnknownHostException ignored) {
            }
        }
        return addresses;
    }
}
