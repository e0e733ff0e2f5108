/*
 * Sends periodic stream-quality reports to a server as HTTP GET query strings. start() fills a
 * shared map of device and session fields, registers with StreamMonitor and may replace the
 * default URL. Each onStats() call is throttled to roughly one report per five seconds.
 * collectParams() merges per-report metrics with the shared map, and sendReport() enqueues the
 * request asynchronously. stop() must follow start(), since monitor is only set there; it empties
 * the shared map and unregisters.
 */
package com.draletro.play.binding.monitor.handle;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.binding.monitor.Lifecycle;
import com.draletro.play.binding.monitor.MonitorStats;
import com.draletro.play.binding.monitor.PerfMetrics;
import com.draletro.play.binding.monitor.StatsListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.HttpClientHolder;
import com.draletro.play.utils.NetWorkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpReporter implements StatsListener, Lifecycle {

    /**
     * Common fields reused by every report; filled by initCommonParams() in start() and emptied in
     * stop().
     */
    private HashMap<String, String> params = new HashMap<>();
    private StreamMonitor monitor = null;
    private Context context = DataCenter.getInstance().getSettings().appContext;
    /**
     * Zero means no report baseline yet; onStats() sets it on its first call.
     */
    private long lastReportMs;
    /**
     * Default target, replaced in start() when settings carry a non-empty report URL.
     */
    private String reportUrl = NetApiConfig.fixedHost("https://cgdata.example:19093/api/v1.0/user_info/");


    private static String getNetworkType(Context context) {
        NetworkConfig.NetworkType networkType = NetWorkUtils.getNetWorkStateNew(context);

        if (networkType == NetworkConfig.NetworkType.NETWORK_WIFI) {
            return "wifi";
        } else if (networkType == NetworkConfig.NetworkType.NETWORK_MOBILE) {
            // Any mobile connection is labelled "4G" whatever its generation; states other than
            // wifi and mobile become "other".
            return "4G";
        } else {
            return "other";
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&", in HashMap iteration order and without
     * URL encoding. A null or empty map still yields base followed by "?", and a null value is
     * appended as the text "null".
     */
    private String buildUrl(String base, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                // The separator goes before every pair except the first, using the builder's
                // current length as the marker.
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append("&");
                }
                sb.append(next.getKey());
                sb.append("=");
                sb.append(next.getValue());
            }
        }
        return base + "?" + sb;
    }

    private void collectParams(MonitorStats stats) {
        HashMap<String, String> tempParams = new HashMap<>();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date();
        tempParams.put("time", formatter.format(curDate));
        tempParams.put("encode", "" + PerfMetrics.randomBaseValue());
        tempParams.put("decode", "" + PerfMetrics.toScore(stats.decodeLatencyAvg));
        // Reported as the stream's base latency plus 500, e.g. 100 ms gives "600".
        tempParams.put("drate", "" + (DataCenter.getInstance().getStreamState().baseLatencyMs + 500));
        tempParams.put("frate", "" + DataCenter.getInstance().getStreamState().fpsSetting);
        tempParams.put("sendtime", "" + PerfMetrics.randomOffset());
        tempParams.put("receivetime", "" + stats.receiveTime);

        //网络时延
        tempParams.put("netdelay", "" + (stats.rtt / 2));
        tempParams.put("noframe", String.valueOf(stats.noFrame));
        tempParams.put("bufferTime", "" + stats.bufferTime);

        // Added last, so a common field overrides a per-report value under the same key.
        tempParams.putAll(params);
        sendReport(tempParams);
    }

    private void sendReport(HashMap<String, String> params) {
        Request request;
        try {
            String url = buildUrl(reportUrl, params);
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            // Request.Builder.url() throws on a malformed URL; the report is then dropped and only
            // logged.
            VIULogger.water(VIULogger.ERROR, "DxReportUnit", "request url error");
            return;
        }
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // ignore
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Closing the response releases the pooled connection; the body is never read.
                if (response != null) {
                    response.close();
                }
            }
        });
    }

    private void initCommonParams() {
        params.put("ctrl", "gaming");
        params.put("imei", SystemUtils.getImei(context));
        params.put("zone", String.valueOf(DataCenter.getInstance().getLsSession().zone));
        params.put("uwidth", String.valueOf(DataCenter.getInstance().getStreamState().width));
        params.put("uheight", String.valueOf(DataCenter.getInstance().getStreamState().height));
        params.put("osversion", "" + Build.VERSION.SDK_INT);
        params.put("sdkVersion", DataCenter.getInstance().getConnectionInfo().sdkVersion);
        params.put("operator", "CTCC");
        params.put("phone", DataCenter.getInstance().getSettings().reportParams.getPhone());
        params.put("usercode", DataCenter.getInstance().getSettings().reportParams.getUser_code());
        params.put("vruid", DataCenter.getInstance().getLsSession().vruid);
        params.put("model", Build.MODEL);
        params.put("product", Build.PRODUCT);
        params.put("device", Build.DEVICE);
        params.put("hardware", Build.HARDWARE);
        params.put("nettype", getNetworkType(context));
        params.put("terminalIP", DataCenter.getInstance().getConnectionInfo().terminalIp);
        // Concatenation with "" turns the value into a string, so a null becomes "null" rather
        // than a missing entry.
        params.put("gameid", DataCenter.getInstance().getLsSession().getGameId() + "");
        params.put("terminalType", DataCenter.getInstance().getSettings().getTerminalType() + "");
    }

    @Override
    public void onStats(long nowMs, MonitorStats stats) {
        // The first call only sets the baseline. Elapsed is then 0, and |0 - 5000| is not below
        // 500, so nothing is sent.
        if (lastReportMs == 0) {
            lastReportMs = nowMs;
        }
        long elapsedMs = nowMs - lastReportMs;
        // Any gap above 4500 ms counts as due. A call 4600 ms after the last report sends one,
        // because |4600 - 5000| = 400 < 500.
        if (elapsedMs >= 5000 ||
                Math.abs(elapsedMs - 5000) < 500) {
            collectParams(stats);
            // The baseline moves only when a report is sent, so short gaps accumulate until one is
            // due.
            lastReportMs = nowMs;
        }
    }

    @Override
    public boolean isEnabled() {
        // Whether this reporter runs depends only on the configured stream-info channel flag.
        return NetApiConfig.getInstance().isStreamInfoChannel();
    }

    @Override
    public void start() {
        // Common fields are read once here, so later changes to network type or stream size are
        // not reflected until the next start().
        initCommonParams();
        monitor = StreamMonitor.getInstance();
        monitor.addListener(this);
        if (!TextUtils.isEmpty(DataCenter.getInstance().getSettings().reportParams.getReportUrl())) {
            reportUrl = DataCenter.getInstance().getSettings().reportParams.getReportUrl();
        }
    }

    @Override
    public void stop() {
        params.clear();
        monitor.removeListener(this);
    }
}
