package com.controller.input.virtualController.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.manager.ResourceManager;
import com.controller.utils.FileUtils;
import com.draletro.play.gamepadcontroller.IGamePadInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualControllerTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> sent = new ArrayList<>();
    private Application app;
    private VirtualControllerNew controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ResourceManager needs the context before any controller view is built.
        ResourceManager.initContext(app, null);
        controller = new VirtualControllerNew(new FrameLayout(app), null, new RecordingInput());
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void layoutKeysBecomeElementsAndHide() {
        VirtualGroupEntity layout = VirtualControllerConfigLoader.getVritualConfigLocal("simple.json");
        controller.refreshLayout(layout);
        // simple.json holds 12 keys, each turned into one element.
        assertEquals(12, controller.getElements().size());
        // Id 3 is the third element, index 2, in this layout.
        controller.hideOrShowIdView(3, true);
        assertEquals(android.view.View.GONE, controller.getElements().get(2).getVisibility());
    }

    /** A server config whose default mode matches none of its layouts leaves the saved local layout alone. */
    @Test
    public void unmatchedServerModeKeepsTheLocalLayout() {
        // The loader needs the context and user "1"'s handle directory to reach the saved layout.
        GamePadDataCenter.getInstance().setContext(app);
        FileUtils.createUserHandleDir(app, "1");
        // default_mode 7 matches none of the listed modes (only 1), so the saved layout keeps its
        // 12 keys.
        new VirtualControllerConfigLoader().handleRsp(controller, app,
                "{\"gid\":0,\"default_mode\":7,\"controller_list\":[{\"mode\":1,\"keys\":[]}]}", null);
        assertEquals(12, VirtualControllerConfigLoader.getDefaultOrEditHandle().keys.size());
    }

    @Test
    public void padButtonTouchSetsAndClearsItsFlag() {
        // 0x1000 is 4096 and 0x2000 is 8192; holding both sends 12288, and releasing A leaves
        // 8192.
        DigitalButtonNew a = VirtualControllerConfigBase.createDigitalButton(0, 0x1000, 0, 0, "A", "A", "", "", "",
                controller, app, 0, 3, VirtualControllerConfigLoader.VIEW_TYPE_XYAB, 0, 0);
        DigitalButtonNew b = VirtualControllerConfigBase.createDigitalButton(0, 0x2000, 0, 0, "B", "B", "", "", "",
                controller, app, 0, 4, VirtualControllerConfigLoader.VIEW_TYPE_XYAB, 0, 0);
        // Every press and release sends the whole pad state, not only the changed button.
        a.onElementTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        b.onElementTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        a.onElementTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(Arrays.asList("pad 4096 0 0 0 0 0 0", "pad 12288 0 0 0 0 0 0", "pad 8192 0 0 0 0 0 0"), sent);
    }

    @Test
    public void stickTouchMapsToStickValuesWithUpPositive() {
        AnalogStickNew stick = VirtualControllerConfigBase.createLeftStick(controller, app, "", "", 0, 1, 0,
                VirtualControllerConfigLoader.VIEW_TYPE_LEFT_ANALOG_STICK);
        // A 200x200 stick has its centre at (100, 100).
        stick.layout(0, 0, 200, 200);
        // x = 300 lies past the right edge and clamps to full right, 32766.
        stick.onElementTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
        // (100, 0) is straight up; screen y grows downward, yet up gives positive 32766.
        stick.onElementTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 0));
        stick.onElementTouchEvent(touch(MotionEvent.ACTION_UP, 100, 0));
        assertEquals(Arrays.asList("pad 0 0 0 32766 0 0 0", "pad 0 0 0 0 32766 0 0", "pad 0 0 0 0 0 0 0"), sent);
    }

    @Test
    public void keyboardKeysAndDirectionStickSendKeys() {
        // 'W' is 87; down sends direction 3 and up sends 4.
        DigitalButtonNew w = VirtualControllerConfigBase.createKeyBoardButton(0, 'W', 0, "W", "W", "", "", "",
                controller, app, 0, 5, 0, 0);
        w.onElementTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        w.onElementTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        AnalogStickNew wasd = VirtualControllerConfigBase.createDirectionStick(controller, app, "", "", 0, 6,
                Arrays.asList((int) 'W', (int) 'S', (int) 'A', (int) 'D'), 0);
        wasd.layout(0, 0, 100, 100);
        // (50, 0) is straight up on a 100x100 stick, which sends the first list entry, 'W'.
        wasd.onElementTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 0));
        wasd.onElementTouchEvent(touch(MotionEvent.ACTION_UP, 50, 0));
        assertEquals(Arrays.asList("key 87 3", "key 87 4", "key 87 3", "key 87 4"), sent);
    }

    /**
     * Only the first controller overload and keyboard input are recorded; every other call leaves
     * sent unchanged.
     */
    private class RecordingInput implements IGamePadInput {
        @Override
        public void sendControllerInput(short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX,
                                        short leftStickY, short rightStickX, short rightStickY) {
            // Flags and triggers are masked to print unsigned, so a short of -1 appears as 65535.
            sent.add("pad " + (buttonFlags & 0xFFFF) + " " + (leftTrigger & 0xFF) + " " + (rightTrigger & 0xFF) + " "
                    + leftStickX + " " + leftStickY + " " + rightStickX + " " + rightStickY);
        }

        @Override
        public void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier) {
            // The modifier is not recorded.
            sent.add("key " + keyMap + " " + keyDirection);
        }

        @Override
        public void sendControlPacket(byte[] data) {
        }

        @Override
        public void sendControllerInput(short virtualId, short number, short buttonFlags, byte leftTrigger, byte rightTrigger,
                                        short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        }

        @Override
        public void sendGameData(byte[] data) {
        }

        @Override
        public void sendMouseButtonDown(byte mouseButton) {
        }

        @Override
        public void sendMouseButtonUp(byte mouseButton) {
        }

        @Override
        public void sendMouseMove(short deltaX, short deltaY) {
        }

        @Override
        public void sendMouseMoveAbsolute(short x, short y) {
        }

        @Override
        public void sendMousePositionDown(byte id, short x, short y) {
        }

        @Override
        public void sendMousePositionUp(byte id, short x, short y) {
        }

        @Override
        public void sendMouseScroll(byte scrollAmount) {
        }

        @Override
        public void sendTouchEventAbsolute(byte pointerId, byte eventType, short x, short y) {
        }
    }
}
