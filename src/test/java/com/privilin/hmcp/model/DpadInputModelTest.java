package com.privilin.hmcp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.DpadInputModelListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * D-pad model: keys without a mapping go out as PC keys, mapped keys as their target key, and a
 * held direction drifts the touch outward by quarter radii (turned a quarter in portrait).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DpadInputModelTest {

    /**
     * Keys are recorded as "event:code" or "event:name". Motions are recorded as action, x, y.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<Object[]> motions = new ArrayList<>();
    private ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;
    /**
     * Both mapping lookups return this, so null means the key has no mapping.
     */
    private PointCoord mapped;
    private DpadInputModel model;

    @Before
    public void setUp() {
        model = new DpadInputModel();
        model.setListener(new DpadInputModelListener() {
            @Override
            public void onCacheModeMapEvent(int actionType, float x, float y, PointCoord fnMode) {
            }

            @Override
            public boolean onIsNativeDpadGame() {
                return false;
            }

            @Override
            public PointCoord onMapPointCoord(int keyCode) {
                return mapped;
            }

            @Override
            public PointCoord onMappingEvent(int keyCode) {
                return mapped;
            }

            @Override
            public String onMappingVersion() {
                return "";
            }

            @Override
            public ScreenOrientation onScreenOrientation() {
                return orientation;
            }

            @Override
            public void onSendKeyboardEvent(String event, int keyCode) {
                keys.add(event + ":" + keyCode);
            }

            @Override
            public void onSendKeyboardEvent(String event, String keyName) {
                keys.add(event + ":" + keyName);
            }

            @Override
            public void onSendMotionEvent(int actionType, FPoint point) {
                motions.add(new Object[]{actionType, point.x, point.y});
            }
        });
    }

    @Test
    public void keysGoOutAsPcKeysOrByName() {
        model.processDpadKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        model.processDpadKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        mapped = new PointCoord();
        mapped.toKeyCode = KeyEvent.KEYCODE_SPACE;
        model.processDpadKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

        // The unmapped KEYCODE_A (29) goes out as PC key code 65, not as the Android code.
        assertEquals("keyDown:65", keys.get(0));
        // The gamepad button goes out by its KeyEvent name, with "0" as the event for the up.
        assertEquals("0:" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A), keys.get(1));
        // A mapped key goes out as its target: toKeyCode SPACE (62) is sent as 32.
        assertEquals("keyDown:32", keys.get(2));
        // 994 and 997 are inside the cross-key range and 993 and 998 are just outside it, so both
        // bounds are pinned.
        assertTrue(ButtonMappingUtil.isCrossKey(994) && ButtonMappingUtil.isCrossKey(997));
        assertTrue(!ButtonMappingUtil.isCrossKey(993) && !ButtonMappingUtil.isCrossKey(998));
    }

    @Test
    public void heldDirectionDriftsByQuarterRadiusUpToTheRadius() {
        PointCoord coord = coord();
        model.processDpadInput(KeyEvent.KEYCODE_DPAD_RIGHT, 1, coord, model.getDpadPoint());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Action 1 presses at the centre, x 100.
        assertEquals(1, motions.get(0)[0]);
        assertEquals(100f, (float) motions.get(0)[1], 0.01f);
        // After 200 ms held right, x has moved 100 + 40, which is the full rx, and y stays 50. The
        // drift stops at the radius.
        assertEquals(140f, model.getDpadPoint().x, 0.01f);
        assertEquals(50f, model.getDpadPoint().y, 0.01f);

        // Action 2 releases at the drifted point, not at the centre.
        model.processDpadInput(KeyEvent.KEYCODE_DPAD_RIGHT, 2, coord, model.getDpadPoint());
        Object[] release = motions.get(motions.size() - 1);
        assertEquals(2, release[0]);
        assertEquals(140f, (float) release[1], 0.01f);
    }

    @Test
    public void portraitTurnsTheDirectionAQuarter() {
        orientation = ScreenOrientation.PORTRAIT;
        model.processDpadInput(KeyEvent.KEYCODE_DPAD_RIGHT, 1, coord(), model.getDpadPoint());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // In portrait, "right" moves y by -ry (50 - 20 = 30) and leaves x at 100.
        assertEquals(100f, model.getDpadPoint().x, 0.01f);
        assertEquals(30f, model.getDpadPoint().y, 0.01f);
    }

    /**
     * Centre (100, 50) with radii 40 by 20, so the x and y drifts differ and can be told apart.
     */
    private static PointCoord coord() {
        PointCoord coord = new PointCoord();
        coord.x = 100;
        coord.y = 50;
        coord.rx = 40;
        coord.ry = 20;
        return coord;
    }
}
