package com.draletro.core.network;

import com.draletro.core.network.api.NetworkConfig.ChannelType;
import com.draletro.core.network.api.NetworkError;

/**
 * The channels of the session websocket as the SDK sees them: start, send with reply tracking,
 * and listeners for what the server pushes.
 */
public interface NetworkApi {
    /**
     * Callback of one tracked request. The third argument is the pending request, or null when a
     * handler gets a reply that no request claimed.
     */
    interface NetworkCallback {
        void onResponse(int cmdType, Object response, NetworkError request);

        /**
         * Receives the request whose reply did not come in time.
         */
        void onTimeout(NetworkError request);
    }

    /**
     * Receives the notifications the server pushes on a channel (game status, system, charge ...).
     */
    interface NetworkListener {
        void handleNotify(ChannelType channel, int cmdType, String msgID, Object rsp);
    }

    void init();

    void unInit();

    void startLogic(ChannelType type);

    boolean isConnected(ChannelType type);

    void sendMessage(String msgID, int type, Object req, NetworkCallback callback);

    void sendMessageWithType(String msgID, int type, Object req, NetworkCallback callback, long sendType);

    void pauseAll();

    void cancelAll();

    void addListener(ChannelType type, NetworkListener listener);

    void removeListener(ChannelType type, NetworkListener listener);

    /**
     * Handlers receive the replies that no pending request claims.
     */
    void addHandler(ChannelType type, NetworkCallback callback);

    void removeHandler(ChannelType type, NetworkCallback callback);
}
