package com.draletro.core.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draletro.core.datacenter.DataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;

/**
 * The HTTP clients' Dns answers a host from the cache before asking any resolver, and a release
 * of the DNS service forgets what was cached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonDnsTest {

    @After
    public void tearDown() {
        // The cast picks the String overload. Both singletons are released so cached hosts do not
        // reach other tests.
        DnsService.getInstance((String) null).release();
        DataCenter.release();
    }

    @Test
    public void cachedHostIsAnsweredWithoutALookupAndForgottenOnRelease() throws Exception {
        // Addresses come back in the order they were saved.
        DnsCache.getInstance().saveAddresses("union.example", new String[]{"127.0.0.1", "127.0.0.2"});

        List<InetAddress> addresses = new CommonDns().lookup("union.example");

        assertEquals(2, addresses.size());
        assertEquals("127.0.0.1", addresses.get(0).getHostAddress());
        assertEquals("127.0.0.2", addresses.get(1).getHostAddress());

        // Releasing the DNS service also clears the cache.
        DnsService.getInstance((String) null).release();
        assertNull(DnsCache.getInstance().getAddresses("union.example"));
    }
}
