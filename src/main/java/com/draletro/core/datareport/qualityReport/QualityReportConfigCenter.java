/*
 * Holds the quality-report configuration in a lazily created singleton and refreshes it from the
 * network. scheduleUpdate posts updateConfig to the calling thread's Looper. updateConfig fetches
 * the address chosen by ConfigUrlProvider asynchronously and, on a parseable reply, replaces
 * configInfo with a newly built object. Until then getConfigInfo returns a default-constructed
 * QualityReportConfigInfo. The three report-URL getters pick the debug or release address from the
 * current config by debugMode.
 */
package com.draletro.core.datareport.qualityReport;

import android.os.Handler;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.QualityReportConfigInfo;
import com.draletro.core.dns.CommonDns;
import com.draletro.play.utils.HttpClientHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class QualityReportConfigCenter {

    private static QualityReportConfigCenter instance;
    public static  QualityReportConfigCenter getInstance() {
        if (instance == null) {
            synchronized (QualityReportConfigCenter.class) {
                if (instance == null) {
                    VIULogger.water(VIULogger.DEBUG, logTag, "new QualityReportDataCenter");
                    instance = new QualityReportConfigCenter();
                }
            }
        }

        return instance;
    }
    static String logTag = "QualityReportDataCenter";
    QualityReportConfigInfo configInfo = new QualityReportConfigInfo();

    /**
     * A reference kept by a caller still points at the old object after updateConfig swaps in a
     * new one.
     */
    public QualityReportConfigInfo getConfigInfo() {

        return configInfo;
    }

    /**
     * debugMode 1 selects the debug address and any other value the release one; the FPS getter
     * below uses FPS_REPORT_SSL_URL for release.
     */
    public String getDetailReportUrl() {
        if (DataCenter.getInstance().getDebugSettings().debugMode == 1) {
            return configInfo.DETAIL_REPORT_URL_DEBUG;
        } else {
            return configInfo.DETAIL_REPORT_URL;
        }
    }

    public String getFpsReportUrl() {
        if (DataCenter.getInstance().getDebugSettings().debugMode == 1) {
            return configInfo.FPS_REPORT_URL_DEBUG;
        } else {
            return configInfo.FPS_REPORT_SSL_URL;
        }
    }

    public String getPlatformReportUrl() {
        if (DataCenter.getInstance().getDebugSettings().debugMode == 1) {
            return configInfo.PLATFORM_REPORT_URL_DEBUG;
        } else {
            return configInfo.PLATFORM_REPORT_URL;
        }
    }

    /**
     * new Handler() binds to the current thread's Looper, so this must be called on a thread that
     * has one. The fetch then starts on a later turn of that loop, not inside the caller.
     */
    public void scheduleUpdate() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateConfig();
            }
        });
    }

    public  void onInit(){


    }

    public void updateConfig() {

        // Derived from the shared client with 3-second read and connect timeouts and CommonDns for
        // name lookup.
        OkHttpClient client = HttpClientHolder.getInstance().getClient().newBuilder().
                readTimeout(3, TimeUnit.SECONDS).connectTimeout(3, TimeUnit.SECONDS).dns(new CommonDns()).
                build();
        String updateUrl = ConfigUrlProvider.getConfigUrl();
        VIULogger.water(VIULogger.WATER, logTag, "update config begin:" + updateUrl);
        // With no address nothing is fetched, and the current configInfo stays.
        if(TextUtils.isEmpty(updateUrl)){
            return;
        }

        try {
            Request request = new Request.Builder().url(updateUrl).get().build();
            Call call = client.newCall(request);

            // The callbacks run on OkHttp's threads, so configInfo is assigned on a different
            // thread from the one that scheduled the update.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    VIULogger.water(VIULogger.WATER, logTag, String.format("update config fail:%s", e.toString()));
                    call.cancel();

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body().string();
                        // The reply is a JSON object whose string field "body" holds the
                        // configuration JSON that ComposeFromJson parses. Any exception from
                        // reading, parsing or building leaves the previous configInfo in place.
                        String bodyObject = new JSONObject(body).getString("body");
                        VIULogger.water(VIULogger.DEBUG, logTag, "receive config:" + bodyObject);
                        configInfo = QualityReportConfigInfo.ComposeFromJson(bodyObject);
                    } catch (Exception ex) {
                        VIULogger.water(VIULogger.ERROR, logTag, ex.toString());
                    }
                    call.cancel();
                }
            });
        }
        catch (Exception ex)
        {
            // Reached when building or enqueuing the request throws, for example on a malformed
            // URL; the config stays unchanged.
            VIULogger.water(VIULogger.ERROR, logTag, ex.toString());
        }
    }
}
