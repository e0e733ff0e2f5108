package com.draletro.play.binding.input;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Translates Android key codes into Windows virtual-key codes, carried in the low byte under the
 * 0x80 prefix the host expects (left Shift is 0x80A0).
 */
public class KeyTranslator {
    /**
     * The high byte of every non-zero result; 0 means no mapping.
     */
    public static final int KEY_PREFIX = 0x80;
    public static final int VK_0 = 48;
    public static final int VK_9 = 57;
    public static final int VK_A = 65;
    public static final int VK_Z = 90;
    public static final int VK_NUMPAD0 = 96;
    public static final int VK_F1 = 112;

    /**
     * Returns 0 when the key has no virtual-key code.
     */
    public static short translate(int keycode) {
        int translated;
        if (keycode >= KeyEvent.KEYCODE_0 && keycode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_5 gives 48 + 5 = 53 (0x35), sent as 0x8035.
            translated = (keycode - KeyEvent.KEYCODE_0) + VK_0;
        } else if (keycode >= KeyEvent.KEYCODE_A && keycode <= KeyEvent.KEYCODE_Z) {
            // KEYCODE_C gives 65 + 2 = 67 (0x43).
            translated = (keycode - KeyEvent.KEYCODE_A) + VK_A;
        } else if (keycode >= KeyEvent.KEYCODE_NUMPAD_0 && keycode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // Numpad 0 to 9 give 96 to 105.
            translated = (keycode - KeyEvent.KEYCODE_NUMPAD_0) + VK_NUMPAD0;
        } else if (keycode >= KeyEvent.KEYCODE_F1 && keycode <= KeyEvent.KEYCODE_F12) {
            // F1 to F12 give 112 to 123.
            translated = (keycode - KeyEvent.KEYCODE_F1) + VK_F1;
        } else {
            // The remaining keys map to fixed codes. ENTER and NUMPAD_ENTER both give 0x0D, and
            // PLUS and EQUALS both give 0xBB.
            switch (keycode) {
                case KeyEvent.KEYCODE_ALT_LEFT: translated = 0xA4; break;
                case KeyEvent.KEYCODE_ALT_RIGHT: translated = 0xA5; break;
                case KeyEvent.KEYCODE_BACKSLASH: translated = 0xDC; break;
                case KeyEvent.KEYCODE_CAPS_LOCK: translated = 0x14; break;
                case KeyEvent.KEYCODE_CLEAR: translated = 0x0C; break;
                case KeyEvent.KEYCODE_COMMA: translated = 0xBC; break;
                case KeyEvent.KEYCODE_CTRL_LEFT: translated = 0xA2; break;
                case KeyEvent.KEYCODE_CTRL_RIGHT: translated = 0xA3; break;
                case KeyEvent.KEYCODE_DEL: translated = 0x08; break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER: translated = 0x0D; break;
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_EQUALS: translated = 0xBB; break;
                case KeyEvent.KEYCODE_ESCAPE: translated = 0x1B; break;
                case KeyEvent.KEYCODE_FORWARD_DEL: translated = 0x2E; break;
                case KeyEvent.KEYCODE_INSERT: translated = 0x2D; break;
                case KeyEvent.KEYCODE_LEFT_BRACKET: translated = 0xDB; break;
                case KeyEvent.KEYCODE_META_LEFT: translated = 0x5B; break;
                case KeyEvent.KEYCODE_META_RIGHT: translated = 0x5C; break;
                case KeyEvent.KEYCODE_MENU: translated = 0x5D; break;
                case KeyEvent.KEYCODE_MINUS: translated = 0xBD; break;
                case KeyEvent.KEYCODE_MOVE_END: translated = 0x23; break;
                case KeyEvent.KEYCODE_MOVE_HOME: translated = 0x24; break;
                case KeyEvent.KEYCODE_NUM_LOCK: translated = 0x90; break;
                case KeyEvent.KEYCODE_PAGE_DOWN: translated = 0x22; break;
                case KeyEvent.KEYCODE_PAGE_UP: translated = 0x21; break;
                case KeyEvent.KEYCODE_PERIOD: translated = 0xBE; break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET: translated = 0xDD; break;
                case KeyEvent.KEYCODE_SCROLL_LOCK: translated = 0x91; break;
                case KeyEvent.KEYCODE_SEMICOLON: translated = 0xBA; break;
                case KeyEvent.KEYCODE_SHIFT_LEFT: translated = 0xA0; break;
                case KeyEvent.KEYCODE_SHIFT_RIGHT: translated = 0xA1; break;
                case KeyEvent.KEYCODE_SLASH: translated = 0xBF; break;
                case KeyEvent.KEYCODE_SPACE: translated = 0x20; break;
                case KeyEvent.KEYCODE_SYSRQ: translated = 0x2C; break;
                case KeyEvent.KEYCODE_TAB: translated = 0x09; break;
                case KeyEvent.KEYCODE_DPAD_LEFT: translated = 0x25; break;
                case KeyEvent.KEYCODE_DPAD_UP: translated = 0x26; break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: translated = 0x27; break;
                case KeyEvent.KEYCODE_DPAD_DOWN: translated = 0x28; break;
                case KeyEvent.KEYCODE_GRAVE: translated = 0xC0; break;
                case KeyEvent.KEYCODE_APOSTROPHE: translated = 0xDE; break;
                case KeyEvent.KEYCODE_BREAK: translated = 0x13; break;
                case KeyEvent.KEYCODE_NUMPAD_DIVIDE: translated = 0x6F; break;
                case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: translated = 0x6A; break;
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: translated = 0x6D; break;
                case KeyEvent.KEYCODE_NUMPAD_ADD: translated = 0x6B; break;
                case KeyEvent.KEYCODE_NUMPAD_DOT: translated = 0x6E; break;
                case KeyEvent.KEYCODE_AT:
                case KeyEvent.KEYCODE_POUND:
                // These have no key of their own and are sent as the digit key they share;
                // needsShift marks them for Shift.
                case KeyEvent.KEYCODE_STAR: translated = translateShifted(keycode); break;
                // An unmapped key gives 0 with no prefix, so callers test for 0 to skip it.
                default: return 0;
            }
        }
        // (0x80 << 8) | 0xA0 = 0x80A0 = 32928, which is -32608 as a short; read it back with &
        // 0xFFFF.
        return (short) ((KEY_PREFIX << 8) | translated);
    }

