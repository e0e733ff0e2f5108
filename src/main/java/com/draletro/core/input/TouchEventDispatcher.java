package com.draletro.core.input;

/**
 * A touch input that also sits in front of the event handler as its pointer interceptor.
 */
public interface TouchEventDispatcher extends TouchInput, InputInterceptor {
}
