/*
 * Holds the last token timestamp and a wait flag, parses timestamps out of message bundles, and
 * relays update requests to a player listener. Here -1 stands for "no timestamp".
 */
package com.privilin.hmcp.model;

import android.os.Bundle;

import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.LogUtils;

public class TokenTimeStampModel {
    private static final String TAG = TokenTimeStampModel.class.getSimpleName();
    private Long cTokenTimeStamp;
    private boolean isWaitForUpdate;
    public Long parseTokenTimeStamp(Bundle msg) {
        if (null == msg) {
            return null;
        }
        // A missing key and a stored -1 both end up as null.
        long mCTokenTimeStamp = -1;
        if (msg.containsKey("c_token_time_stamp")) {
            mCTokenTimeStamp = msg.getLong("c_token_time_stamp", -1);
        }
        return (mCTokenTimeStamp != -1) ? mCTokenTimeStamp : null;
    }
    public long getTokenTimeStamp(){
        return cTokenTimeStamp == null ? -1 : cTokenTimeStamp;
    }
    public void updateTimeStamp(Long mCTokenTimeStamp){
        this.cTokenTimeStamp = mCTokenTimeStamp;
    }
    public boolean needUpdateTimeStamp(){
        // True whenever any stamp is stored; updateTimeStamp(null) makes it false.
        return cTokenTimeStamp != null;
    }
    /**
     * Overloads Object.wait with a boolean; it only sets the flag and never blocks.
     */
    public void wait(boolean isWaitForUpdate){
        this.isWaitForUpdate = isWaitForUpdate;
    }
    public boolean isWait(){
        return isWaitForUpdate;
    }
    /**
     * Returns false and fires no callback when the listener is null.
     */
    public boolean callbackUpdateToken(HmcpPlayerListener listener){
        if (null != listener) {
            listener.onUpdateCToken();
            LogUtils.i(TAG, "update cToken callback");
            return true;
        }
        return false;
    }
}
