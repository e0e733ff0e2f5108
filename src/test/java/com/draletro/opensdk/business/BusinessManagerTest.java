package com.draletro.opensdk.business;

import android.content.Context;

import com.zennorio.lpmessage.LPMessageSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game's JSON messages handled by the business bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusinessManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BusinessManager manager = new BusinessManager(context, LPMessageSDK.getInstance(context, "key"));

    @Test
    public void messageWithoutOperationDataIsIgnored() {
        manager.handleReceiveGameData("{\"operationType\":\"inputfocus\"}");
    }
}
