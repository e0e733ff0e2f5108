package com.draletro.core.network.logic;

import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.api.NetworkConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logic of one channel: its socket, its pending requests and the listeners of what the server
 * pushes on it.
 */
public abstract class NetworkLogic {
    /**
     * Copy-on-write, so dispatch can iterate while listeners are added or removed, even from
     * inside a callback.
     */
    protected final List<NetworkApi.NetworkListener> listeners = new CopyOnWriteArrayList<>();
    /** Callbacks that receive the replies no pending request claims. */
    protected final List<NetworkApi.NetworkCallback> handlers = new CopyOnWriteArrayList<>();

    public abstract NetworkConfig.ChannelType getType();

    public abstract void init();

    public abstract void start();

    public abstract void pause();

    public abstract void unInit();

    public abstract NetworkConfig.ConnectState getState();

    public abstract void sendMessage(String msgID, int type, Object req, NetworkApi.NetworkCallback callback, long timeout);

    public abstract void cancelAll();

    public void addListener(NetworkApi.NetworkListener listener) {
        // Null and duplicates are ignored, so each listener is called once per notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkApi.NetworkListener listener) {
        listeners.remove(listener);
    }

    public void addHandler(NetworkApi.NetworkCallback callback) {
        // Duplicates are ignored, so a handler gets each unclaimed reply once.
        if (!handlers.contains(callback)) {
            handlers.add(callback);
        }
    }

    public void removeHandler(NetworkApi.NetworkCallback callback) {
        handlers.remove(callback);
    }

    protected void dispatchNotify(int cmdType, String msgID, Object payload) {
        for (NetworkApi.NetworkListener listener : listeners) {
            // Each call is tagged with this logic's channel.
            listener.handleNotify(getType(), cmdType, msgID, payload);
        }
    }
}
