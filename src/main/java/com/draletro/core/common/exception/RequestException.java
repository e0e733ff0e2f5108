package com.draletro.core.common.exception;

/**
 * This extends IOException, so a catch of IOException also catches it.
 */
public class RequestException extends java.io.IOException {

    public RequestException(String message) {
        super(message);
    }
}
