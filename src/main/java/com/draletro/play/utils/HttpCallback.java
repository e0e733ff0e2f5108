package com.draletro.play.utils;

/**
 * Receives one request's outcome: the response with its duration, or an error code and message.
 */
public interface HttpCallback {
    HttpEventListener getEventListener();

    void onSuccess(String response, long duration);

    void onFailure(int errorCode, String errorMsg);
}
