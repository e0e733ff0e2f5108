package com.draletro.core.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.eventsystem.NetworkChangeEvent;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.utils.AppExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The input-count reports that could not be sent and wait for the network to come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserEventStatsManagerTest {

    private static final String FAILED_QUEUE = "KEY_USER_EVENT_FAILED_JSON_ARRAY_STR";

    @After
    public void tearDown() {
        UserEventStatsManager.getInstance().stop();
    }

    @Test
    public void reportThatFailsAgainStaysQueued() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataCenter.getInstance().getSettings().appContext = context;
        String queued = "[{\"event\":4900001,\"desc\":\"controlCount 3\"}]";
        PreferenceHelper.putString(context, FAILED_QUEUE, queued);
        UserEventStatsManager manager = UserEventStatsManager.getInstance();
        manager.start();

        // the network is back, but the report collector still cannot be reached
        manager.onEvent(new NetworkChangeEvent(NetworkConfig.NetworkType.NETWORK_WIFI));
        ThreadPoolExecutor networkIO = (ThreadPoolExecutor) AppExecutors.networkIO();
        for (int i = 0; i < 500 && networkIO.getCompletedTaskCount() < networkIO.getTaskCount(); i++) {
            Thread.sleep(20);
        }

        assertEquals(queued, PreferenceHelper.getString(context, FAILED_QUEUE));
    }
}
