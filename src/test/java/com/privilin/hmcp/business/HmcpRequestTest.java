package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SaaS action builders against a loopback stand-in: what each action sends, how its answer
 * reaches the view, and where retries go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpRequestTest {
    private SaasStandIn saas;
    private RecordingCallback callback;
    private HmcpRequest request;

    static class RecordingCallback implements HmcpRequest.RequestCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionID, int bestRateIndex, boolean isDefinition) {
            events.add("success:" + cloudId + ":" + resolutionID);
        }

        @Override
        public void onRequestError(int actionId, String errorCode, String errorMsg) {
            events.add("error:" + actionId + ":" + errorCode);
        }

        @Override
        public void onResponse(int op, String msg) {
            events.add("response:" + op);
        }
    }

    @Before
    public void setUp() throws Exception {
        saas = new SaasStandIn();
        Constants.USE_AES_ENCRYPT = false;
        Constants.RETRY_CONFIG = "1";
        Constants.CUSTOM_RETRY_CONFIG = "1";
        HmcpManager.getInstance().setHmcpSaasAuthUrl(saas.url());
        Context context = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
        request = new HmcpRequestManager(context, new WebSocketManager(context, null), callback);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = "u1";
        userInfo.userToken = "t1";
        request.setUserInfo(userInfo);
        Bundle params = new Bundle();
        params.putString("appName", "com.example.game");
        params.putString("cToken", "ctoken");
        params.putInt("priority", 0);
        request.setPlayParams(params);
    }

    @After
    public void tearDown() {
        saas.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getCloudServiceSendsAction211AndHandsCidToView() throws Exception {
        saas.answer(200, "{\"code\":0,\"data\":\"{\\\"code\\\":0,\\\"cid\\\":\\\"c-42\\\",\\\"accessUrl\\\":\\\"ws://127.0.0.1:1/access\\\",\\\"resolutionId\\\":\\\"r2\\\"}\"}");
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());

        assertEquals(211, saas.actionId(0));
        assertEquals("com.example.game", saas.data(0).getString("appName"));
        assertEquals("ctoken", saas.data(0).getString("cToken"));
        assertEquals("u1", saas.data(0).getString("userId"));
        assertEquals("success:c-42:r2", callback.events.get(0));
        assertEquals("c-42", request.getCloudId());
        assertEquals("ws://127.0.0.1:1/access", request.getAccessUrl());
    }

    @Test
    public void refusedCloudServiceIsReportedAsError() throws Exception {
        saas.answer(200, "{\"code\":1,\"errorCode\":\"200001\"}");
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());

        assertEquals("error:211:200001", callback.events.get(0));
        assertNull(request.getCloudId());
    }

    @Test
    public void failedRequestIsRetriedOnTheConfiguredLoopbackAddress() throws Exception {
        saas.answer(500, "{}");
        saas.answer(500, "{}");
        saas.answer(200, "{\"code\":0,\"data\":\"{\\\"code\\\":0,\\\"cid\\\":\\\"c-7\\\"}\"}");
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());

        // the second retry takes its address from the retry list, which must stay on the setting
        assertEquals(3, saas.requests.size());
        assertEquals(211, saas.actionId(2));
        assertEquals("success:c-7:null", callback.events.get(0));
    }

    @Test
    public void preCheckRefusesActionsWithoutCidAndAfterStop() {
        assertTrue(request.preCheck(HmcpRequest.ACTION_GET_CLOUD_SERVICE).requestAllow);
        assertFalse(request.preCheck(HmcpRequest.ACTION_SWITCH_RESOLUTION).requestAllow);

        request.stopCloudService();

        assertTrue(request.isStopPlay);
        assertFalse(request.preCheck(HmcpRequest.ACTION_GET_CLOUD_SERVICE).requestAllow);
    }

    @Test
    public void switchResolutionFailureIsOperation201AndStopSends214() throws Exception {
        saas.answer(200, "{\"code\":0,\"data\":\"{\\\"code\\\":0,\\\"cid\\\":\\\"c-9\\\"}\"}");
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());
        callback.events.clear();

        saas.answer(200, "{\"code\":3,\"errorCode\":\"21300\"}");
        request.switchResolution("r3", 0, 30);
        waitFor(() -> !callback.events.isEmpty());
        assertEquals(213, saas.actionId(1));
        assertEquals("r3", saas.data(1).getString("resolutionId"));
        assertEquals("response:201", callback.events.get(0));

        request.stopCloudService();
        waitFor(() -> saas.requests.size() == 3);
        assertEquals(214, saas.actionId(2));
        assertEquals("c-9", saas.data(2).getString("cid"));
    }
}
