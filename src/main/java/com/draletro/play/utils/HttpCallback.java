package com.draletro.play.utils;

public interface HttpCallback {
    HttpResponse2 getEventListener();

    void onSuccess(String response, long duration);

    void onFailure(int errorCode, String errorMsg);
}
