/*
 * Builds one quality-report event from a metrics JSON object. The caller's metrics are first given
 * session and stream settings from DataCenter. They are then serialized into a new event object
 * through AppReportManager.fillCommonFields together with the event code. Finally the timestamp
 * and the client's network and location fields are added. Null input and any exception both give
 * null, and exceptions are logged.
 */
package com.draletro.core.datareport.qualityReport.helper;

import android.util.Log;

import com.draletro.adapter.contract.RtcConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.AppData;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportManager;
import com.draletro.core.datareport.qualityReport.ConfigUrlProvider;

import org.json.JSONObject;

public class QualityReportBaseInfo {

    /**
     * Protocol types 1 and 4 both map to webrtc and 2 to common-c; every other value reports
     * unknown.
     */
    public static String getTransportType() {
        int st = RtcConfig.getProtocolType();
        switch (st) {
            case 1:
            case 4:
                return "webrtc";
            case 2:
                return "common-c";
        }
        return "unknown";
    }

    public static JSONObject fillBaseInfo(int eventCode, JSONObject qualityJson, int period, long timeStamp, ConfigUrlProvider.ReportStrategy onBackground, int periodOnFore) {
        if (qualityJson == null) {
            return null;
        }

        try {
            qualityJson.put("period", period);//上报周期
            qualityJson.put("colorid", 0);
            // Stores the enum's position, so reordering the ReportStrategy constants changes the
            // numbers sent.
            qualityJson.put("on_background", onBackground.ordinal());//切后台
            qualityJson.put("fps_setting", DataCenter.getInstance().getStreamState().fpsSetting);
            qualityJson.put("bitrate_level", DataCenter.getInstance().getStreamState().bitRateLevel);
            qualityJson.put("protocal", getTransportType());//传输协议 webrtc or common-c
            qualityJson.put("gameType", DataCenter.getInstance().getSettings().getGameType());
            //用于分析流畅度数据，至少为1
            if (periodOnFore <= 1) {
                // Zero and negative values become 1, so the field is never below 1.
                periodOnFore = 1;
            }
            qualityJson.put("period_on_fore", periodOnFore);
            qualityJson.put("hevc", DataCenter.getInstance().getLsSession().useH265);
            //脏数据标志
            qualityJson.put("is_dirty_data", 0);
            //config_version
            qualityJson.put("config_version", "0.1");

            JSONObject result = new JSONObject();
            // qualityJson is turned into a string at this point, so keys added to it afterward do
            // not reach the result.
            AppReportManager.getInstance().fillCommonFields(result, eventCode, qualityJson.toString(), 0, "");
            result.put("timestamp", timeStamp);

            AppData setting = DataCenter.getInstance().getSettings();
            result.put("client_isp", setting.clientIsp);
            result.put("client_country", setting.clientCountry);
            result.put("client_province", setting.clientProvince);
            result.put("client_city", setting.clientCity);

            return result;
        } catch (Exception ex) {
            VIULogger.water(Log.ERROR, "QualityReportBaseInfo", "addJson exception:" + ex.toString());
            return null;
        }

    }
}
