package com.draletro.play.binding.input;

import android.view.KeyEvent;

/**
 * Drops auto-repeated downs and ups of keys that never went down here.
 */
public class KeyEventFilter {
    /**
     * Key codes currently held down, as seen through filterKeyDown.
     */
    private final java.util.Set<Integer> pressed = new java.util.HashSet<>();

    public boolean filterKeyDown(KeyEvent event) {
        // A repeat is dropped only when its key is already held. A repeat whose first down was
        // never seen passes once and is recorded, so later repeats are dropped.
        if (event.getRepeatCount() > 0 && pressed.contains(event.getKeyCode())) {
            return true;
        }
        pressed.add(event.getKeyCode());
        return false;
    }

    public boolean filterKeyUp(KeyEvent event) {
        // remove is false when the key was not held, and that up is then dropped.
        return !pressed.remove(event.getKeyCode());
    }
}
