package com.draletro.play.api.network;

import android.os.Bundle;

public interface IDownloadLimitListener {
    /**
     * limitKbps and getRealSpeedInKbps share kbps units, so they compare directly.
     */
    void onLimitUpdate(int limitKbps, Bundle extra);

    int getRealSpeedInKbps();
}
