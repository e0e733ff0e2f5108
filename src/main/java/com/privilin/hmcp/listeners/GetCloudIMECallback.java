package com.privilin.hmcp.listeners;

public interface GetCloudIMECallback {

    void onResult(String imeType);

    /**
     * The raw answer of the query; reported as "cloud_ime" or "local_ime" through onResult when
     * it was answered.
     */
    default void getCloudImeResult(int result, int imeType) {
        // Any result other than 1 gives no callback; imeType 0 reports cloud, any other value
        // local.
        if (result == 1) {
            onResult(imeType == 0 ? "cloud_ime" : "local_ime");
        }
    }
}
