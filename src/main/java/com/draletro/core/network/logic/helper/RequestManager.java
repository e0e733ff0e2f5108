package com.draletro.core.network.logic.helper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutCallback;
import com.draletro.core.common.timeout.TimeoutKeys;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.NetworkApi.NetworkCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base for request tracking.
 *
 * <p>Keeps pending requests, matches responses to them, resends requests that
 * have not been answered and reports final timeouts. Sending itself is left to
 * subclasses.</p>
 */
public abstract class RequestManager {
    /** Transport channel this manager serves; also part of the log tag. */
    NetworkConfig.ChannelType transport;

    /** Log tag; one per transport. */
    private String logTag = "pkgManager";

    /** Pending requests awaiting a response, each mapped to itself. */
    private ConcurrentHashMap<NetworkError, NetworkError> pendingRequests = new ConcurrentHashMap<>();

    /**
     * The transport name is put into the log tag, and the timer key is built from that tag, so
     * each transport gets its own timer.
     */
    public RequestManager(NetworkConfig.ChannelType transport) {
        this.transport = transport;
        this.logTag = transport + "_pkgManager";
    }

    /**
     * Register a pending request.
     */
    public void addRequest(NetworkError request) {
        // Adding the same request object again replaces its entry, so the map never holds
        // duplicates of one request.
        pendingRequests.put(request, request);
    }

    /**
     * Dispatch a parsed response to its matching request.
     *
     * @param parsedMessage the parsed CGMessage and extracted fields
     * @return true if a matching request was found
     */
    public boolean dispatchResponse(MessageParser.ParsedMessage parsedMessage) {
        // Response message rules:
        // 1. match by requestId when present
        // 2. otherwise fall back to rspCmdId
        NetworkError matchingRequest = findRequest(parsedMessage.requestId, parsedMessage.cmdType);
        // On a match, rspCmdId is overwritten with the received command before the callback runs,
        // so the callback sees the response command rather than the expected one.
        if (matchingRequest != null) {
            matchingRequest.rspCmdId = parsedMessage.cmdType;
            matchingRequest.receiveTime = System.currentTimeMillis();

            VIULogger.water(VIULogger.DEBUG, logTag,
                    "onMessage dispatch message,rsp CmdID:" + parsedMessage.cmdType +
                    ",reqID:" + parsedMessage.requestId + ",detalMS=" + matchingRequest.responseDeltaMs());

            NetworkCallback callback = matchingRequest.callback;
            if (callback != null) {
                callback.onResponse(matchingRequest.rspCmdId, parsedMessage.payload, matchingRequest);
            }
            // The request is removed after the callback returns; a callback that looks the request
            // up again will still find it pending.
            pendingRequests.remove(matchingRequest);
            return true;
        } else {
            VIULogger.water(VIULogger.ERROR, logTag,
                    "onMessage but not find rsp cmdID:" + parsedMessage.cmdType +
                    ",reqID:" + parsedMessage.requestId);
            return false;
        }
    }

    /**
     * Re-send all pending requests after reconnect.
     */
    public void resendAll() {
        // Resends every pending request but leaves startTime unchanged, so the overall timeout
        // still counts from the first send.
        for (NetworkError pendingPkg : pendingRequests.values()) {
            VIULogger.water(VIULogger.SERVER, logTag, "onConnect() ,try send again,cmdID:" + pendingPkg.reqCmdId +
                    ",reqID:" + pendingPkg.requestId);
            pendingPkg.lastSendTime = System.currentTimeMillis();
            send(pendingPkg);
        }
    }

    /**
     * Global cleanup of all pending requests.
     */
    public void clearAll() {
        VIULogger.water(VIULogger.SERVER, logTag, "removeAll()");
        pendingRequests.clear();
    }

    /**
     * Send a request via the underlying transport.
     */
    public abstract void send(NetworkError request);

    /**
     * Schedule the 1-second timeout check in the shared TimeoutManager.
     */
    public void scheduleTimeoutCheck() {
        // The timer fires every 1000 ms; the -1 is passed as given. Registering again uses the
        // same key as destroy() unregisters.
        TimeoutManager.getInstance().register(
                timeoutKey(),
                1000L,
                -1,
                new TimeoutCallback() {
                    @Override
                    public void onTimeout(String timerID, long delay) {
                        checkTimeouts();
                    }
                }
        );
    }

