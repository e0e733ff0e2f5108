package com.draletro.core.cloudconfigcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The cloud config step: an accepted response (ret.code 0 with a body) is kept and served from
 * the cache afterwards; anything else falls back to the cached or built-in config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudConfigManagerTest {

    private static final String ACCEPTED = "{\"ret\":{\"code\":0,\"msg\":\"success\"},"
            + "\"body\":{\"address\":[{\"accessKey\":\"AK_T\",\"appId\":\"app_t\",\"union_url\":\"127.0.0.1:18108\"}]}}";

    private CloudConfigManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalData.setAppContext(context);
        manager = new CloudConfigManager(context);
    }

    @After
    public void tearDown() {
        DataCenter.release();
    }

    @Test
    public void builtInConfigParses() {
        CloudJsonEntity builtIn = CloudConfigManager.loadBuiltInConfig();
        assertNotNull(builtIn);
        assertNotNull(builtIn.getBody());
        assertEquals(0, builtIn.getRet().getCode());
    }

    @Test
    public void acceptedResponseIsCachedAndARefusedOneFallsBackToIt() {
        CloudJsonEntity accepted = manager.parseAndSaveConfig(ACCEPTED);
        assertEquals("AK_T", accepted.getBody().getAddress().get(0).getAccessKey());

        CloudJsonEntity refused = manager.parseAndSaveConfig("{\"ret\":{\"code\":5,\"msg\":\"denied\"}}");
        assertEquals("AK_T", refused.getBody().getAddress().get(0).getAccessKey());

        CloudJsonEntity broken = manager.parseAndSaveConfig("not json");
        assertEquals("AK_T", broken.getBody().getAddress().get(0).getAccessKey());
    }

    /** Without -Ddraletro.host the config, which carries keys and endpoints, is fetched encrypted. */
    @Test
    public void configIsNotFetchedInCleartext() throws Exception {
        String[] properties = {"draletro.host", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
        String[] saved = new String[properties.length];
        for (int i = 0; i < properties.length; i++) {
            saved[i] = System.getProperty(properties[i]);
        }
        System.clearProperty("draletro.host");
        try (ServerSocket proxy = new ServerSocket(0)) {
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
            }
            proxy.setSoTimeout(10000);
            CloudConfigCenter.getInstance().init(RuntimeEnvironment.getApplication());
            CloudConfigCenter.getInstance().fetchConfigWithTimeout((success, msg) -> { }, 10000);
            try (Socket client = proxy.accept()) {
                String firstLine = new BufferedReader(new InputStreamReader(client.getInputStream(),
                        StandardCharsets.UTF_8)).readLine();
                assertTrue(firstLine, firstLine.startsWith("CONNECT api-cfg.example:18147 "));
            }
        } finally {
            for (int i = 0; i < properties.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(properties[i]);
                } else {
                    System.setProperty(properties[i], saved[i]);
                }
            }
            TimeoutManager.getInstance().clearTimers();
            CloudConfigCenter.getInstance().reset();
        }
    }
}
