package com.privilin.hmcp.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsCacheTest {

    @Test
    public void entriesExpireAndFailedAddressesAreDropped() {
        DnsCache cache = new DnsCache();
        cache.addIp(DnsManager.DnsIpType.IPV4, "a.test", Arrays.asList("127.0.0.2", "127.0.0.3"));
        cache.addIp(DnsManager.DnsIpType.IPV6, "a.test", Arrays.asList("::1"));

        // Removing one of two IPv4 addresses keeps the other. Removing the only IPv6 address
        // leaves null, not an empty list.
        cache.removeIp(DnsManager.DnsIpType.IPV4, "a.test", "127.0.0.2");
        assertEquals(Arrays.asList("127.0.0.3"), cache.getIpListForHost(DnsManager.DnsIpType.IPV4, "a.test"));
        cache.removeIp(DnsManager.DnsIpType.IPV6, "a.test", "::1");
        assertNull(cache.getIpListForHost(DnsManager.DnsIpType.IPV6, "a.test"));

        // Expiry runs on the main looper. One second before CACHE_VALID_TIME the entry is still
        // there, and one second after it the entry is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DnsCache.CACHE_VALID_TIME - 1000));
        assertEquals(1, cache.getIpListForHost(DnsManager.DnsIpType.IPV4, "a.test").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(cache.getIpListForHost(DnsManager.DnsIpType.IPV4, "a.test"));
    }
}