    /**
     * The digit keys that produce these symbols with Shift on a US layout: @ is on 2, # on 3 and *
     * on 8.
     */
    private static int translateShifted(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_AT: return VK_0 + 2;
            case KeyEvent.KEYCODE_POUND: return VK_0 + 3;
            // Only KEYCODE_STAR reaches the default, given the cases that call this method.
            default: return VK_0 + 8;
        }
    }

    /**
     * Keys that only exist as the shifted form of another key on a PC keyboard.
     */
    public static boolean needsShift(int keycode) {
        // Must cover every key sent as another key's code: AT, POUND and STAR through
        // translateShifted, and PLUS through 0xBB.
        switch (keycode) {
            case KeyEvent.KEYCODE_AT:
            case KeyEvent.KEYCODE_POUND:
            case KeyEvent.KEYCODE_PLUS:
            case KeyEvent.KEYCODE_STAR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Falls back to the character the event types: letters and digits map to their own keys.
     */
    public static short translateFromEvent(int keycode, KeyEvent event) {
        // Without a key map, the event's own unicode character is used.
        KeyCharacterMap map = event.getKeyCharacterMap();
        // Upper-casing makes 'a' and 'A' produce the same code.
        char c = Character.toUpperCase(map == null ? (char) event.getUnicodeChar() : map.getDisplayLabel(keycode));
        // The character codes of A to Z and 0 to 9 equal VK_A to VK_Z and VK_0 to VK_9, so the
        // character itself is the virtual-key code.
        if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            return (short) ((KEY_PREFIX << 8) | c);
        }
        return 0;
    }
}
