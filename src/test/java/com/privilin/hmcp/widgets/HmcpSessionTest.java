package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.StreamType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.privilin.HmRtcGlobalConfig;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.hmcp.HmcpServers;

/**
 * A session the way the app runs it, against the SDK's server stand-in: init (108) and its config
 * map, play (211), the access socket's queue and stream info, signalling and the engine's first
 * delivered frame giving status 102, the instance time running out, and release sending 214.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpSessionTest {
    /**
     * Filled by start(); tearDown calls stop() on it.
     */
    private HmcpServers servers;
    private HmcpVideoViewTest.ListenerContext context;
    private HmcpVideoView view;
    /**
     * Index of the next status in context.statuses to answer. It is kept across play() calls, so
     * the second call in a test never answers a status twice.
     */
    private int answered;

    @After
    public void tearDown() {
        // view is null when start() failed before creating it.
        if (view != null) {
            view.release();
        }
        servers.stop();
        // Properties and static fields outlive the test in this JVM, so each one start() may have
        // set is cleared here.
        for (String key : new String[]{"hmcp.standin.stream", "hmcp.standin.signal", "hmcp.standin.queue", "hmcp.standin.playSeconds"}) {
            System.clearProperty(key);
        }
        // Without this reset, the next start() would see the previous test's init and not wait for
        // its own.
        HmcpManager.INIT_SUCCESS = false;
        // Undoes the 20 s that start() sets on this static field.
        HmRtcGlobalConfig.rtc_signalv2_signalv1delaytime = 1000;
    }

    private void start(String... settings) throws Exception {
        // Settings come as key/value pairs. An odd count throws at settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        servers = new HmcpServers();
        servers.start();
        // settings other tests of this JVM change
        HmcpManager.getInstance().setHmcpSaasAuthUrl(System.getProperty("hmcp.saas.url"));
        Constants.USE_AES_ENCRYPT = true;
        // the socket.io fallback waits for the v2 offer longer than a loaded test machine takes
        HmRtcGlobalConfig.rtc_signalv2_signalv1delaytime = 20_000;
        context = new HmcpVideoViewTest.ListenerContext(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSceneChanged(String msg) {
                super.onSceneChanged(msg);
                // as the app does, the "play" scene switches to the best resolution (the last one listed)
                if (msg.contains("\"sceneId\":\"play\"")) {
                    List<ResolutionInfo> infos = HmcpManager.getInstance().getResolutionDatas();
                    // Throws if the list is empty. view is assigned further down, before play()
                    // can bring the scene.
                    view.onSwitchResolution(0, infos.get(infos.size() - 1), 0);
                }
            }
        };
        ResourceManager.getInstance().init(context, null);
        Bundle init = new Bundle();
        init.putString(HmcpManager.ACCESS_KEY_ID, "bid");
        init.putString(HmcpManager.CHANNEL_ID, "tv");
        HmcpManager.getInstance().init(init, context, null, true, true);
        // waitFor returns after about 10 s even if init never succeeds, and the test then fails
        // later.
        waitFor(() -> HmcpManager.INIT_SUCCESS);
        // as the app does once init succeeded: SurfaceView rendering
        HmcpManager.getInstance().setVideoViewType(1);
        view = new HmcpVideoView(context);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putString("appName", "com.standin.game1");
        bundle.putString("cToken", "ctoken");
        // The bundle carries the enum's ordinal, so reordering StreamType changes what is asked
        // for.
        bundle.putInt("streamType", StreamType.WEBRTC.ordinal());
        view.play(bundle);
    }

    /** Answers the statuses the way the app's activity does, until the condition holds. */
    private void play(BooleanSupplier until) throws Exception {
        // At most 400 rounds of 25 ms real time plus 25 ms of main-looper time, about 10 s each.
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            // Answers every status that arrived since the last round, in arrival order.
            for (; answered < context.statuses.size(); answered++) {
                int status = context.statuses.get(answered).getInt("status");
                if (status == 1) {
                    view.play();
                } else if (status == 7) {
                    view.entryQueue();
                }
            }
            Thread.sleep(25);
            // The main looper is paused under Robolectric. Idling it by the slept time runs the
            // callbacks posted meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("statuses " + context.statuses + "\nstand-in " + servers.record(), until.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /**
     * True if the status was reported at any time, not only if it was the latest.
     */
    private boolean status(int status) {
        for (JSONObject callback : context.statuses) {
            if (callback.optInt("status") == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches at the start of a record line, unlike the input test's contains.
     */
    private boolean recorded(String prefix) {
        for (String line : servers.record()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void queuedGamePlaysFromTheFirstFrameUntilTheTimeIsUpAndReleaseSends214() throws Exception {
        start("hmcp.standin.queue", "2", "hmcp.standin.playSeconds", "4");
        play(() -> status(102));
        assertTrue(status(13));
        // the instance after the queue (status 16) is told in the text of the config map init (108) brought
        assertTrue(context.statuses.stream().anyMatch(callback -> callback.optInt("status") == 16
                && "instance ready after a queue of 2".equals(callback.optString("data"))));
        assertTrue(recorded("signal v2 got answer"));
        assertTrue(recorded("peer connected"));
        assertTrue(context.scenes.toString().contains("\"sceneId\":\"play\""));

        // Continues answering from where the first play() call stopped.
        play(() -> status(24));
        // the switch the "play" scene asked for ends in "cred", and no second one follows
        assertTrue(context.scenes.toString().contains("\"sceneId\":\"cred\""));
        assertEquals(1, servers.record().stream().filter(line -> line.startsWith("saas 213")).count());
        assertTrue(status(32));
        view.release();
        waitFor(() -> recorded("saas 214"));
        assertTrue(recorded("saas 214 release cid=standin-cid-"));
    }

    @Test
    public void socketIoSignallingPlaysToo() throws Exception {
        start("hmcp.standin.signal", "v1");
        play(() -> status(102));
        assertTrue(recorded("signal v1 got answer"));
    }

    @Test
    public void rtmpStreamSwitchesThePlayer() throws Exception {
        start("hmcp.standin.stream", "rtmp");
        // the stand-in reads the player's url on its own thread, so its record may follow status 102
        play(() -> status(102) && recorded("rtmp play rtmp://"));
    }
}
