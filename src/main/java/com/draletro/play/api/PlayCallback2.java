/*
 * Callback that reports success with a FreeVPadBean, or failure with a reason string.
 */
package com.draletro.play.api;

import com.draletro.player.network.bean.FreeVPadBean;

public interface PlayCallback2 {


    void onSuccess(FreeVPadBean fvBean);

    void onFailed(String reason);

}
