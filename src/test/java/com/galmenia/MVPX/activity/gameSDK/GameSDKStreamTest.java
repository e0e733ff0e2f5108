package com.galmenia.MVPX.activity.gameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.hardware.input.InputManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import com.controller.gamepad.GamePadServiceImpl;
import com.controller.input.virtualController.view.DigitalButtonNew;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayQualityLevel;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.net.TokenInterceptor;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import io.welvilio.VRtcContext;

import standin.backend.AppBackend;
import standin.draletro.DraletroServer;
import standin.draletro.StreamServer;

/**
 * A game through the first SDK reaches the playing status on the transport the session hands out,
 * and a D-pad key pressed in the game then reaches the stream server (the stand-ins as its peers).
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKStreamTest {

    private static final int GAMEPAD = 2;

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
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                .setId(KeyCharacterMap.VIRTUAL_KEYBOARD).setName("Virtual").setSources(InputDevice.SOURCE_KEYBOARD).build());
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(GAMEPAD).setName("Gamepad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build());
    }

    @After
    public void tearDown() throws Exception {
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        try {
            pause(500);
        } finally {
            stream.stop();
            server.stop();
            backend.stop();
        }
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
        createSurfaces(game.get().getWindow().getDecorView());
        // a moment in the playing status, then the key from the TV's remote
        pause(1000);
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

    private void pressGamepadA() {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent a = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, GAMEPAD, 0, 0, InputDevice.SOURCE_GAMEPAD);
            shadowOf(a).setDevice(InputDevice.getDevice(GAMEPAD));
            game.get().getWindow().getDecorView().dispatchKeyEventPreIme(a);
        }
    }

    /** As the compositor does for a shown SurfaceView: its surface is created. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        if (view instanceof DigitalButtonNew && text.equals(((DigitalButtonNew) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void pause(long ms) throws InterruptedException {
        // on the looper's clock, which await moves no faster than real time
        long end = SystemClock.uptimeMillis() + ms;
        await(() -> SystemClock.uptimeMillis() > end);
    }

    private boolean received(String line) {
        return stream.received().contains(line);
    }

    /** The SDK's screenshot is the stream server's picture of the game. */
    @Test
    public void screenshotComesFromTheStreamServer() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        final byte[][] picture = {null};
        APIFactory.createILightPlay().startScreenshot(new OnScreenshotCallBack() {
            @Override
            public void onSuccess(byte[] data) {
                picture[0] = data;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        await(() -> picture[0] != null);
        assertTrue(BitmapFactory.decodeByteArray(picture[0], 0, picture[0].length) != null);
        assertTrue(received("LS /screenshot flowId=flow-100002 -> screenshot-1.jpg (" + picture[0].length + " bytes)"));
    }

    /** Recording, pause and resume, bitrate and resolution go to the game over the control channel. */
    @Test
    public void sessionRequestsReachTheGame() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        ILightPlay play = APIFactory.createILightPlay();
        play.startRecording();
        play.stopRecording();
        play.pauseGame();
        play.resumeGame();
        play.setBitRateKbps(8000);
        play.setQuality(PlayQualityLevel.P720);
        await(() -> received("av control setting resolution 1056x720"));
        assertTrue(received("av control setting recording start") && received("av control setting recording stop"));
        assertTrue(received("av control setting game pause") && received("av control setting game resume"));
        assertTrue(received("av control bitrate/quality 8000"));
    }

    /** The game asks for its picture to be saved: the SDK fetches it and puts it in the album. */
    @Test
    public void cloudTaskSavesTheGamesPicture() throws Exception {
        stream.cloudTasks = "2:shot.jpg";
        playThenPressUp(3, "av control key vk=32806");
        await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(received("LS /getFile fileName=shot.jpg (1093 bytes)"));
    }

    /** The game asks for a picture: the one picked in the album is uploaded to it. */
    @Test
    public void cloudTaskUploadsAPickedPicture() throws Exception {
        stream.cloudTasks = "3";
        playThenPressUp(3, "av control key vk=32806");
        await(() -> shadowOf(game.get()).peekNextStartedActivityForResult() != null);
        IntentForResult pick = shadowOf(game.get()).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked.jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        shadowOf(game.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // as a device's main looper does at once: the upload dialog shows while the game is on
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> received("LS /putFile fileName=cGlja2Vk.jpg type=null (4 bytes)"));
    }

    /** In a game the SDK pings the other area it is given, and its stream server answers. */
    @Test
    public void areaRttPingIsAnswered() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        await(() -> received("rtt ping echoed /rtt?flow_id=flow-100002"));
    }

    /** The on-screen gamepad over the game: its A button reaches the game. */
    @Test
    public void virtualGamepadButtonReachesTheGame() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        new GamePadServiceImpl().showGamePad();
        View[] a = {null};
        await(() -> (a[0] = findText(game.get().getWindow().getDecorView(), "A")) != null && a[0].getWidth() > 0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        await(() -> received("av control gamepad 0 buttons=0x1000 LT=0 RT=0 LS=(0,0) RS=(0,0)"));
    }

    /** In the gamepad's mouse mode its A button is the left mouse button: the same press and release as a mouse click. */
    @Test
    public void gamepadMouseModeClicks() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        APIFactory.createILightPlay().openGamePadMouseMode(true);
        pressGamepadA();
        await(() -> received("av control mouse 7 1") && received("av control mouse 8 1"));
    }

    @Test
    public void moonlightPlaysAndTakesKeys() throws Exception {
        playThenPressUp(2, "moon key vk=32806");
    }

    /** VRTC: the keys and, once its session counts as connected, the gamepad; the tools' pacing mode reaches the decoders. */
    @Test
    public void vrtcPlaysAndTakesKeys() throws Exception {
        // the pacing mode a debug tool set in an earlier run (LightPlayToolReceiver keeps it)
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "pacing_mode", "2");
        playThenPressUp(1, "vrtc control key vk=32806");
        assertEquals(2, VRtcContext.pacingMode());
        pressGamepadA();
        await(() -> received("vrtc control gamepad 1 buttons=0x1000 LT=0 RT=0 LS=(0,0) RS=(0,0)"));
    }

    /** Esc to the 退出 button and Esc back: focus returns to the game, and up reaches it again. */
    @Test
    public void keysReachTheGameAfterFocusComesBack() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        View decor = game.get().getWindow().getDecorView();
        for (int code : new int[] {KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_DPAD_UP}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, code);
                shadowOf(key).setDevice(InputDevice.getDevice(key.getDeviceId()));
                if (!decor.dispatchKeyEventPreIme(key)) decor.dispatchKeyEvent(key);
            }
            // the activity drops an Esc within 200 ms (real time) of the last
            pause(500);
        }
        await(() -> stream.received().stream().filter(line -> line.startsWith("av control key vk=32806 state=3")).count() == 2);
    }

    /** A tap on the game, and a mouse moved over it and clicked, reach the game. */
    @Test
    public void touchAndMouseReachTheGame() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        View decor = game.get().getWindow().getDecorView();
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = decor.getWidth() / 2f;
        at.y = decor.getHeight() / 2f;
        MotionEvent.PointerCoords quarter = new MotionEvent.PointerCoords();
        quarter.x = at.x / 2;
        quarter.y = at.y / 2;
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.id = 0;
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.id = 0;
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {finger},
                    new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        decor.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, new MotionEvent.PointerProperties[] {mouse},
                new MotionEvent.PointerCoords[] {quarter}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {mouse}, new MotionEvent.PointerCoords[] {quarter},
                    0, action == MotionEvent.ACTION_DOWN ? MotionEvent.BUTTON_PRIMARY : 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        }
        await(() -> received("av control mouse 7 1") && received("av control mouse 8 1"));
        assertTrue(received("av control touch id=0 action=8 x=0.5 y=0.5") && received("av control touch id=0 action=9 x=0.5 y=0.5"));
        assertTrue(stream.received().stream().anyMatch(line -> line.matches("av control mouse button \\d+ \\d+ flags=9")));
    }

    /** The game view changes size: a second later the stream server is asked for a stream of the new shape. */
    @Test
    public void resizedViewChangesTheResolution() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        View view = game.get().findViewById(R.id.lightPlayView);
        view.getLayoutParams().height = view.getHeight() / 2;
        view.requestLayout();
        await(() -> received("LS /changeResolution 1465x1080"));
    }

    /** The SDK restarts the game on its stream server. */
    @Test
    public void restartGameReachesTheStreamServer() throws Exception {
        playThenPressUp(3, "av control key vk=32806");
        final String[] result = {null};
        APIFactory.createILightPlay().restartGame(new OnRestartGameCallBack() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailed(String msg) {
                result[0] = "failed " + msg;
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertTrue(stream.received().stream().anyMatch(line -> line.startsWith("LS /restartGame {\"flowId\":\"flow-100002\",\"gid\":5001,")
                && line.contains("\"sdkVersion\":\"7.40.44\"")));
    }
}
