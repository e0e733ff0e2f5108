package com.draletro.play.binding.input;

/**
 * Carries no state or behavior of its own.
 */
public class PointerTracker {
}
