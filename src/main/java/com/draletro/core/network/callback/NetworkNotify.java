package com.draletro.core.network.callback;

import com.draletro.core.network.NetworkApi;

/**
 * Also just a NetworkApi.NetworkListener, receiving the same pushed notifications.
 */
public interface NetworkNotify extends NetworkApi.NetworkListener {
}
