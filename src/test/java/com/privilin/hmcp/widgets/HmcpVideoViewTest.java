package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view's status flow as the application sees it: play(Bundle) parameter handling, and the
 * access socket's operations (queue, instance, stream url, game over) turned into status callbacks
 * to the listener taken from the view's Context; and the SDK's text-entry dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpVideoViewTest {
    private ListenerContext context;
    private HmcpVideoView view;

    /**
     * A Context that is the player listener, as the app's activity is.
     */
    static class ListenerContext extends ContextWrapper implements HmcpPlayerListener {
        // the SDK calls back from its socket threads too, while a test reads them
        final List<JSONObject> statuses = new CopyOnWriteArrayList<>();
        final List<JSONObject> scenes = new CopyOnWriteArrayList<>();

        ListenerContext(Context base) {
            super(base);
        }

        int lastStatus() throws Exception {
            return statuses.get(statuses.size() - 1).getInt("status");
        }

        JSONObject lastData() throws Exception {
            return new JSONObject(statuses.get(statuses.size() - 1).getString("data"));
        }

        @Override
        public void HmcpPlayerStatusCallback(String msg) {
            try {
                statuses.add(new JSONObject(msg));
            } catch (Exception e) {
                throw new AssertionError(msg);
            }
        }

        @Override
        public void onSceneChanged(String msg) {
            try {
                scenes.add(new JSONObject(msg));
            } catch (Exception e) {
                throw new AssertionError(msg);
            }
        }

        @Override
        public void onCloudDeviceStatus(String s) {
        }

        @Override
        public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        }

        @Override
        public void onError(ErrorType errorType, String s) {
        }

        @Override
        public void onExitQueue() {
        }

        @Override
        public void onInputDevice(int i, int i1) {
        }

        @Override
        public void onInputMessage(String s) {
        }

        @Override
        public void onInterceptIntent(String s) {
        }

        @Override
        public void onMessage(String s) {
        }

        @Override
        public void onMiscResponse(String s) {
        }

        @Override
        public void onNetworkChanged(NetWorkState netWorkState) {
        }

        @Override
        public void onPermissionNotGranted(String s) {
        }

        @Override
        public void onPlayStatus(int i, long l, String s) {
        }

        @Override
        public void onPlayerError(String s, String s1) {
        }

        @Override
        public void onSuccess() {
        }
    }

    @Before
    public void setUp() {
        HmcpManager.INIT_SUCCESS = true;
        HmcpManager.getInstance().setHmcpSaasAuthUrl("http://127.0.0.1:9/s/rest/api");
        context = new ListenerContext(RuntimeEnvironment.getApplication());
        ResourceManager.getInstance().init(context, null);
        view = new HmcpVideoView(context);
    }

    @After
    public void tearDown() {
        HmcpManager.INIT_SUCCESS = false;
    }

    private Bundle playBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putLong("playTime", 0);
        bundle.putInt("priority", 0);
        bundle.putString("appName", "com.example.game");
        bundle.putString("appChannel", "ch");
        bundle.putString("cToken", "ctoken");
        bundle.putString("extraId", "extra");
        bundle.putInt("streamType", StreamType.WEBRTC.ordinal());
        return bundle;
    }

    private void access(int operation, String data) {
        String payload = "{\"operation\":" + operation + (data == null ? "" : ",\"data\":" + data) + "}";
        com.alibaba.fastjson.JSONObject message = new com.alibaba.fastjson.JSONObject();
        message.put("type", 2);
        message.put("payload", payload);
        view.handleMessage(message.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playBundleIsCheckedThenReportsReady() throws Exception {
        Bundle noToken = playBundle();
        noToken.remove("cToken");
        view.play(noToken);
        assertEquals(6, context.lastStatus());

        HmcpManager.INIT_SUCCESS = false;
        view.play(playBundle());
        assertEquals(6, context.lastStatus());

        HmcpManager.INIT_SUCCESS = true;
        view.play(playBundle());
        assertEquals(1, context.lastStatus());
        assertEquals(ScreenOrientation.LANDSCAPE, view.getScreenOrientation());
        assertTrue(HmcpManager.getInstance().isRtcStream());
    }

    @Test
    public void instanceOperationsReportWaitScene() throws Exception {
        view.play(playBundle());
        access(11, null);
        assertEquals(8, context.lastStatus());
        assertEquals("wait", context.scenes.get(context.scenes.size() - 1).getString("sceneId"));
    }

    @Test
    public void streamUrlIsHandedOnAndGameOverEndsTheSession() throws Exception {
        view.play(playBundle());
        access(5, "{\"streamType\":\"WEBRTC\",\"inputUrl\":\"\",\"screenUrl\":\"\","
                + "\"webRtcInfo\":{\"signalUrl\":\"ws://127.0.0.1:9/s\",\"coTurnUrl\":\"turn:127.0.0.1:9\",\"roomId\":\"r\"}}");
        assertEquals(14, context.lastStatus());
        assertEquals(1, view.curConnectState);

        access(4, null);
        assertEquals(15, context.lastStatus());
        assertEquals(5, view.mPlayerState);
    }

    @Test
    public void accessConnectedBeforeStreamIsStatus8AndDisconnectRetries() throws Exception {
        view.play(playBundle());
        view.onResponse(1, "");
        assertEquals(8, context.lastStatus());
        view.onResponse(-1, "closed");
        assertEquals(1, view.mWsReconnectCount);
    }

    /**
     * Records the window token each hide request names.
     */
    @Implements(InputMethodManager.class)
    public static class TokenShadow extends ShadowInputMethodManager {
        static final List<IBinder> hidden = new ArrayList<>();

        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
            hidden.add(windowToken);
            return super.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
        }
    }

    @Test
    @Config(shadows = TokenShadow.class)
    public void closingTheInputDialogHidesTheKeyboardOfItsWindow() {
        InputEditDialog dialog = new InputEditDialog(Robolectric.setupActivity(Activity.class), null, null, "");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        IBinder token = dialog.getMessageEditText().getWindowToken();
        assertNotNull(token);

        dialog.cancel();

        assertEquals(token, TokenShadow.hidden.get(TokenShadow.hidden.size() - 1));
    }
}
