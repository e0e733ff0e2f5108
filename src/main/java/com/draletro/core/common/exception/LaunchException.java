package com.draletro.core.common.exception;

/**
 * A checked exception, so methods that throw it must declare it.
 */
public class LaunchException extends Exception {

    public LaunchException() {
        super();
    }

    public LaunchException(String message) {
        super(message);
    }
}
