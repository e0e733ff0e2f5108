package com.privilin.hmcp.rtc.widgets.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.content.Context;

import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.rtc.widgets.RtcSurfaceViewRenderer;
import com.privilin.hmcp.widgets.HmcpVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The WebRTC player's render views: a re-created view releases the EGL surface of the one it
 * replaces.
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
}
