/*
 * Builds a JSON event describing a Java or native crash and posts it synchronously to a configured
 * URL. refreshReportConfig sets the app id, user id, flow id, URL, SDK version and game id. report
 * returns at once unless both the URL and the flow id are non-empty. Otherwise it adds device
 * fields from Build and the display metrics, and logs the server's reply.
 */
package com.velrinix.exception.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReporter {

    private static final int SDK_INIT_REPORT_EVENT = 1900997;

    private String reportUrl;
    private String appId;
    private String flowId;
    private String sdkVersion;
    private long uuid;
    private int gid;


    // report interface
    public void refreshReportConfig(String appIdVal, String uuidVal,
                                    String flowIdVal, String reportUrlVal, String sdkVersionVal, int gidVal) {
        appId = appIdVal;
        // If parsing fails, the exception is swallowed and uuid keeps its last parsed value, or 0
        // if it was never set.
        try {
            uuid = Long.parseLong(uuidVal);
        }catch (Exception e){
        }
        flowId = flowIdVal;
        reportUrl = reportUrlVal;
        sdkVersion = sdkVersionVal;
        gid = gidVal;
    }

    public void report(boolean isNativeExc, String excMsg) {

        if (TextUtils.isEmpty(reportUrl) || TextUtils.isEmpty(flowId)) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("event", SDK_INIT_REPORT_EVENT);
            // The prefix tells native crashes from Java ones, followed by a newline and the raw
            // message.
            params.put("desc", (isNativeExc ? "Native exception" : "Java exception") + "\n" + excMsg);//desc
            params.put("event_param", "sdk init event");//event_param

            params.put("flow_id", flowId);//flow_id
            params.put("sdk_flow_id", "sdkflowid1");//sdk_flow_id
            // The parsed uuid fills both user_id and uuid, and gid fills both game_id and ugid.
            params.put("user_id", uuid);//user_id
            params.put("game_id", gid);//game_id
            params.put("uuid", uuid);//uuid
            params.put("ugid", gid);//ugid
            params.put("vmid", 3432);

            params.put("sdk_type", "Android");//sdk_type
            params.put("sdk_version", sdkVersion);//sdk_version

            params.put("os_version", Build.VERSION.RELEASE);//os_version

            params.put("appid", appId);//appid
            params.put("bizid", "lightplay_sdk_android");//bizid
            params.put("appcode", "0");//appcode
            params.put("timestamp", System.currentTimeMillis());//timestamp
            Date date = new Date();
            // hh gives the hour on a 12-hour clock, ZZZZ appends the zone offset, and the default
            // locale chooses the digits.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS ZZZZ", Locale.getDefault());
            String dateStr = simpleDateFormat.format(date);
            params.put("date", dateStr);//date
            params.put("area_type", getAreaType());//area_type
            params.put("client_self_address", "");//client_self_address
            params.put("area_access_address", "192.168.1.1");//area_access_address
            params.put("area_access_port", 0);//area_access_port

            params.put("join_method", 0);//join_method
            params.put("dev_id", "exc_report");//dev_id

            params.put("target_uuid", 0);//target_uuid
            params.put("net_support_ipv6", 2);//net_support_ipv6
            params.put("prior_use_ipv6", 2);//prior_use_ipv6
            params.put("backend_use_ipv6", 1);//backend_use_ipv6
            params.put("engine_use_ipv6", 1);//engine_use_ipv6
            params.put("roomid", 0);//roomid
            params.put("user_ip", "127.0.0.1");//user_ip
            params.put("mac", "02:00:00:00:00:00");//mac
            params.put("model", Build.MODEL);//model
            // Needs GlobalData to hold a context, which ExceptionHandlerImpl.init sets before the
            // reporter exists.
            params.put("resolution", getResolution(GlobalData.appContext()));//resolution
            params.put("ls_version", 0);
            params.put("brand", Build.BRAND);
            params.put("net_type", "wifi");
            params.put("streamType", 2);//streamType

            params.put("in_beta", 1);//in_beta

            params.put("connectionType", 1);//connectionType

        } catch (JSONException e) {
            // A JSONException stops filling, but the partly built object is still sent.
            e.printStackTrace();
        }

        String bodyStr = params.toString();
        Log.d("ExcReport", "url:" + reportUrl);
        // Blocks the calling thread until the post completes or times out. The result is null on a
        // network error or a non-2xx status.
        String response = OkhttpUtil.requestPostMethodBody(reportUrl, bodyStr);

        Log.d("ExcReport", "response:" + reportUrl + ", res:" + response);
    }

    /**
     * Starts from a default code and switches to 1 when appId contains the given substring. A flow
     * id containing an underscore then overrides both with its leading number: "12_abc" gives 12,
     * while "abc" keeps the earlier value.
     */
    private int getAreaType() {
        int res = 4031;
        if(appId != null && appId.contains("migu"))
            res = 1;
        if(!TextUtils.isEmpty(flowId)) {
            String[] flows = flowId.split("_");
            if(flows != null && flows.length > 1) {
                res = Integer.parseInt(flows[0]);
            }
        }
        return res;
    }

    public static String getResolution(Context context) {
        // Height comes first, so a 1080 by 2400 portrait screen yields "2400*1080".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels + "*" + dm.widthPixels;
    }

}
