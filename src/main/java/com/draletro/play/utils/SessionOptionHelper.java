/*
 * Sends session timeout requests to the server through NetworkManager and turns the replies into
 * Bundle results on an OnAsyncTaskCallback. setSessionTimeout sends three timeout values and keeps
 * the heartbeat value locally. getSessionTimeout asks for a session's current values, falling back
 * to the active session's id. hasTimeout and reset read and clear the stored heartbeat value. One
 * lazily created instance serves the whole process.
 */
package com.draletro.play.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.MessageBuilder;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.api.NetworkSessionHelper;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.pb.nano.Zennorio;

public class SessionOptionHelper {

    private static final String TAG = "SessionSetHelper";
    private static SessionOptionHelper instance = null;
    /**
     * Holds the last heartbeat value passed to setSessionTimeout, whatever the server replied;
     * hasTimeout treats 0 as none.
     */
    private int heartbeatTimeout;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SessionOptionHelper getInstance() {
        if (instance == null) {
            instance = new SessionOptionHelper();
        }
        return instance;
    }

    private SessionOptionHelper() {
    }

    public void setSessionTimeout(int heartbeatTimeout, int inactiveAlert, int inactiveTimeout, OnAsyncTaskCallback callback) {
        // Stored before the request is sent, so hasTimeout is already true even if the server
        // later rejects the request or it times out.
        this.heartbeatTimeout = heartbeatTimeout;
        VIULogger.water(VIULogger.WATER, TAG, "setSessionTimeout: heartbeat_timeout="
                + heartbeatTimeout + ", inactive_alert=" + inactiveAlert + ", inactive_timeout=" + inactiveTimeout);

        // A fresh request id from NetworkSessionHelper is used both inside the message and as the
        // id passed to sendMessage.
        String playId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage message = MessageBuilder.buildSessionOptionMessage(playId, heartbeatTimeout, inactiveAlert, inactiveTimeout);
        NetworkManager.getInstance().sendMessage(playId, message.cmdtype, MessageNano.toByteArray(message), new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(int wsCmd, Object msg, NetworkError error) {
                // The reply is cast straight to the set-option response type; a result errcode of
                // 0 counts as success.
                Zennorio.CGRspSetSessionOption response = (Zennorio.CGRspSetSessionOption) msg;
                if (response.result.errcode == 0) {
                    VIULogger.water(VIULogger.WATER, TAG, "receive setSessionTimeout success msg " + SystemUtils.cleanString(response.toString()));
                    Bundle bundle = new Bundle();
                    // On success the bundle carries only retCode 0.
                    bundle.putInt("retCode", 0);
                    if (callback != null) {
                        callback.onResult(bundle);
                    }
                } else {
                    if (callback != null) {
                        // A server error passes its own errcode to onFailed, while a timeout below
                        // always reports 1.
                        callback.onFailed(response.result.errcode);
                    }
                }
            }

            @Override
            public void onTimeout(NetworkError error) {
                VIULogger.water(VIULogger.WATER, TAG, "receive setSessionTimeout onTimeout");
                if (callback != null) {
                    callback.onFailed(1);
                }
            }
        });
    }

    public void getSessionTimeout(String sessionId, OnAsyncTaskCallback callback) {
        VIULogger.water(VIULogger.WATER, TAG, "getSessionTimeout");
        if (TextUtils.isEmpty(sessionId)) {
            //参数为空,就自动获取
            sessionId = DataCenter.getInstance().getLsSession().sessionId;
        }
        String playId = NetworkSessionHelper.newRequestId();
        Zennorio.CGMessage message = MessageBuilder.buildGetSessionOptionMessage(playId, sessionId);
        NetworkManager.getInstance().sendMessage(playId, 0x25, MessageNano.toByteArray(message), new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(int wsCmd, Object msg, NetworkError error) {
                Zennorio.CGRspSessionOption response = (Zennorio.CGRspSessionOption) msg;
                // Success also needs sessionOption to be present. Otherwise onFailed(1), and
                // onFailed(2) on timeout. Every path tolerates a null callback.
                if (response.result.errcode == 0 && response.sessionOption != null) {
                    // The keys heartbeat_timeout, inactive_alert and inactive_timeout match the
                    // three values setSessionTimeout sends.
                    Bundle bundle = new Bundle();
                    bundle.putInt("heartbeat_timeout", response.sessionOption.heartbeatTimeout);
                    bundle.putInt("inactive_alert", response.sessionOption.inactiveAlert);
                    bundle.putInt("inactive_timeout", response.sessionOption.inactiveTimeout);
                    if (callback != null) {
                        callback.onResult(bundle);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(1);
                    }
                }
            }

            @Override
            public void onTimeout(NetworkError error) {
                if (callback != null) {
                    callback.onFailed(2);
                }
            }
        });
    }

    /**
     * Clears only the local heartbeat value; nothing is sent to the server.
     */
    public void reset() {
        this.heartbeatTimeout = 0;
    }

    public boolean hasTimeout() {
        return this.heartbeatTimeout != 0;
    }

    /**
     * Does nothing; the instance and its stored value stay as they are.
     */
    public void release() {
    }
}
