package com.privilin.hmcp.rtc.widgets.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.content.Context;

import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.rtc.widgets.RtcSurfaceViewRenderer;
import com.privilin.hmcp.widgets.HmcpVideoView;

import org.junit.Test;
import org.webrtc.privilin.WebSocketSignalClient;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * The WebRTC player's render views: a re-created view releases the EGL surface of the one it
 * replaces. Its signalling socket client ends its thread when disconnected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRtcPlayerTest {

    static class CountingRenderer extends RtcSurfaceViewRenderer {
        int released;

        CountingRenderer(Context context) {
            super(context);
        }

        @Override
        public void releaseEglSurface() {
            released++;
        }
    }

    @Test
    public void recreatedRenderViewReleasesTheOldSurface() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceManager.getInstance().init(app, null);
        BaseRtcPlayer player = new BaseRtcPlayer(app, new HmcpVideoView(app), null);
        player.initVideoView(app);
        // the renderer an earlier setRender left in place
        CountingRenderer old = new CountingRenderer(app);
        player.mRenderView = old;
        player.viewRender = old;

        player.setRender(BaseRtcPlayer.RENDER_SURFACE_VIEW);

        assertEquals(1, old.released);
        assertNotSame(old, player.viewRender);
    }

    private static Set<Thread> socketThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RtcWebSocketClient")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void disconnectedSocketClientEndsItsThread() throws Exception {
        Set<Thread> before = socketThreads();
        RtcWebSocketClient client = new RtcWebSocketClient(RuntimeEnvironment.getApplication(), "ws://127.0.0.1:9/signal?cid=c",
                new RtcWebSocketClient.RtcWebSocketConnectOptions(),
                (WebSocketSignalClient.IWebSocketConnectionEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{WebSocketSignalClient.IWebSocketConnectionEvent.class}, (p, method, args) -> null));
        Set<Thread> created = socketThreads();
        created.removeAll(before);
        assertEquals(1, created.size());

        client.disconnect();

        Thread thread = created.iterator().next();
        thread.join(3000);
        assertFalse(thread.isAlive());
    }
}
