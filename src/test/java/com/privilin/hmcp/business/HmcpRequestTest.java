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
import com.privilin.hmcp.beans.RemoteCaptureParameters;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.listeners.OnContronListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.hmcp.HmcpServers;

/**
 * The SaaS actions against the SDK's server stand-in: a refusal reaches the view as an error, a
 * failed request is retried on the configured address, and a refused switch is operation 201.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpRequestTest {
    private HmcpServers servers;
    private RecordingCallback callback;
    private HmcpRequest request;
    private Bundle params;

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
        servers = new HmcpServers();
        // These static settings stay in place for later tests in the same JVM. Both retry configs
        // become a single 3 s step, the delay the retry test relies on.
        Constants.USE_AES_ENCRYPT = true;
        Constants.RETRY_CONFIG = "3";
        Constants.CUSTOM_RETRY_CONFIG = "3";
        // The auth address comes from the hmcp.saas.url system property, and the retry test
        // expects the request to be retried on it.
        HmcpManager.getInstance().setHmcpSaasAuthUrl(System.getProperty("hmcp.saas.url"));
        Context context = RuntimeEnvironment.getApplication();
        callback = new RecordingCallback();
        request = new HmcpRequestManager(context, new WebSocketManager(context, null), callback);
        UserInfo userInfo = new UserInfo();
        userInfo.userId = "u1";
        userInfo.userToken = "t1";
        request.setUserInfo(userInfo);
        params = new Bundle();
        params.putString("appName", "com.example.game");
        params.putString("cToken", "ctoken");
        // getCloudService reads these play params; one test removes cToken to get a refusal.
        params.putInt("priority", 0);
        request.setPlayParams(params);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * This polls up to 400 × 25 ms, about 10 s, idling the main looper each time so callbacks
     * posted from network threads run. It returns silently on timeout, so the assertion that
     * follows reports the failure.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void refusedCloudServiceIsReportedAsError() throws Exception {
        servers.start();
        // Without cToken the request is refused. The refusal arrives as onRequestError with action
        // 211 and the returned code, and no cloud id is kept.
        params.remove("cToken");
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());

        assertEquals("error:211:100000003", callback.events.get(0));
        assertNull(request.getCloudId());
    }

    @Test
    public void failedRequestIsRetriedOnTheConfiguredAddress() throws Exception {
        // nothing answers the first tries; the retry after the plan's 3 s finds the server
        request.getCloudService(0, 0, true);
        // The servers start only after a second, so the first attempt finds nothing listening and
        // only the retry after 3 s can succeed.
        long late = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > late);
        servers.start();
        waitFor(() -> !callback.events.isEmpty());

        // "2" is the resolution id carried in the answer.
        assertEquals("success:standin-cid-1:2", callback.events.get(0));
        assertEquals("standin-cid-1", request.getCloudId());
    }

    @Test
    public void preCheckRefusesActionsWithoutCidAndAfterStop() {
        // Before a cloud id exists, getting one is allowed but switching resolution is not.
        assertTrue(request.preCheck(HmcpRequest.ACTION_GET_CLOUD_SERVICE).requestAllow);
        assertFalse(request.preCheck(HmcpRequest.ACTION_SWITCH_RESOLUTION).requestAllow);

        // After stop, even getCloudService is refused.
        request.stopCloudService();

        assertTrue(request.isStopPlay);
        assertFalse(request.preCheck(HmcpRequest.ACTION_GET_CLOUD_SERVICE).requestAllow);
    }

    @Test
    public void refusedSwitchResolutionIsOperation201() throws Exception {
        servers.start();
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());
        // Clearing the success event makes the next wait see only the switch answer.
        callback.events.clear();

        // The refused switch comes back through onResponse with op 201, not through
        // onRequestError.
        request.switchResolution("9", 0, 30);
        waitFor(() -> !callback.events.isEmpty());
        assertEquals("response:201", callback.events.get(0));
    }

    @Test
    public void controlAndCaptureAnswersAreSuccesses() throws Exception {
        servers.start();
        request.getCloudService(0, 0, true);
        waitFor(() -> !callback.events.isEmpty());
        String cid = request.getCloudId();
        List<String> answers = new ArrayList<>();
        // Only the String overload of contronResult records an answer.
        OnContronListener control = new OnContronListener() {
            public void contronLost() {
            }

            public void contronResult(boolean success, String msg) {
                answers.add("control " + success);
            }

            public void contronResult(boolean success, Object msg) {
            }

            public void pinCodeResult(boolean success, String pinCode, String msg) {
            }
        };
        // 223 answers with data, 224 and 225 without (parseResponse decrypts no data for them)
        request.queryX86ControlInfo(cid, control);
        // Each wait holds until the previous answer arrives, so answers stay in call order.
        waitFor(() -> answers.size() == 1);
        request.requestX86ControlDistribute(cid, new ArrayList<>(), control);
        waitFor(() -> answers.size() == 2);
        request.remoteCapture(new RemoteCaptureParameters(), (success, msg) -> answers.add("capture " + success));
        waitFor(() -> answers.size() == 3);
        assertEquals(Arrays.asList("control true", "control true", "capture true"), answers);
    }
}
