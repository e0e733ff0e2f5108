/*
 * Holds quality-report settings that Gson fills into the public fields, then decides which
 * reporting systems may run. ComposeFromJson builds an instance, and checkPermit must run after
 * it. checkPermit validates PLATFORM_REPORT_FREQ_SEC and turns the platform and detail systems off
 * unless the device uuid or client address matches that system's whitelist regex. The platform and
 * detail results of the is*Enabled queries reflect whitelisting only after that call. The frame
 * and RTT/loss-rate switches skip whitelisting and choose between two fields by a NetApiConfig
 * flag, and toString lists the public fields by reflection for the logs.
 */
package com.draletro.core.datacenter.entity;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.config.NetApiConfig;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class QualityReportConfigInfo {
    /**
     * Public and static, so toString's getFields() lists it alongside the instance fields.
     */
    public static String TAG = "QualityReportConfigInfo";

    /**
     * An int the JSON leaves out stays 0, which the is*Enabled checks read as off and which
     * checkPermit rejects as a report frequency.
     */
    public int RTT_MIN_MS;
    public int RTT_PING_INTERVAL_MS;
    public int RTT_PING_TIMOUT_MS;
    public int VIDEO_KA_MIN_MS;
    public int VIDEO_BLACK_MIN_TIME_MS;

    public int FPS_DROP_MIN_PERCENT;
    public int FPS_LOW_MIN_PERCENT;

    public int PLATFORM_SYSTEM_ENABLED;
    public int PLATFORM_REPORT_FREQ_SEC;
    public int PLATFORM_SENDER_FAIL_MAXCOUNT;
    public int DETAIL_SYSTEM_ENABLED;
    public int DETAIL_REPORT_FREQ_SEC;
    public int DETAIL_SENDER_FAIL_MAXCOUNT;

    public int FPS_SYSTEM_ENABLE;
    public int FPS_SYSTEM_ENABLE_2;
    public int RTT_LOSSRATE_SYSTEM_ENABLE;
    public int RTT_LOSSRATE_SYSTEM_ENABLE_2;

    /**
     * Gson builds the object through the no-argument constructor, so these empty-string
     * initializers survive for any key the JSON omits.
     */
    public String PLATFORM_UUID_WHITE_LIST = "";
    public String PLATFORM_IP_WHITE_LIST = "";

    public String PLATFORM_REPORT_URL = "";
    public String PLATFORM_REPORT_URL_DEBUG = "";

    public String PLATFORM_VERSION = "";

    public String DETAIL_UUID_WHITE_LIST = "";
    public String DETAIL_IP_WHITE_LIST = "";
    public String DETAIL_REPORT_URL = "";
    public String DETAIL_REPORT_URL_DEBUG = "";
    public String DETAIL_VERSION = "";

    public String FPS_REPORT_URL = "";
    public String FPS_REPORT_URL_DEBUG = "";

    public String FPS_REPORT_SSL_URL = "";


    /**
     * Returns whatever Gson builds; for empty input, where Gson returns null, the defaults.
     */
    public static QualityReportConfigInfo ComposeFromJson(String json) {
        Gson gson = new Gson();
        QualityReportConfigInfo info = gson.fromJson(json, new TypeToken<QualityReportConfigInfo>() {
        }.getType());
        if (info == null) {
            info = new QualityReportConfigInfo();
        }
        // The logged values are the raw parsed ones, before checkPermit has switched anything off.
        VIULogger.water(VIULogger.WATER, TAG, "parse config:" + info.toString());
        return info;
    }

    boolean checkMatched(String whtieListUuid, String whiteListIp, String tips) {
        DataCenter dc = DataCenter.getInstance();
        String uuid = dc.getSettings().uuid;
        String ip = dc.getConnectionInfo().clientSelfAddress;
        boolean ret_isHitIp = false;
        boolean ret_isHitUuid = false;

        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(whtieListUuid)) {
            ret_isHitUuid = Pattern.compile(whtieListUuid).matcher(uuid).matches();
        }

        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(whiteListIp)) {
            ret_isHitIp = Pattern.compile(whiteListIp).matcher(ip).matches();
        }

        if (!ret_isHitUuid && !ret_isHitIp) {
            VIULogger.water(VIULogger.WATER, TAG, String.format("[%s] match regex fail! UUID:%s(%b), IP:%s(%b), UUID_LIST:%s, IP_LIST:%s", tips, uuid, ret_isHitUuid, ip, ret_isHitIp, whtieListUuid, whiteListIp));
            return false;
        } else {
            VIULogger.water(VIULogger.WATER, TAG, String.format("[%s] match regex success! UUID:%s(%b), IP:%s(%b), UUID_LIST:%s, IP_LIST:%s", tips, uuid, ret_isHitUuid, ip, ret_isHitIp, whtieListUuid, whiteListIp));
            return true;
        }
    }

    public void checkPermit() {
        try {
            // Any value but 60, 120, 300 or 600 throws into the catch below, including the 0 left
            // when the key is missing, and disables both systems even when their whitelists would
            // match.
            switch (PLATFORM_REPORT_FREQ_SEC) {
                case 60:
                case 120:
                case 300:
                case 600:
                    break;
                default:
                    throw new Exception("PLATFORM_REPORT_FREQ_SEC format error,must be{60,120,300,600}:" + PLATFORM_REPORT_FREQ_SEC);
            }

            // Only a system that is still enabled is matched, and a miss clears just that system's
            // flag.
            if (isPlatformEnabledSystem()) {
                if (!checkMatched(PLATFORM_UUID_WHITE_LIST, PLATFORM_IP_WHITE_LIST, "platform")) {
                    PLATFORM_SYSTEM_ENABLED = 0;
                }
            }

            if (isDetailEnabledSystem()) {
                if (!checkMatched(DETAIL_UUID_WHITE_LIST, DETAIL_IP_WHITE_LIST, "details")) {
                    DETAIL_SYSTEM_ENABLED = 0;
                }
            }
        } catch (Exception ex) {
            // A bad regex from checkMatched ends up here too, so it also switches off both
            // platform and detail reporting.
            VIULogger.water(VIULogger.ERROR, TAG, "match regex exception:" + ex.toString());
            PLATFORM_SYSTEM_ENABLED = 0;
            DETAIL_SYSTEM_ENABLED = 0;
        }
    }

    public boolean isPlatformEnabledSystem() {
        return 0 != PLATFORM_SYSTEM_ENABLED;
    }

    public boolean isDetailEnabledSystem() {
        return 0 != DETAIL_SYSTEM_ENABLED;
    }

    /**
     * Picks FPS_SYSTEM_ENABLE_2 or FPS_SYSTEM_ENABLE by the NetApiConfig flag, reading the flag
     * again for the debug line; nonzero means on. checkPermit never changes these fields.
     */
    public boolean isFrameEnabledSystem() {
        boolean enable = (NetApiConfig.getInstance().isMigu() ? (0 != FPS_SYSTEM_ENABLE_2) : (0 != FPS_SYSTEM_ENABLE));
        Log.d("qrcfg555", "4800002, isFrameEnabledSystem isMigu = " + NetApiConfig.getInstance().isMigu() + ", enable = " + enable);
        return enable;
    }

    /**
     * Same choice as isFrameEnabledSystem, between the two RTT/loss-rate switches.
     */
    public boolean isRTTLOSSRATEEnabledSystem() {
        boolean enable = (NetApiConfig.getInstance().isMigu() ? (0 != RTT_LOSSRATE_SYSTEM_ENABLE_2) : (0 != RTT_LOSSRATE_SYSTEM_ENABLE));
        Log.d("qrcfg555", "4800003, isRTTLOSSRATEEnabledSystem isMigu = " + NetApiConfig.getInstance().isMigu() + ", enable = " + enable);
        return enable;
    }


    /**
     * True if any of the four systems is on; the platform and detail parts include whitelisting
     * only after checkPermit has run.
     */
    public boolean isEnabledSystem() {
        return isPlatformEnabledSystem() || isDetailEnabledSystem() || isFrameEnabledSystem() || isRTTLOSSRATEEnabledSystem();
    }


    @Override
    public String toString() {
        String str = "";
        try {
            // Builds text such as "RTT_MIN_MS=0; " for each public field, static TAG included. On
            // the first exception the loop stops, the error is logged, and whatever was appended
            // so far is returned.
            Field[] filds = getClass().getFields();
            for (Field f : filds) {
                str += f.getName() + "=" + f.get(this).toString() + "; ";
            }
        } catch (Exception ex) {
            VIULogger.water(VIULogger.WATER, TAG, "toString exception:" + ex.toString());
        }


        return str;
    }

}
