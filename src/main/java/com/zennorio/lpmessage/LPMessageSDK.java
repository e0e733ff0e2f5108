package com.zennorio.lpmessage;

import android.content.Context;

import com.zennorio.lpmessage.impl.MessageImpl;
import com.zennorio.lpmessage.util.LpLogger;

/**
 * Entry point of the message service: request/response messages over the game data connection.
 */
public class LPMessageSDK {
    private static final String TAG = "LPMessageSDK";
    private static volatile LPMessageSDK sInstance;

    private final MessageImpl mMessageImpl = new MessageImpl();

    private LPMessageSDK() {
    }

    /**
     * Double-checked locking on the volatile field; context and key are not read, so every call
     * returns the first instance.
     */
    public static LPMessageSDK getInstance(Context context, String key) {
        if (sInstance == null) {
            synchronized (LPMessageSDK.class) {
                if (sInstance == null) {
                    sInstance = new LPMessageSDK();
                }
            }
        }
        return sInstance;
    }

    public LPMessageInfo lpSendMessage(String msg, LPSendListener listener) {
        return mMessageImpl.sendMessage(msg, listener);
    }

    public void lpDisconnect() {
        LpLogger.log(TAG, "lpDisconnect");
        // Releases the shared implementation; the singleton instance itself stays.
        mMessageImpl.release();
    }
}
