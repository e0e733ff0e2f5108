package com.draletro.core.cloudconfigcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        // The global app context is set before the manager is built.
        GlobalData.setAppContext(context);
        manager = new CloudConfigManager(context);
    }

    @After
    public void tearDown() {
        // DataCenter is shared between tests, so it is released after each one.
        DataCenter.release();
    }

    @Test
    public void builtInConfigParses() {
        // The built-in config must parse on its own with code 0, since it is the last fallback.
        CloudJsonEntity builtIn = CloudConfigManager.loadBuiltInConfig();
        assertNotNull(builtIn);
        assertNotNull(builtIn.getBody());
        assertEquals(0, builtIn.getRet().getCode());
    }

    @Test
    public void acceptedResponseIsCachedAndARefusedOneFallsBackToIt() {
        CloudJsonEntity accepted = manager.parseAndSaveConfig(ACCEPTED);
        assertEquals("AK_T", accepted.getBody().getAddress().get(0).getAccessKey());

        // A non-zero code gives back the cached accepted config, not the refused one, which has no
        // body.
        CloudJsonEntity refused = manager.parseAndSaveConfig("{\"ret\":{\"code\":5,\"msg\":\"denied\"}}");
        assertEquals("AK_T", refused.getBody().getAddress().get(0).getAccessKey());

        // Text that does not parse falls back the same way.
        CloudJsonEntity broken = manager.parseAndSaveConfig("not json");
        assertEquals("AK_T", broken.getBody().getAddress().get(0).getAccessKey());
    }
}
