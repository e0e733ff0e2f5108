package com.draletro.ui.interfaces.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draletro.play.api.ActionType;
import com.draletro.ui.interfaces.ICloudTask;

/**
 * Base of the cloud tasks: keeps the activity and answers the permission outcome.
 */
public abstract class CloudTaskAdapter implements ICloudTask {
    /**
     * Null until with is called.
     */
    public Activity mActivity;

    @Override
    public void with(Activity activity) {
        mActivity = activity;
    }

    @Override
    public abstract void onWork(Bundle bundle);

    /**
     * Returns false by default. Subclasses override sendFileData and onActivityResult to handle
     * them.
     */
    @Override
    public boolean sendFileData(ActionType actionType, Object data) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Empty hooks for the three permission outcomes; subclasses override the ones they need.
     */
    public void grand(String[] permissions) {
    }

    public void deny(String[] permissions) {
    }

    public void denyNoAsk(String[] permissions) {
    }
}