    /**
     * Drop all pending requests and unregister the timeout check timer.
     */
    public void destroy() {
        pendingRequests.clear();
        TimeoutManager.getInstance().unregister(timeoutKey());
    }

    /**
     * Find a pending request by requestId or, when requestId is empty, by rspCmdId.
     */
    public NetworkError findRequest(String requestId, int rspCmdId) {
        NetworkError matchingReq = null;
        for (NetworkError req : pendingRequests.values()) {
            // With a non-empty requestId only an exact id match counts. With an empty requestId
            // the first request whose rspCmdId equals the received command is taken, so when
            // several requests share that command, which one matches depends on map iteration
            // order.
            if (requestId.length() > 0 && req.requestId.equals(requestId)) {
                matchingReq = req;
                break;
            } else if (requestId.length() == 0) {
                // Fall back to rspCmdId-based matching for responses without requestId
                if (req.rspCmdId == rspCmdId) {
                    matchingReq = req;
                    break;
                }
            }
        }
        return matchingReq;
    }

    /**
     * Check all pending requests for timeouts.
     */
    void checkTimeouts() {
        long localTime = System.currentTimeMillis();

        // The concurrent map's iterator tolerates removal during the loop, so timed-out requests
        // can be dropped here without copying the collection first.
        for (NetworkError pendingPkg : pendingRequests.values()) {
            long dTime = localTime - pendingPkg.startTime;

            // The overall timeout is measured from startTime. For example, with timeoutMs = 10000
            // a request sent at t = 0 times out on the first check at or after t = 10000, however
            // many resends happened.
            if (dTime >= pendingPkg.timeoutMs) {
                // Whole timeout: dispatch timeout callback.
                pendingPkg.receiveTime = System.currentTimeMillis();
                VIULogger.water(VIULogger.SERVER, logTag, "final timeout, dispatch timeout,reqID=" + pendingPkg.requestId +
                        ",reqCmdID=" + pendingPkg.reqCmdId + ",detalMS=" + pendingPkg.timeoutDeltaMs());

                NetworkCallback callback = pendingPkg.callback;
                // The request is removed before onTimeout is called, so the callback no longer
                // finds it pending and a late response to it will not match.
                pendingRequests.remove(pendingPkg);
                if (callback != null) {
                    callback.onTimeout(pendingPkg);
                }
                continue;
            }

            long dSendTime = localTime - pendingPkg.lastSendTime;

            // Resend once a fraction of the timeout (and at least 3 s) has passed since the last send
            if ((dSendTime >= pendingPkg.timeoutMs / NetworkConfig.RETRY_DIVISOR)
                    && (dSendTime >= 3000L)) {

                if (pendingPkg.retryEnabled) {
                    VIULogger.water(VIULogger.SERVER, logTag, "timeout, try send again,cmdID:" + pendingPkg.reqCmdId +
                            "detalMS=" + dSendTime);
                    pendingPkg.lastSendTime = System.currentTimeMillis();
                    send(pendingPkg);
                }
            }
        }
    }

    /**
     * Remove all pending requests associated with the given callback.
     */
    public void removeByCallback(NetworkCallback callback) {
        // Matching uses object identity, not equals, so only requests holding this exact callback
        // instance are removed.
        for (NetworkError pendingPkg : pendingRequests.values()) {
            if (pendingPkg != null && pendingPkg.callback == callback) {
                VIULogger.water(VIULogger.DEBUG, logTag, "remove cmdID:" + pendingPkg.reqCmdId +
                        ",reqID:" + pendingPkg.requestId);
                pendingRequests.remove(pendingPkg);
            }
        }
    }

    /**
     * The key depends on the runtime subclass and the transport, so several managers can share the
     * TimeoutManager without overwriting each other's timers.
     */
    String timeoutKey() {
        return TimeoutKeys.buildKey(getClass().getName() + logTag);
    }
}
