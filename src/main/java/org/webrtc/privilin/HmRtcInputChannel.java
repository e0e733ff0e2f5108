/*
 * Thin Java wrapper over a native object. The constructor asks nativeCreate for a handle, and each
 * public method passes that handle, plus its own arguments unchanged, to the matching native
 * method and returns the native result. The handle is set once and reused by every call, including
 * dispose, so dispose belongs after all other calls on the instance.
 */
package org.webrtc.privilin;

import org.webrtc.DataChannel;

public class HmRtcInputChannel
{
    /**
     * Opaque value returned by nativeCreate; Java code never reads or changes it beyond passing it
     * back to native methods.
     */
    private long nativeHandle;

    public HmRtcInputChannel() {
        nativeHandle = nativeCreate();
    }

    private native long nativeCreate() ;
    private native String nativeGetLocalVersion(long nativeHandle);
    private native void nativeSetRemoteVersion(long nativeHandle,String remoteVersion);
    private native boolean nativeIsValid(long nativeHandle);
    private native boolean nativeIsInputChannelDataChannel(long nativeHandle, DataChannel dc) ;

    private native boolean nativeSetDataChannel(long nativeHandle,DataChannel dc) ;
    private native boolean nativeIsCanCreateInputChannel(long nativeHandle) ;
    private native boolean nativeCreateInputChannel(long nativeHandle);
    private native void nativeDestroyInputChannel(long nativeHandle);

    private native boolean nativeSendInput(long nativeHandle, boolean connected, byte[] data, boolean reliable);

    private native void nativeDispose(long nativeHandle) ;

    public String GetLocalVersion() {
        return nativeGetLocalVersion(nativeHandle);
    }

    public void setRemoteVersion(String remoteVersion) {
        nativeSetRemoteVersion(nativeHandle, remoteVersion);
    }

    public boolean isValid() {
        return nativeIsValid(nativeHandle);
    }

    public boolean isInputChannelDataChannel(DataChannel dc) {
       return nativeIsInputChannelDataChannel(nativeHandle,dc);
    }

    public boolean setDataChannel(DataChannel dc) {
        return nativeSetDataChannel(nativeHandle,dc);
    }

    public boolean isCanCreateInputChannel() {
        return nativeIsCanCreateInputChannel(nativeHandle);
    }

    public boolean createInputChannel() {
        return nativeCreateInputChannel(nativeHandle);
    }

    public void destroyInputChannel() {
        nativeDestroyInputChannel(nativeHandle);
    }

    /**
     * The three arguments go to the native method in the same order, so the first flag lands in
     * the native parameter named connected.
     */
    public boolean sendInput(boolean notselection, byte[] data, boolean reliable) {
        return nativeSendInput(nativeHandle,notselection,data,reliable);
    }

    public void dispose() {
        nativeDispose(nativeHandle);
    }
}
