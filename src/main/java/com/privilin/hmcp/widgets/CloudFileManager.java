package com.privilin.hmcp.widgets;

import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the cloud file operations running for the view, so they can be cancelled with it.
 */
public class CloudFileManager {
    private static final String TAG = CloudFileManager.class.getSimpleName();
    private final Set<CloudOperation> mRunning = new HashSet<>();

    public synchronized void start(CloudOperation operation) {
        mRunning.add(operation);
    }

    public synchronized boolean isRunning(CloudOperation operation) {
        return mRunning.contains(operation);
    }

    public synchronized void cancel(CloudOperation operation) {
        if (mRunning.remove(operation)) {
            LogUtils.d(TAG, "cancel " + operation);
        }
    }
}
