package com.draletro.core.network.callback;

import com.draletro.core.network.NetworkApi;

/**
 * Same contract as NetworkApi.NetworkCallback, so either type can be passed to the channel.
 */
public interface NetworkCallback extends NetworkApi.NetworkCallback {
}
