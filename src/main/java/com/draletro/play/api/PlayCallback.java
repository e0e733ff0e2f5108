/*
 * A callback with two outcomes: an AddVPadBean on success, or a message string on failure.
 */
package com.draletro.play.api;

import com.draletro.player.network.bean.AddVPadBean;

public interface PlayCallback {
    void onSuccess(AddVPadBean adVPad);
    void onFailed(String msg);
}
