/*
 * Logs the timing of each OkHttp call stage and reports resolved DNS addresses. Every overridden
 * event first calls the base EventListener and then logStep. When verbose is on, logStep writes
 * the stage name with the time since construction and since the previous step. dnsEnd also posts
 * the addresses to AppReportDispatcher whether or not verbose is set. The class declares no
 * abstract methods, so callers create it as an empty anonymous subclass.
 */
package com.draletro.play.utils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpEventListener extends EventListener {

    String tag = "OKHttpEvents";
    /**
     * Set at construction rather than at callStart. From-start times therefore include any delay
     * before the call starts, and keep counting if one instance serves several calls.
     */
    long startTime;
    /**
     * Starts equal to startTime and moves only when a step is logged, so with verbose off it never
     * changes.
     */
    long lastStepTime;
    boolean verbose;
    String name;


    public HttpEventListener(String name, boolean verbose) {
        this.name = name;
        this.verbose = verbose;
        this.startTime = System.currentTimeMillis();
        this.lastStepTime = startTime;
    }

    /**
     * For example, a listener built at T logs callStart at T+2 as from start:2ms, from last
     * step:2ms. It then logs dnsStart at T+5 as from start:5ms, from last step:3ms, each line
     * prefixed with name and the stage.
     */
    void logStep(String message) {
        if (!verbose) {
            return;
        }
        long now = System.currentTimeMillis();
        String stepLog = String.format("%s-%s : from start:%dms, from last step:%dms", name,
                message, now - startTime, now - lastStepTime);

        lastStepTime = now;
        VIULogger.water(VIULogger.WATER, tag, stepLog);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        logStep("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // The exception message is appended to the stage name, so the log line shows the cause of
        // the failure.
        logStep("callFailed-" + ioe.getMessage());
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        logStep("callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        logStep("connectEnd");
    }

    @Override
    public void connectFailed(
            Call call,
            InetSocketAddress inetSocketAddress,
            Proxy proxy,
            Protocol protocol,
            IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Adds the target address and the exception message; InetSocketAddress.toString includes
        // host and port.
        logStep("connectFailed-" + inetSocketAddress.toString() + "-" + ioe.getMessage());
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        logStep("connectStart");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        logStep("connectionAcquired");
    }


    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        logStep("connectionReleased");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        logStep("dnsEnd");
        // An empty list posts nothing. Otherwise each address is appended in brackets using
        // InetAddress.toString, giving dns result [host/addr][host/addr].
        if (inetAddressList.size() > 0) {
            String dnsResult = "dns result ";
            for (InetAddress address : inetAddressList) {
                dnsResult += String.format("[%s]", address.toString());
            }

            // Sent under CODE_HTTP_DNS_SUCCESS on each resolution, regardless of the verbose flag.
            AppReportDispatcher.getInstance().postReport(ReportCode.CODE_HTTP_DNS_SUCCESS, dnsResult);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // The domain name is part of the step text, unlike most other stages.
        logStep("dnsStart-" + domainName);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        logStep("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        logStep("requestBodyStart");
    }


    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        logStep("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        logStep("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        logStep("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        logStep("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        logStep("responseHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        logStep("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        logStep("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        logStep("secureConnectStart");
    }


}
