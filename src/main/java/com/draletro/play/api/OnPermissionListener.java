package com.draletro.play.api;

public interface OnPermissionListener {
    void onRequest(PermissionRequest request);
}
