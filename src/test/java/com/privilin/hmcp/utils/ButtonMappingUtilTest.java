package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.privilin.hmcp.beans.PointCoord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mapping files to key-code maps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonMappingUtilTest {

    @Test
    public void gamepadAndKeyboardMappingsBecomeKeyCodeMaps() {
        // buttonA has a target key (62) and buttonUp has none. The newline inside the entry must
        // not stop parsing.
        ButtonMappingUtil util = new ButtonMappingUtil().initButtonMappings("{\"version\":\"2\",\"isJoypad2Dpad\":true,"
                + "\"buttonMappingsList\":[{\"mappingName\":\"m\",\n\"buttonA\":{\"x\":0.5,\"y\":0.25,\"toKeyCode\":62},"
                + "\"buttonUp\":{\"x\":0.1,\"y\":0.2}}]}");
        util.initKeyboardMappings("{\"mapping\":[{\"keyCode\":29,\"x\":0.3,\"y\":0.4}]}");

        PointCoord a = util.getMappingEventMap().get(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(0.5f, a.x, 0.001f);
        assertEquals(62, a.toKeyCode);
        // A direction button lands under its D-pad code and keeps that code as its keyCode.
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, util.getMappingEventMap().get(KeyEvent.KEYCODE_DPAD_UP).keyCode);
        // Keyboard mappings are keyed by keyCode, where 29 is KEYCODE_A.
        assertEquals(0.3f, util.getKeyboardEventMap().get(KeyEvent.KEYCODE_A).x, 0.001f);
        assertEquals("2", util.getVersion());
        assertTrue(util.isJoypad2Dpad());
        // A button absent from the file has no entry at all, not a default.
        assertNull(util.getMappingEventMap().get(KeyEvent.KEYCODE_BUTTON_B));
    }
}
