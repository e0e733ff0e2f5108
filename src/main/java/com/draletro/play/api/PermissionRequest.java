package com.draletro.play.api;

public interface PermissionRequest {
    int getRequestCode();

    String[] getPermissions();

    void grand(String[] permissions);

    void deny(String[] permissions);

    void denyNoAsk(String[] permissions);
}
