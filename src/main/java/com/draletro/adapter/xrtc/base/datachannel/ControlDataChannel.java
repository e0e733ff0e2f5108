/*
 * Carries control-channel bytes both ways. Outgoing packets passed to send are logged when control
 * logging is on and handed to the interceptor set through setReceiver. Incoming messages go
 * through handleMessage, which forwards them to the control streamer hub unless they match a
 * four-byte all-zero message. The debug settings object is fetched once, when the channel is
 * built.
 */
package com.draletro.adapter.xrtc.base.datachannel;

import android.util.Log;

import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.DebugSettings;
import com.draletro.core.utils.ByteUtils;

/*************************************************************************
 * Description:数据通道-Datachannel，信令通道
 ************************************************************************/
public class ControlDataChannel implements DataSink<byte[]> {

    /**
     * Incoming messages equal to this array are not forwarded, and handleMessage returns false for
     * them.
     */
    private static final byte[] ZERO_BYTES = new byte[4];
    private DataInterceptor<byte[]> receiver;
    private  DebugSettings config= DataCenter.getInstance().getDebugSettings();

    /**
     * Checks the lengths first, then every byte, and keeps scanning after a mismatch. A null
     * actual array throws NullPointerException when its length is read.
     */
    private static boolean arraysEqual(byte[] actual, byte[] expected) {
        boolean isEqual = true;
        if (actual.length == expected.length) {
            for (int i = 0; i < expected.length; i++) {
                if (actual[i] != expected[i]) {
                    isEqual = false;
                }
            }
        } else {
            isEqual = false;
        }
        return isEqual;
    }


    public void setReceiver(DataInterceptor<byte[]> receiver) {
        this.receiver = receiver;
    }

    @Override
    public void send(byte[] data, long ts, long et) {
        if(config.controlLogEnabled)
        Log.d("DataChannel", "send: " + ByteUtils.toHexString(data));
        // With no receiver set, the packet is silently dropped.
        if (receiver != null) {
            receiver.intercept(data, ts, et);
        }
    }

    /*************************************************************************
     * Description:接收信令数据监听
     ************************************************************************/
    public boolean handleMessage(byte[] data) {
        if(config.controlLogEnabled)
        Log.d("DataChannel", "onMessage: " + ByteUtils.toHexString(data));
        // Only non-matching messages reach the hub, always with 0 as the second argument, and only
        // they return true.
        if (arraysEqual(data, ZERO_BYTES)) {

        } else {
            ControlStreamerManager.getInstance().getHub().onPacket(data,0);
            return true;
        }
        return false;
    }
}
