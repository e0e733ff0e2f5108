package com.draletro.play.api;

public interface OnPlayStreamParamsListener {
    void onParamsUpdate(String json);
}
