package com.draletro.core.api;

import android.content.Context;

import com.draletro.core.datacenter.DataCenter;

public class ScreenMode {

    /**
     * Whether the stream is set to fill the screen (setScreenMode(EScreenMode.FULL)).
     */
    public static boolean isFullScreen(Context context) {
        // The context is not read; only the stored stream state decides.
        return DataCenter.getInstance().getStreamState().screenMode == EScreenMode.FULL;
    }
}
