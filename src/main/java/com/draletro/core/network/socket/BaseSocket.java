/*
 * Holds state shared by socket implementations: a channel type that prefixes log tags, the
 * listener that receives events, and a released flag that readyRelease and release set and connect
 * clears.
 */
package com.draletro.core.network.socket;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.network.api.NetworkConfig;

public abstract class BaseSocket implements SocketApi {
    protected NetworkConfig.ChannelType channel;
    protected SocketListener listener;
    protected boolean released;

    BaseSocket(NetworkConfig.ChannelType channelType) {
        this.released = false;
        this.channel = channelType;
    }

    protected String getLogTag() {
        return channel + "_Socket";
    }

    @Override
    public void readyRelease() {
        VIULogger.water(VIULogger.SERVER, getLogTag(), "API-> readyRelease()");
        this.released = true;
    }

    @Override
    public final void setListener(SocketListener socketListener) {
        this.listener = socketListener;
    }

    @Override
    public boolean connect() {
        this.released = false;
        // Returns false without connecting; NetworkSocket overrides this and calls it only to
        // reset the released flag.
        return false;
    }

    @Override
    public void release() {
        VIULogger.water(VIULogger.SERVER, getLogTag(), "API-> release()");
        this.released = true;
    }
}
