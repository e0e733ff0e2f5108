package com.galmenia.MVPX.activity.gameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.net.TokenInterceptor;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.backend.AppBackend;
import standin.draletro.DraletroServer;

/**
 * A game start through the first SDK (GameSDKActivity, game 1 is not an hmy game) against the
 * backend stand-in and the SDK's server stand-in, which -Ddraletro.host (the pom) points it at.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKActivityTest {

    private AppBackend backend;
    private DraletroServer server;
    private ActivityController<GameSDKActivity> game;

    @Before
    public void setUp() throws Exception {
        backend = new AppBackend(AppBackend.DEFAULT_PORT);
        backend.start();
        server = new DraletroServer();
        server.start();
        TokenInterceptor.refreshToken();
        Application app = RuntimeEnvironment.getApplication();
        // Every service the manifest declares is created and its binder registered, so the app's
        // and the SDK's bindService calls connect inside Robolectric.
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, s.name);
            Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), service.onBind(intent));
        }
    }

    @After
    public void tearDown() throws Exception {
        // game is null when a test never started one, and already destroyed when a test did it
        // itself; it must be destroyed only once.
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        // the SDK closes its websocket 200 ms after the release, on the looper's clock
        long end = SystemClock.uptimeMillis() + 500;
        try {
            await(() -> SystemClock.uptimeMillis() > end);
        } finally {
            // Stopped in finally so a timed-out wait still frees AppBackend.DEFAULT_PORT, the same
            // fixed port every test binds.
            server.stop();
            backend.stop();
        }
    }

    private GameSDKActivity startGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSDKActivity.class).putExtra("gameId", "1");
        game = Robolectric.buildActivity(GameSDKActivity.class, intent).setup();
        return game.get();
    }

    /** Real time and the looper clock run together, as on a device. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms of real time, then moves the main looper 50 ms. It gives up
        // after 20 s of real time and then fails through the assertion below.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Server lines are cut to 60 characters and client/report lines dropped, so the failure
        // message stays readable.
        assertTrue("not reached in time, toast " + ShadowToast.getTextOfLatestToast() + ", stand-in got " + server.received().stream()
                .filter(line -> !line.contains("client/report")).map(line -> line.substring(0, Math.min(60, line.length())))
                .collect(Collectors.toList()), done.getAsBoolean());
    }

    /**
     * Prefix match against every line the server has received since setUp, not only the latest.
     */
    private boolean received(String prefix) {
        return server.received().stream().anyMatch(line -> line.startsWith(prefix));
    }

    @Test
    public void gameReachesPreparedAndThePlayView() throws Exception {
        GameSDKActivity activity = startGame();
        await(() -> activity.findViewById(R.id.fl_game).getVisibility() == View.VISIBLE);
        assertEquals("100.00%", ((TextView) activity.findViewById(R.id.tv_load_progress)).getText().toString());
        assertTrue(received("WS 7 launch game 5001"));
        assertTrue(received("WS 17 game status 1"));
    }

    @Test
    public void aStartWhileAGameIsLiveLaunchesOnItsOwnWebsocket() throws Exception {
        GameSDKActivity first = startGame();
        await(() -> first.findViewById(R.id.fl_game).getVisibility() == View.VISIBLE);
        // startGame overwrites game, so this controller is kept to destroy the first activity at
        // the end; tearDown only sees the second.
        ActivityController<GameSDKActivity> firstGame = game;
        String firstOpen = server.received().stream().filter(line -> line.startsWith("WS open")).reduce((a, b) -> b).get();
        // The token is the text from "token=" up to the first '&'; "WS open ?token=abc&x=1" gives
        // "token=abc".
        String firstToken = firstOpen.substring(firstOpen.indexOf("token="), firstOpen.indexOf('&'));
        // Lines before this count belong to the first game, so skip(before) sees only what the
        // second start sent.
        int before = server.received().size();
        startGame();
        await(() -> server.received().stream().skip(before).anyMatch(line -> line.startsWith("WS 7 launch")));
        List<String> ws = server.received().stream().skip(before)
                .filter(line -> line.startsWith("WS open") || line.startsWith("WS 7 launch")).collect(Collectors.toList());
        // launch > 0 means a socket opened before the launch; that open must not carry the first
        // game's token.
        int launch = ws.indexOf(ws.stream().filter(line -> line.startsWith("WS 7 launch")).findFirst().get());
        // the new session connects with its own token before it launches, not over the first one's socket
        assertTrue(ws.toString(), launch > 0 && !ws.get(launch - 1).contains(firstToken));
        firstGame.pause().stop().destroy();
    }

    @Test
    public void sessionQueueShowsTheRankThenPrepares() throws Exception {
        // A queue of 2 makes the queue view show before the game prepares.
        server.sessionQueue = 2;
        GameSDKActivity activity = startGame();
        await(() -> activity.findViewById(R.id.fl_queue_up).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_queue_up_total)).getText().toString());
        await(() -> activity.findViewById(R.id.fl_game).getVisibility() == View.VISIBLE);
        assertTrue(received("WS 21 launch rank, 0 ahead of 2"));
    }

    @Test
    public void refusedApplyReachesOnErrorAndEndsTheGame() throws Exception {
        server.refuseApply = 3400033;
        GameSDKActivity activity = startGame();
        await(activity::isFinishing);
        assertEquals("1010-余额不足", ShadowToast.getTextOfLatestToast());
        // the stream monitor's reporters start once the game shows, so none wrote its lag cache
        assertFalse(new File(activity.getFilesDir(), "lagged_detail").exists());
    }

    @Test
    public void backOutOfTheQueueReleasesTheSession() throws Exception {
        // A queue of 100 keeps the queue view up while back is pressed.
        server.sessionQueue = 100;
        GameSDKActivity activity = startGame();
        await(() -> activity.findViewById(R.id.fl_queue_up).getVisibility() == View.VISIBLE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idled so the confirm dialog is added before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) f.getView().findViewById(R.id.btn_left).performClick();
        }
        assertTrue(activity.isFinishing());
        // Destroyed here, not in tearDown, so the release and the exit are awaited within this
        // test.
        game.pause().stop().destroy();
        await(() -> received("union release of session") && received("WS 9 exit game 5001"));
    }

    @Test
    public void uploadLogPutsTodaysLogsInTheObjectStore() throws Exception {
        // A refused apply makes the game finish on its own before MainActivity is built.
        server.refuseApply = 3400033;
        await(startGame()::isFinishing);
        game.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // Idled so the tab switch has shown llUpdateLog before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llUpdateLog).performClick();
        // String.valueOf turns a null toast, before any has shown, into "null", so startsWith does
        // not throw.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("日志上传成功"));
        // The count in the toast must equal the number of objects the server stored.
        assertEquals("日志上传成功：" + server.objects().size(), ShadowToast.getTextOfLatestToast());
        assertTrue(server.objects().keySet().iterator().next().startsWith("sdk-error-log/android/"));
    }

    @Test
    public void uploadLogFinishesWithAnEarlierDaysLogBeside() throws Exception {
        server.refuseApply = 3400033;
        await(startGame()::isFinishing);
        game.pause().stop().destroy();
        // A log file named for an earlier day in the logger directory; the upload must leave it in
        // place.
        File older = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logger"), "2020.01.01_0.csv");
        assertTrue(older.createNewFile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llUpdateLog).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("日志上传成功"));
        assertTrue("an earlier day's log stays", older.exists());
    }
}
