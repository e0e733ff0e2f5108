package com.privilin.hmcp.beans;

import com.privilin.hmcp.business.WebSocketManager;

/**
 * How far the start of a session got: each step is a flag, and toStatusCode lists them as digits
 * (1 done, 0 not), access websocket first. reportStatusCode keeps the last code made, and
 * disable takes the code once the session has started (first frame).
 */
public class CloudPlayInfo {
    public boolean isGetStreamUrlSuccess;
    public boolean isMatchStreamType;
    public boolean isSignalConnectSuccess;
    public boolean isReceiveOffer;
    public boolean isSendAnswer;
    public boolean isSendCandidate;
    public boolean isReceiveCandidate;
    public boolean isWebrtcConnectSuccess;
    public boolean isWebrtcConnectFailed;
    public boolean isWebrtcConnectTimeout;
    public String reportStatusCode;
    private WebSocketManager webSocketManager;

    public void setWebSocketManager(WebSocketManager webSocketManager) {
        this.webSocketManager = webSocketManager;
    }

    /**
     * This only records the current code in reportStatusCode. The flags are left as they are.
     */
    public void disable() {
        toStatusCode();
    }

    /**
     * reportStatusCode and the websocket manager are not cleared here.
     */
    public void reset() {
        isGetStreamUrlSuccess = false;
        isMatchStreamType = false;
        isSignalConnectSuccess = false;
        isReceiveOffer = false;
        isSendAnswer = false;
        isSendCandidate = false;
        isReceiveCandidate = false;
        isWebrtcConnectSuccess = false;
        isWebrtcConnectFailed = false;
        isWebrtcConnectTimeout = false;
    }

    /**
     * The code always has 11 digits. For example, with access connected and the stream URL and
     * type matched, it is "11100000000".
     */
    public String toStatusCode() {
        // Without a manager, the first digit is always 0.
        boolean accessConnected = webSocketManager != null
                && webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
        boolean[] steps = {accessConnected, isGetStreamUrlSuccess, isMatchStreamType, isSignalConnectSuccess,
                isReceiveOffer, isSendAnswer, isSendCandidate, isReceiveCandidate, isWebrtcConnectSuccess,
                isWebrtcConnectFailed, isWebrtcConnectTimeout};
        StringBuilder code = new StringBuilder();
        for (boolean step : steps) {
            code.append(step ? '1' : '0');
        }
        reportStatusCode = code.toString();
        return reportStatusCode;
    }
}
