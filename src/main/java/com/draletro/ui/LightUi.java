/*
 * Connects a host Activity to a cloud-play instance. with keeps the activity weakly and creates a
 * CloudTaskDispatcher for it; onApply initialises ResourceHelper and registers that dispatcher on
 * the ILightPlay, and release unregisters it and releases the helper. File data and activity
 * results are offered to each registered task until one reports it handled them. with must run
 * before onApply, or onApply throws.
 */
package com.draletro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.draletro.component.api.ILightPlayInject;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.draletro.ui.interfaces.ICloudTask;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.task.CloudTaskDispatcher;
import com.draletro.ui.util.ActivityChecker;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LightUi implements ILightPlayInject {
    private static final String TAG = "LightUi";
    /**
     * Created by with and registered in onApply; sendFileData and onActivityResult read its tasks
     * map.
     */
    private CloudTaskDispatcher mYiKeCloudTaskListener;
    /**
     * Weak, so this object does not keep the activity alive; onApply throws once it has been
     * collected.
     */
    private WeakReference<Activity> mWeakReference;

    @Override
    public void sendFileData(ActionType actionType, Object data) {
        // Tasks are tried in the map's iteration order, and the first to return true ends the
        // loop; if with has not run or the activity check fails, the data is dropped.
        if (mYiKeCloudTaskListener != null && ActivityChecker.isValid(mYiKeCloudTaskListener.activity)) {
            for (Map.Entry<Integer, ICloudTask> entry : mYiKeCloudTaskListener.tasks.entrySet()) {
                ICloudTask task = entry.getValue();
                if (task != null && task.sendFileData(actionType, data)) {
                    return;
                }
            }
        }
    }

    @Override
    public void setResource(Resources resources, String packageName) {
        // Static fields, so these values are shared by every LightUi in the process rather than
        // held per instance.
        ResourceHelper.resources = resources;
        ResourceHelper.packageName = packageName;
    }

    @Override
    public void onApply(ILightPlay instance) {
        if (mWeakReference == null || mWeakReference.get() == null) {
            throw new RuntimeException("Please execute the [LightUi.with(activity)] method first");
        }
        if (instance == null) {
            throw new RuntimeException("ILightPlay cannot be empty");
        }
        VIULogger.water(VIULogger.DEBUG,TAG, "LightUi onApply: " + this);
        ResourceHelper.init(mWeakReference.get(), mWeakReference.get());
        instance.setOnCloudTaskListener(mYiKeCloudTaskListener);
    }

    @Override
    public void release() {
        VIULogger.water(VIULogger.DEBUG,TAG, "LightUi release: " + this);
        if (mYiKeCloudTaskListener != null) {
            APPListenerHelper.getInstance().removeOnCloudTaskListener(mYiKeCloudTaskListener);
        }
        ResourceHelper.release();
    }

    @Override
    public void with(Activity activity) {
        mWeakReference = new WeakReference<>(activity);
        // Each call replaces both fields, so later onApply, release and dispatch calls use the new
        // dispatcher.
        mYiKeCloudTaskListener = new CloudTaskDispatcher(mWeakReference.get());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mYiKeCloudTaskListener != null && ActivityChecker.isValid(mYiKeCloudTaskListener.activity)) {
            for (Map.Entry<Integer, ICloudTask> entry : mYiKeCloudTaskListener.tasks.entrySet()) {
                ICloudTask task = entry.getValue();
                if (task != null && task.onActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }
    }
}
