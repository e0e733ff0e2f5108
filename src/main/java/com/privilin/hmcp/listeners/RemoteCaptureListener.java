package com.privilin.hmcp.listeners;

public interface RemoteCaptureListener {
    void onResult(boolean a0, String a1);
}
