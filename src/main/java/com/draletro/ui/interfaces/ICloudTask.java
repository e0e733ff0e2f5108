package com.draletro.ui.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draletro.play.api.ActionType;

/**
 * Contract for cloud tasks; CloudTaskAdapter supplies defaults for all but onWork.
 */
public interface ICloudTask {
    void with(Activity activity);

    void onWork(Bundle bundle);

    boolean sendFileData(ActionType actionType, Object data);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
