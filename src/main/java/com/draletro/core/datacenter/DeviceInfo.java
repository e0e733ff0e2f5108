package com.draletro.core.datacenter;

import android.os.Build;

import java.util.UUID;

/**
 * Device facts sent to the servers.
 */
public class DeviceInfo {

    private static String randomId;

    /**
     * A random id made once per process, for devices that send no fixed device id.
     */
    public static synchronized String randomId() {
        // Synchronized so that two first callers cannot each create a different id for one
        // process.
        if (randomId == null) {
            randomId = UUID.randomUUID().toString();
        }
        return randomId;
    }

    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
    }
}
