package com.privilin.hmcp.virtual.listeners;

/**
 * Told when the virtual-key layout is saved; a view that keeps nothing of its own does nothing.
 */
public interface VirtualViewObserver {
    default void onSave() {
    }
}
