package com.privilin.hmcp.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel to the instance's transfer service; it carries the transfer tokens the app refreshes.
 */
public class TransferHelper {
    private static final String TAG = TransferHelper.class.getSimpleName();
    private final Context mContext;
    private WebSocketConnection mConnection;
    private String mUrl;

    public TransferHelper(Context context) {
        mContext = context;
    }

    public void connect(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "transfer url is empty");
            return;
        }
        // The url is kept even when the connect below is skipped or fails, so getUrl returns the
        // last url asked for.
        mUrl = url;
        if (mConnection == null) {
            mConnection = new WebSocketConnection("transfer", mContext);
        }
        // An open connection is kept as it is, even when url differs from the one it was opened
        // with.
        if (mConnection.isConnected()) {
            return;
        }
        try {
            mConnection.connect(url, new String[]{"privilin-cloud-protocol"}, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    LogUtils.d(TAG, "transfer onOpen");
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.d(TAG, "transfer onClose " + code + " " + reason);
                }

                @Override
                public void onMessage(String payload) {
                    LogUtils.d(TAG, "transfer onMessage " + payload);
                }
            }, new WebSocketOptions(), null);
        } catch (Exception e) {
            // A failed connect is only reported; the connection stays unconnected, so refreshToken
            // returns false.
            CountlyUtil.recordErrorEvent("TransferHelper::connect::" + Log.getStackTraceString(e));
        }
    }

    public boolean isConnected() {
        return mConnection != null && mConnection.isConnected();
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns false when not connected; the token is not kept for a later connection.
     */
    public boolean refreshToken(int type, String token) {
        if (!isConnected()) {
            LogUtils.e(TAG, "refresh transfer token, but not connected");
            return false;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("token", token);
        } catch (JSONException e) {
            return false;
        }
        // The send result is not checked, so true means only that the frame was handed over while
        // connected.
        mConnection.sendMessage(object.toString());
        return true;
    }

    public void disconnect() {
        if (mConnection != null) {
            if (mConnection.isConnected()) {
                mConnection.cutOff();
            }
            // Dropped even when not connected, so the next connect builds a new connection.
            mConnection = null;
        }
    }
}
