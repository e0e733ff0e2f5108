package com.draletro.play.binding.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyTranslatorTest {

    /**
     * vk sets the top bit on the code, which every expected translation carries. For example, 'A'
     * (0x41) becomes 0x8041, which is negative as a short.
     */
    private static short vk(int code) {
        return (short) (0x8000 | code);
    }

    @Test
    public void translatesKeysToPrefixedVirtualKeyCodes() {
        assertEquals(vk('A'), KeyTranslator.translate(KeyEvent.KEYCODE_A));
        assertEquals(vk('0'), KeyTranslator.translate(KeyEvent.KEYCODE_0));
        assertEquals(vk(0x70), KeyTranslator.translate(KeyEvent.KEYCODE_F1));
        assertEquals(vk(0x60), KeyTranslator.translate(KeyEvent.KEYCODE_NUMPAD_0));
        assertEquals(vk(0x0D), KeyTranslator.translate(KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void unknownKeysGiveZero() {
        // A gamepad button has no key code here, so translate answers 0 rather than a prefixed
        // code.
        assertEquals(0, KeyTranslator.translate(KeyEvent.KEYCODE_BUTTON_A));
    }

    @Test
    public void shiftedSymbolsNeedShiftAndUseTheirBaseKey() {
        assertTrue(KeyTranslator.needsShift(KeyEvent.KEYCODE_AT));
        assertFalse(KeyTranslator.needsShift(KeyEvent.KEYCODE_A));
        // A shifted symbol translates to the code of the key it is typed on, here 2, and
        // needsShift tells the caller to add the shift.
        assertEquals(vk('2'), KeyTranslator.translate(KeyEvent.KEYCODE_AT));
    }

    @Test
    public void fallsBackToTheTypedLetter() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q);
        assertEquals(vk('Q'), KeyTranslator.translateFromEvent(KeyEvent.KEYCODE_Q, event));
    }
}
