package com.draletro.component.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.ActionType;

/**
 * An optional module that joins a play session: it is bound to the host activity, applied to the
 * player, and receives the file data and activity results of the session.
 */
public interface ILightPlayInject {
    /**
     * ComponentManager calls each of these on every loaded module, in load order.
     */
    void with(Activity activity);

    void onApply(ILightPlay instance);

    void sendFileData(ActionType actionType, Object data);

    void setResource(Resources resources, String packageName);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * ComponentManager.reset also calls this just before the module is dropped.
     */
    void release();
}
