package com.controller.utils;

/**
 * NetWorkUtils calls exactly one of these per request, on the main thread.
 */
public interface OnNetCallBack {
    void onSuccess(String rsp);

    void onRetryError(String rsp);
}
