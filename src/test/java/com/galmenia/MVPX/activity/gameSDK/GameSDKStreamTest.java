package com.galmenia.MVPX.activity.gameSDK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.input.InputManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import com.draletro.core.gameFlow.GameFlowManager;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.net.TokenInterceptor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.backend.AppBackend;
import standin.draletro.DraletroServer;
import standin.draletro.StreamServer;

/**
 * A game through the first SDK reaches the playing status on the transport the session hands out,
 * and a D-pad key pressed in the game then reaches the stream server (the stand-ins as its peers).
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKStreamTest {

    private AppBackend backend;
    private DraletroServer server;
    private StreamServer stream;
    private ActivityController<GameSDKActivity> game;

    @Before
    public void setUp() throws Exception {
        backend = new AppBackend(AppBackend.DEFAULT_PORT);
        backend.start();
        server = new DraletroServer();
        server.start();
        stream = new StreamServer();
        stream.start();
        TokenInterceptor.refreshToken();
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, s.name);
            Service service = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class), intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), service.onBind(intent));
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.tv.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                .setId(KeyCharacterMap.VIRTUAL_KEYBOARD).setName("Virtual").setSources(InputDevice.SOURCE_KEYBOARD).build());
    }

    @After
    public void tearDown() throws Exception {
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        stream.stop();
        server.stop();
        backend.stop();
    }

    /** Real time and the looper clock run together, as on a device. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }

    private void playThenPressUp(int protocol, String keyLine) throws Exception {
        server.protocol = protocol;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSDKActivity.class).putExtra("gameId", "1");
        game = Robolectric.buildActivity(GameSDKActivity.class, intent).setup();
        await(() -> GameFlowManager.getInstance().isPlaying());
        // a moment in the playing status, then the key from the TV's remote
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_DPAD_UP);
            shadowOf(key).setDevice(InputDevice.getDevice(key.getDeviceId()));
            game.get().getWindow().getDecorView().dispatchKeyEventPreIme(key);
        }
        await(() -> stream.received().stream().anyMatch(line -> line.startsWith(keyLine)));
    }

    /** The keyboard button below the game (Esc, then left) opens the TV keyboard; a letter reaches the game. */
    @Test
    public void tvKeyboardLetterReachesTheGame() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        View keyboard = game.get().findViewById(R.id.ll_keyboard);
        assertTrue(keyboard.isShown());
        keyboard.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button q = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = findText(window, "q");
            q = found == null ? q : (Button) found;
        }
        q.performClick();
        await(() -> stream.received().contains("av control key vk=81 state=3 flag=0"));
    }

    private static View findText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void moonlightPlaysAndTakesKeys() throws Exception {
        playThenPressUp(2, "moon key vk=32806");
    }

    @Test
    public void webSocketAvPlaysAndTakesKeys() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
    }

    @Test
    public void vrtcPlaysAndTakesKeys() throws Exception {
        playThenPressUp(1, "vrtc control key vk=32806");
    }
}
