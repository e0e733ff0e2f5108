package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmenia.MVPX.databinding.ActivityHmPlayBinding;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.enums.StreamType;
import com.privilin.hmcp.widgets.beans.VirtualOperateType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.hmcp.HmcpServers;

/**
 * Input on the view the app inflates, during a game against the SDK's server stand-in: keys,
 * gamepad buttons, the local keyboard, touches, the mouse and virtual keys reach the instance, and
 * the cloud IME type is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmcpVideoViewInputTest {
    private HmcpServers servers;
    private HmcpVideoViewTest.ListenerContext context;
    private HmcpVideoView view;
    private android.graphics.Point screen;
    @Rule
    public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        if (test.getMethodName().equals("aGamepadButtonTouchesWhereTheServersKeyMapSays")) {
            System.setProperty("hmcp.standin.keyMap", "{\"buttonMappingsList\":[{\"buttonA\":{\"x\":0.25,\"y\":0.75}}]}");
        }
        if (test.getMethodName().equals("enterInTheGamesTextFieldIsSentOnceThenTheDpadReachesTheGame")) {
            System.setProperty("hmcp.standin.ime", "1");
        }
        servers = new HmcpServers();
        servers.start();
        HmcpManager.getInstance().setHmcpSaasAuthUrl(System.getProperty("hmcp.saas.url"));
        Constants.USE_AES_ENCRYPT = true;
        context = new HmcpVideoViewTest.ListenerContext(RuntimeEnvironment.getApplication());
        ResourceManager.getInstance().init(context, null);
        Bundle init = new Bundle();
        init.putString(HmcpManager.ACCESS_KEY_ID, "bid");
        init.putString(HmcpManager.CHANNEL_ID, "tv");
        HmcpManager.getInstance().init(init, context, null, true, true);
        waitFor(() -> HmcpManager.INIT_SUCCESS);
        HmcpManager.getInstance().setVideoViewType(1);
        view = ActivityHmPlayBinding.inflate(LayoutInflater.from(context).cloneInContext(context)).hmcpVideoView;
        screen = com.privilin.hmcp.virtual.HmVirtualDeviceUtils.getDisplayMetrics(context);
        Bundle bundle = new Bundle();
        bundle.putString("appName", "com.standin.game1");
        bundle.putString("cToken", "ctoken");
        bundle.putInt("streamType", StreamType.WEBRTC.ordinal());
        view.play(bundle);
        view.play();
        waitFor(() -> context.statuses.toString().contains("\"status\":102") && recorded("input open"));
        view.measure(View.MeasureSpec.makeMeasureSpec(screen.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.y, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, screen.x, screen.y);
        assertTrue(view.requestFocus());
    }

    @After
    public void tearDown() {
        servers.stop();
        view.release();
        HmcpManager.INIT_SUCCESS = false;
        System.clearProperty("hmcp.standin.keyMap");
        System.clearProperty("hmcp.standin.ime");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private boolean recorded(String part) {
        return servers.record().stream().anyMatch(line -> line.contains(part));
    }

    private void assertArrives(String part) throws Exception {
        waitFor(() -> recorded(part));
        assertTrue(part + " not in " + servers.record(), recorded(part));
    }

    private void key(int keyCode) {
        long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
        }
    }

    private static MotionEvent fingers(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private HmcpHideEditText field() {
        HmcpHideEditText field = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof HmcpHideEditText) {
                field = (HmcpHideEditText) view.getChildAt(i);
            }
        }
        return field;
    }

    @Test
    public void keysAndGamepadButtonsReachTheInstance() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertArrives("keyDown:38");
        assertArrives("keyUp:38");
        key(KeyEvent.KEYCODE_BUTTON_A);
        assertArrives("gamePad:" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A) + ":1");
        key(KeyEvent.KEYCODE_BACK);
        assertArrives("inputDevice:1,1");
        assertTrue(servers.record().toString(), !recorded(KeyEvent.KEYCODE_BACK + ":0"));
        view.sendKeyEvent(com.privilin.hmcp.device.input.enums.KeyType.BACK);
        assertArrives(KeyEvent.KEYCODE_BACK + ":0");
    }

    @Test
    public void theGamepadsCrossKeyUpIsSentAsTheVerticalHat() throws Exception {
        // 997 is the cross key's up
        view.sendGamepadKeyEvent(997, KeyEvent.ACTION_DOWN, 0f, 0f, 0f, 0f);
        assertArrives("ABS_HAT0Y:-1.0000");
        assertTrue(servers.record().toString(), !recorded("ABS_HAT0X:-1.0000"));
    }

    @Test
    public void aGamepadButtonTouchesWhereTheServersKeyMapSays() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_A);
        assertArrives("mouse:1:0.2500,0.7500");
    }

    @Test
    public void aKeyboardMappingKeepsTheDefaultDpadMapping() {
        HashMap<String, String> meta = new HashMap<>();
        meta.put("key_map_content_tv", "{\"version\":\"2\",\"isJoypad2Dpad\":true,\"buttonMappingsList\":[{\"buttonA\":{\"x\":0.25,\"y\":0.75}}]}");
        meta.put("default_keyboard_dpad_map_content", "{\"buttonMappingsList\":[{\"buttonUp\":{\"x\":0.5,\"y\":0.5}}]}");
        meta.put("key_map_content", "{\"mapping\":[{\"keyCode\":29,\"x\":0.1,\"y\":0.1}]}");
        view.onReceiveMetaInfos(AbsIjkVideoView.META_INFOS_RECEIVED, meta, null, null, null);
        // the D-pad up of the default map, the keyboard's A and the gamepad's A
        assertEquals("[19, 29, 96]", new TreeSet<>(view.mEventMappingModel.getMappingEventMap().keySet()).toString());
    }

    @Test
    public void localKeyboardSendsTextAndEnter() throws Exception {
        view.switchLocalKeyboard(true);
        HmcpHideEditText field = field();
        field.append("a");
        long now = SystemClock.uptimeMillis();
        field.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        field.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        field.append("b");
        assertArrives("textIM:a");
        assertArrives("textIM:b");
        // the field takes no "\n" for its text watcher to send as a second Enter
        assertEquals(Arrays.asList("input text: keyDown:13", "input text: keyUp:13"),
                servers.record().stream().filter(line -> line.endsWith(":13")).collect(Collectors.toList()));
    }

    @Test
    public void theKeyboardsDoneKeyWithoutImeOptionsSendsEnter() throws Exception {
        view.switchLocalKeyboard(true);
        // the input method reports Done as an editor action with no key event
        field().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertArrives("keyDown:13");
        assertArrives("keyUp:13");
    }

    @Test
    public void enterInTheGamesTextFieldIsSentOnceThenTheDpadReachesTheGame() throws Exception {
        // the page with the game shown, in an Activity's window out of touch mode as on a TV; a
        // second into the game its text field opens (setUp)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ((View) view.getParent()).setVisibility(View.VISIBLE);
        Robolectric.setupActivity(Activity.class).setContentView(view.getRootView());
        shadowOf(Looper.getMainLooper()).idle();
        HmcpHideEditText field = field();
        // open once the cloud IME query that its startIM asks is answered
        waitFor(() -> field.isFocused() && recorded("answered imeType"));
        assertTrue(field.isFocused());
        key(KeyEvent.KEYCODE_ENTER);
        // the game closes its field on Enter (stopIM), and focus is back on the view
        waitFor(view::isFocused);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertArrives("keyDown:38");
        assertEquals(Arrays.asList("input text: keyDown:13", "input text: keyUp:13"),
                servers.record().stream().filter(line -> line.endsWith(":13")).collect(Collectors.toList()));
    }

    @Test
    public void touchesMouseAndVirtualKeysReachTheInstance() throws Exception {
        touch(screen.x / 2f, screen.y / 2f);
        assertArrives("OP_MOUSE_BUTTON_LEFT");
        // a mouse's right button unlocks the TV mouse, its moves then drag on the instance
        long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, 0, InputDevice.SOURCE_MOUSE));
        for (int i = 1; i <= 2; i++) {
            MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 100 * i, 100 * i, 0);
            hover.setSource(InputDevice.SOURCE_MOUSE);
            ((ShadowInputEvent) Shadow.extract(hover)).setDevice(ShadowInputDevice.makeInputDeviceNamed("mouse"));
            view.dispatchGenericMotionEvent(hover);
        }
        assertArrives("mouse:2:");
        view.setVirtualDeviceType(VirtualOperateType.VIRTUAL_STICK_XBOX);
        touch(0.839f * screen.x + 10, 0.833f * screen.y + 10);
        assertArrives("OP_XINPUT_BUTTONS");
    }

    @Test
    public void aVirtualButtonHeldByASecondFingerIsLetGoWhenTheGestureIsCancelled() throws Exception {
        view.setVirtualDeviceType(VirtualOperateType.VIRTUAL_STICK_XBOX);
        // one finger rests on the picture, a second one holds the virtual A button
        float[][] fingers = {{10, 10}, {0.839f * screen.x + 10, 0.833f * screen.y + 10}};
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, fingers[0]));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers));
        assertArrives("OP_XINPUT_BUTTONS input_op_value: 400 value: 4096 }");
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_CANCEL, fingers));
        assertArrives("OP_XINPUT_BUTTONS input_op_value: 400 }");
    }

    @Test
    public void turningTheDeviceMovesTheMouseWhileTheGyroscopeIsOn() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyroscope);
        view.enableGyroscope(null);
        // turning at 1 rad/s, read every 100 ms
        for (int i = 1; i <= 3; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1f, 1f, 0f}).setTimestamp(i * 100_000_000L).build());
        }
        assertArrives("OP_MOUSE_MOV");
        view.onStop();
        // the view's stop stops the gyroscope
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void dpadMouseMovesAndClicksAfterSwitchInputMode() throws Exception {
        view.switchInputMode();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertArrives("OP_MOUSE_MOV");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertArrives("OP_MOUSE_BUTTON_LEFT");
    }

    @Test
    public void cloudImeTypeIsAnsweredAndSwitched() throws Exception {
        List<String> answers = new ArrayList<>();
        view.getCloudImeType(answers::add);
        waitFor(() -> !answers.isEmpty());
        assertTrue(servers.record().toString(), answers.contains("cloud_ime"));
        List<Integer> switched = new ArrayList<>();
        view.switchIME((result, code, message) -> switched.add(result));
        waitFor(() -> !switched.isEmpty());
        assertTrue(servers.record().toString(), switched.contains(com.privilin.hmcp.utils.HmIMEManager.IME_SWITCH_SUCCESS));
    }
}
