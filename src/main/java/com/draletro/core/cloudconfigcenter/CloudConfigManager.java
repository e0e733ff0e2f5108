/*
 * Resolves the client configuration and the server information for the current access key, each
 * from the network, from a file cache in app storage or, for the configuration only, from a JSON
 * document built into this class. A downloaded configuration goes through parseAndSaveConfig. It
 * parses the text with Gson, stores the plugin and file-logger switches for the current access key
 * in preferences, writes the configuration to config.json and returns it. On any failure it falls
 * back to loadConfig, which prefers the cached config.json and otherwise parses the built-in
 * document. Server information follows a parallel path: fetchServerInfo requests it and caches it
 * in a file named after the access key, and loadCachedServerInfo reads that file back.
 */
package com.draletro.core.cloudconfigcenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.cloudconfigcenter.entity.HotPluginEntity;
import com.draletro.core.cloudconfigcenter.entity.ServerConfigInfo;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.FileUtils;
import com.draletro.play.utils.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides a Context, and every method reads the current access key from DataCenter
 * settings at call time. If the key changes between calls, the next call lookups, preference
 * writes and per-key file names follow the new key. The two static methods need no instance, so
 * the built-in fallback and the address lookup also work before a manager exists.
 */
public class CloudConfigManager {

    /**
     * Log tag passed to every VIULogger call in this class, so all configuration and server-info
     * lines can be filtered together.
     */
    private static final String TAG = "CloudConfigManager";

    /**
     * Used only to resolve file paths for config.json and for the per-key server-info file. The
     * preference writes in the apply methods take GlobalData.getAppContext() instead, so they do
     * not depend on this field.
     */
    private Context appContext;

    /**
     * Does no work beyond storing the context. Nothing is read, fetched or parsed until one of the
     * load, fetch or parse methods is called.
     */
    public CloudConfigManager(Context context) {
        this.appContext = context;
    }

    /**
     * 加载内置配置
     *
     * @return 内置配置
     */
    public static CloudJsonEntity loadBuiltInConfig() {
        // The built-in document has the same shape a download is parsed into: a body with an
        // address list of per-access-key entries, device block lists, network-quality and QoS
        // report rules, plus a ret block. Gson maps it onto CloudJsonEntity by field name and
        // skips keys the entity lacks. It is rebuilt and reparsed on every call, and nothing here
        // checks its ret code.
        String config =
            "{\n" + "    \"body\": {\n" + "        \"address\": [\n" + "            {\n" + "                \"accessKey\": \"ACCESS_KEY_01\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_01\",\n"
                + "                \"appId\": \"partner_a\",\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15051/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"https://tpl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_02\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_02\",\n"
                + "                \"appId\": \"partner_a\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15051/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"https://tpl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_03\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_03\",\n"
                + "                \"appId\": \"partner_a_paas\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15051/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"https://tpl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_04\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_04\",\n"
                + "                \"appId\": \"partner_a_paas\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15051/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"https://tpl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_05\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_05\",\n"
                + "                \"appId\": \"partner_a\",\n" + "                \"bizId\": \"lightplay_sdk_tvbox\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15051/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"https://tpl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_06\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_06\",\n"
                + "                \"appId\": \"partner_a_beta\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15041/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"tunion-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://tpl-report-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_07\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_07\",\n"
                + "                \"appId\": \"partner_a_beta\",\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15041/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"tunion-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://tpl-report-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_08\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_08\",\n"
                + "                \"appId\": \"partner_a_paas_beta\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15041/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"tunion-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://tpl-report-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_09\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_09\",\n"
                + "                \"appId\": \"partner_a_beta\",\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15041/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"tunion-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://tpl-report-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_10\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_10\",\n"
                + "                \"appId\": \"partner_a_beta\",\n" + "                \"bizId\": \"lightplay_sdk_tvbox\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15041/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"tunion-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://tpl-report-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_11\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_11\",\n"
                + "                \"appId\": \"vendor\",\n" + "                \"bizId\": \"lightplay_sdk\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.vendor.example/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"10.86.0.105:18108\",\n"
                + "                \"water_url\": \"http://10.86.0.105:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_12\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_12\",\n"
                + "                \"appId\": \"partner_a\",\n" + "                \"bizId\": \"lightplay_sdk_sc_iptv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-sciptv-zj.partner-a.example:18128/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"sciptv-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report-sciptv-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_13\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_13\",\n"
                + "                \"appId\": \"partner_b\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.partner-b.example/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access.partner-b.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.partner-b.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_14\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_14\",\n"
                + "                \"appId\": \"partner_b\",\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.vendor.example/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access.partner-b.example:18108\",\n"
                + "                \"water_url\": \"http://10.86.0.105:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_15\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_15\",\n"
                + "                \"appId\": \"partner_b_beta\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.partner-b.example/v1/logger?name=hb-pa\",\n" + "                \"union_url\": \"203.0.113.1:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.1:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_16\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_16\",\n"
                + "                \"appId\": \"partner_b_beta\",\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.partner-b.example/v1/logger?name=hb-pa\",\n" + "                \"union_url\": \"203.0.113.1:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.1:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_17\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_17\",\n"
                + "                \"appId\": \"partner_b\",\n" + "                \"bizId\": \"lightplay_sdk_sc_iptv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.2:18128/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.2:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.2:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_18\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_18\",\n"
                + "                \"appId\": \"partner_b\",\n" + "                \"bizId\": \"lightplay_sdk_js_iptv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.3:18128/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.3:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.3:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_19\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_19\",\n"
                + "                \"appId\": \"partner_b\",\n" + "                \"bizId\": \"lightplay_sdk_gd_iptv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.4:18128/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.4:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.4:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_20\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_20\",\n"
                + "                \"appId\": \"partner_c\",\n" + "                \"bizId\": \"lightplay_sdk_tv_public\",\n" + "                \"isUnion\": false,\n"
                + "                \"log_url\": \"http://203.0.113.5:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.6:18084\",\n"
                + "                \"water_url\": \"\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_21\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_21\",\n"
                + "                \"appId\": \"partner_c\",\n" + "                \"bizId\": \"lightplay_sdk_tv_private\",\n" + "                \"isUnion\": false,\n"
                + "                \"log_url\": \"http://10.254.254.10:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"10.254.254.10:18084\",\n"
                + "                \"water_url\": \"\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_22\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_22\",\n"
                + "                \"appId\": \"partner_d\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": false,\n"
                + "                \"log_url\": \"http://report.vendor.example/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"access.vendor-two.example:18084\",\n"
                + "                \"water_url\": \"http://pl-report.vendor-two.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_23\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_23\",\n"
                + "                \"appId\": \"partner_d\",\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n" + "                \"isUnion\": false,\n"
                + "                \"log_url\": \"http://report.vendor.example/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"access.vendor-two.example:18084\",\n"
                + "                \"water_url\": \"http://pl-report.vendor-two.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_24\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_24\",\n"
                + "                \"appId\": \"partner_e\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.vendor.example/v1/logger?name=lpa-sdk-partner-e1v3\",\n" + "                \"union_url\": \"203.0.113.7:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.7:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_25\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_25\",\n"
                + "                \"appId\": \"partner_f_beta\",\n" + "                \"authUrl\": \"http://beta-05-api-bnd.cloud-host.example:18288/v1/api/cauth\",\n"
                + "                \"bizId\": \"biz-basic\",\n" + "                \"isAuth\": true,\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://beta-05-report.cloud-host.example:38299/v1/logger?name=lpa-sdk-partner-f\",\n" + "                \"needSdkRotate\": true,\n"
                + "                \"union_url\": \"beta-05-union-access.cloud-host.example:18308\",\n"
                + "                \"water_url\": \"http://beta-05-pl-report.cloud-host.example:18294/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_26\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_26\",\n"
                + "                \"appId\": \"partner_f\",\n" + "                \"authUrl\": \"http://203.0.113.8:18108/v1/api/authenticate\",\n"
                + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isAuth\": true,\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.vendor.example/v1/logger?name=lpa-sdk-partner-f\",\n" + "                \"needSdkRotate\": true,\n"
                + "                \"union_url\": \"203.0.113.8:18108\",\n" + "                \"water_url\": \"http://203.0.113.8:18094/v1/client/report\"\n"
                + "            },\n" + "            {\n" + "                \"accessKey\": \"ACCESS_KEY_27\",\n"
                + "                \"accessSecret\": \"ACCESS_SECRET_27\",\n" + "                \"appId\": \"partner_g\",\n"
                + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.9:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.9:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.9:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_28\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_28\",\n"
                + "                \"appId\": \"partner_g\",\n" + "                \"bizId\": \"lightplay_sdk_tv_public\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.9:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.9:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.9:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_29\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_29\",\n"
                + "                \"appId\": \"partner_g\",\n" + "                \"bizId\": \"lightplay_sdk_tv_private\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://192.168.34.81:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"192.168.34.81:18108\",\n"
                + "                \"water_url\": \"http://192.168.34.81:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_30\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_30\",\n"
                + "                \"appId\": \"partner_h\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.10:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.10:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.10:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_31\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_31\",\n"
                + "                \"appId\": \"partner_h\",\n" + "                \"bizId\": \"lightplay_sdk_tv_public\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.10:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.10:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.10:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_32\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_32\",\n"
                + "                \"appId\": \"partner_h\",\n" + "                \"bizId\": \"lightplay_sdk_tv_private\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.11:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.11:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.11:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_33\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_33\",\n"
                + "                \"appId\": \"partner_i\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.12:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.12:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.12:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_34\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_34\",\n"
                + "                \"appId\": \"partner_i\",\n" + "                \"bizId\": \"lightplay_sdk_tv_public\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.12:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.12:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.12:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_35\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_35\",\n"
                + "                \"appId\": \"partner_g\",\n" + "                \"bizId\": \"lightplay_sdk_tv_private\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://203.0.113.12:17080/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"203.0.113.12:18108\",\n"
                + "                \"water_url\": \"http://203.0.113.12:17080//v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_36\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_36\",\n"
                + "                \"appId\": \"partner_a\",\n" + "                \"bizId\": \"lightplay_sdk_gd_iptv\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-gdiptv-zj.partner-a.example:18128/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"gdiptv-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report-gdiptv-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_37\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_37\",\n"
                + "                \"appId\": \"partner_j\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-j\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_38\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_38\",\n"
                + "                \"appId\": \"partner_k_beta\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://beta-02-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n" + "                \"needSdkRotate\": true,\n"
                + "                \"union_url\": \"beta-02-union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-02-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_39\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_39\",\n"
                + "                \"appId\": \"partner_k_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-02-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-02-union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-02-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_40\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_40\",\n"
                + "                \"appId\": \"partner_k\",\n" + "                \"bizId\": \"lightplay_sdk_android\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-j\",\n" + "                \"needSdkRotate\": true,\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_41\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_41\",\n"
                + "                \"appId\": \"partner_k\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-j\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_42\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_42\",\n"
                + "                \"appId\": \"partner_l_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"lightplay_sdk_tv\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-05-report.cloud-host.example:38299/v1/logger?name=lpa-sdk-partner-j\",\n"
                + "                \"union_url\": \"beta-05-union-access.cloud-host.example:18308\",\n"
                + "                \"water_url\": \"http://beta-05-pl-report.cloud-host.example:18294/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_43\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_43\",\n"
                + "                \"appId\": \"partner_m_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"lightplay_sdk_android\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-m\",\n"
                + "                \"union_url\": \"beta-03-union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_44\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_44\",\n"
                + "                \"appId\": \"partner_m\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-m\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_44\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_44\",\n"
                + "                \"appId\": \"partner_m\",\n" + "                \"authType\": 2,\n" + "                \"authVer\": 3,\n"
                + "                \"bizId\": \"biz-basic\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-m\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_45\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_45\",\n"
                + "                \"appId\": \"partner_n_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"lightplay_sdk_android\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-n\",\n"
                + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_46\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_46\",\n"
                + "                \"appId\": \"partner_n_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"lightplay_sdk_android\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-n\",\n"
                + "                \"union_url\": \"203.0.113.13:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_47\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_47\",\n"
                + "                \"appId\": \"partner_k-ds-app-beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-02-union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_48\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_48\",\n"
                + "                \"appId\": \" partner_k-ds-app-alpha-02\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"alpha-02-api-bnd.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_49\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_49\",\n"
                + "                \"appId\": \"partner_k-ds-app\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_50\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_50\",\n"
                + "                \"appId\": \"partner_n\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"lightplay_sdk_android\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-n\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_51\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_51\",\n"
                + "                \"appId\": \"vendor\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"4\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=tart-cloud\",\n"
                + "                \"union_url\": \"https://203.0.113.14:28108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_52\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_52\",\n"
                + "                \"appId\": \"partner_o\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \" lightplay_sdk_android_micro\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-o\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_53\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_53\",\n"
                + "                \"appId\": \"partner_k_micro\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_54\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_54\",\n"
                + "                \"appId\": \"partner_k_ds_micro_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"beta-02-union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_55\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_55\",\n"
                + "                \"appId\": \"partner_k_ds_micro\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_56\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_56\",\n"
                + "                \"appId\": \"partner_k_ds\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_57\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_57\",\n"
                + "                \"appId\": \"partner_k_ds_beta\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"beta-02-union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_58\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_58\",\n"
                + "                \"appId\": \"partner_k_cpgame\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_59\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_59\",\n"
                + "                \"appId\": \"partner_p\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_60\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_60\",\n"
                + "                \"appId\": \"partner_q\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_61\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_61\",\n"
                + "                \"appId\": \"partner_r\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_62\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_62\",\n"
                + "                \"appId\": \"partner_s\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_63\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_63\",\n"
                + "                \"appId\": \"partner_t\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_64\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_64\",\n"
                + "                \"appId\": \"partner_u\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"partner_a\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"https://report-zj.partner-a.example:15050/v1/logger?name=lpa-sdk\",\n"
                + "                \"union_url\": \"https://union-access-zj.partner-a.example:18112\",\n"
                + "                \"water_url\": \"https://pl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_65\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_65\",\n"
                + "                \"appId\": \"partner_t-formal\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_66\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_66\",\n"
                + "                \"appId\": \"partner_a_wd\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_67\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_67\",\n"
                + "                \"appId\": \"partner_a\",\n" + "                \"bizId\": \"lightplay-sdk-onegame\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15051/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"union-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"https://tpl-report-zj.partner-a.example:18114/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_68\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_68\",\n"
                + "                \"appId\": \"partner_a_beta\",\n" + "                \"bizId\": \"lightplay-sdk-onegame\",\n" + "                \"isUnion\": true,\n"
                + "                \"log_url\": \"http://report-zj.partner-a.example:15041/v1/logger?name=lpa-sdk\",\n" + "                \"union_url\": \"tunion-access-zj.partner-a.example:18108\",\n"
                + "                \"water_url\": \"http://tpl-report-zj.partner-a.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_69\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_69\",\n"
                + "                \"appId\": \"mvp_app_1\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_70\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_70\",\n"
                + "                \"appId\": \"partner_k-7day\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_71\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_71\",\n"
                + "                \"appId\": \"mvp_app_2\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_72\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_72\",\n"
                + "                \"appId\": \"mvp_app_2\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_73\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_73\",\n"
                + "                \"appId\": \"mvp_app_3\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_74\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_74\",\n"
                + "                \"appId\": \"mvp_app_4\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_75\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_75\",\n"
                + "                \"appId\": \"mvp_app_5\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_76\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_76\",\n"
                + "                \"appId\": \"mvp_app_5\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_77\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_77\",\n"
                + "                \"appId\": \"mvp_app_4\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_78\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_78\",\n"
                + "                \"appId\": \"partner_k-store\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_79\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_79\",\n"
                + "                \"appId\": \"mvp_app_3\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_80\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_80\",\n"
                + "                \"appId\": \"mvp_app_6\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://beta-06-report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"beta-06-uacc.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://beta-06-pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            },\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_81\",\n" + "                \"accessSecret\": \"ACCESS_SECRET_81\",\n"
                + "                \"appId\": \"mvp_app_6\",\n" + "                \"authVer\": 3,\n" + "                \"bizId\": \"biz-basic\",\n"
                + "                \"isUnion\": true,\n" + "                \"log_url\": \"http://report.cloud-host.example:38099/v1/logger?name=lpa-sdk-partner-k\",\n"
                + "                \"needSdkRotate\": true,\n" + "                \"union_url\": \"union-access.cloud-host.example:18108\",\n"
                + "                \"water_url\": \"http://pl-report.cloud-host.example:18094/v1/client/report\"\n" + "            }\n" + "        ],\n"
                + "        \"compatibaleKeyboardCmd\": [],\n" + "        \"decoderBlockList\": [\n" + "            \"Skyworth-8H20_G2A-bigfish-hi3751\",\n"
                + "            \"HiDPT-Konka Android TV 551-bigfish-hi3751\",\n" + "            \"Skyworth-8H18Z_E388A-bigfish-hi3751\",\n"
                + "            \"Skyworth-8H52 G3-bigfish-hi3751\",\n" + "            \"Skyworth-8H20_F5-bigfish-hi3751\",\n"
                + "            \"Skyworth-8H48_G20-bigfish-hi3751\",\n" + "            \"Skyworth-8H53_F6A-bigfish-hi3751\",\n"
                + "            \"Skyworth-8H29_G320-bigfish-hi3751\",\n" + "            \"Skyworth-8H46_V20-bigfish-hi3751\",\n"
                + "            \"Skyworth-8H29_E33A-bigfish-hi3751\",\n" + "            \"Skyworth-8H67 V1-bigfish-hi3751\",\n"
                + "            \"Skyworth-8H52 G3-bigfish-hi3751\",\n" + "            \"Skyworth-8H23_M7SH-bigfish-hi3751\",\n"
                + "            \"Fiberhome-HG680-KA-Hi3798MV310-bigfish\",\n" + "            \"Skyworth-n311-n311-amlogic\",\n"
                + "            \"Skyworth-8H55 M7S-bigfish-hi3751\",\n" + "            \"HiSTBAndroidV6-CM201-2-Hi3798MV300-bigfish\",\n"
                + "            \"Mstar-TT358K512-persimmon-mainz\",\n" + "            \"Fiberhome-HG680-KA-Hi3798MV300-bigfish\",\n"
                + "            \"haier-HRA962X2_2G_ALI6G-HRA962X2_2G_ALI6G-amlogic\",\n" + "            \"SKYWORTH-M301H_CW0_AH-Hi3798MV300-bigfish\",\n"
                + "            \"SKYWORTH-M301H_CW9-Hi3798MV300-bigfish\",\n" + "            \"Hisense-VIDAA_TV-msd938_STB-maserati\",\n"
                + "            \"SKYWORTH-8H18Z_E388A-bigfish-hi3751\",\n" + "            \"BAOFENG_TV-BAOFENG_TV AML_T962-p392_2g_8g-amlogic\",\n"
                + "            \"Philips-8H94A_P6132-bigfish-hi3751\",\n" + "            \"KONKA-Konka Android TV 553-bigfish-hi3751\",\n"
                + "            \"Hisense-VIDAA_TV-hisense848-m7221\"\n" + "        ],\n" + "        \"exchangeResourceTime\": 20,\n"
                + "        \"exchangeStreamExpire\": 20,\n" + "        \"logOpen\": false,\n" + "        \"maxDecodeBlockTime\": 10,\n"
                + "        \"networkQuality\": [\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_44\",\n" + "                \"condition\": {\n"
                + "                    \"Enable\": true,\n" + "                    \"MinFps\": 15,\n" + "                    \"RTTDurationMs\": 4000,\n"
                + "                    \"RTTMax\": 120,\n" + "                    \"durationMs\": 9000,\n" + "                    \"fpsDurationMs\": 1000,\n"
                + "                    \"frequency\": 6,\n" + "                    \"rule\": \"OR\"\n" + "                },\n"
                + "                \"intervalTime\": 60000,\n" + "                \"lossRate\": 300,\n" + "                \"rtt\": 80\n" + "            }\n"
                + "        ],\n" + "        \"qosReportConfig\": [\n" + "            {\n"
                + "                \"accessKey\": \"ACCESS_KEY_02\",\n" + "                \"detailReportEnable\": true,\n"
                + "                \"detailReportUrl\": \"http://fsd-report-zj.partner-a.example:18096/v1/client/report\",\n" + "                \"lagLevel\": [\n"
                + "                    100,\n" + "                    200,\n" + "                    500\n" + "                ],\n"
                + "                \"period\": 60,\n" + "                \"periodReportEnable\": true,\n"
                + "                \"periodReportUrl\": \"https://fsf-report-zj.partner-a.example:18154/v1/client/report\",\n" + "                \"uuidLists\": [\n"
                + "                    5,\n" + "                    137,\n" + "                    2152788\n" + "                ]\n" + "            },\n"
                + "            {\n" + "                \"accessKey\": \"ACCESS_KEY_01\",\n" + "                \"detailReportEnable\": true,\n"
                + "                \"detailReportUrl\": \"http://fsd-report-zj.partner-a.example:18096/v1/client/report\",\n" + "                \"lagLevel\": [\n"
                + "                    100,\n" + "                    200,\n" + "                    500\n" + "                ],\n"
                + "                \"period\": 60,\n" + "                \"periodReportEnable\": true,\n"
                + "                \"periodReportUrl\": \"https://fsf-report-zj.partner-a.example:18154/v1/client/report\",\n" + "                \"uuidLists\": [\n"
                + "                    5,\n" + "                    137,\n" + "                    2152788\n" + "                ]\n" + "            }\n"
                + "        ]\n" + "    },\n" + "    \"key_name\": \"客户端配置中心\",\n" + "    \"ret\": {\n" + "        \"code\": 0,\n"
                + "        \"info\": \"\",\n" + "        \"msg\": \"success\"\n" + "    }\n" + "}";
        // With -Ddraletro.host set, every address of the built-in list points at that host.
        String host = System.getProperty("draletro.host");
        // TextUtils.isEmpty treats an unset property (null) and an empty string alike. In both
        // cases the document is parsed exactly as written.
        if (!TextUtils.isEmpty(host)) {
            config = config.replaceAll("https?://[^/\"]+", "http://" + host)
                    .replaceAll("(\"union_url\": \")[^\"]+", "$1" + host);
        }


        // A fresh Gson is created for each parse. The entry stays null if parsing throws, and that
        // null decides both the report code and the return value below.
        Gson gson;
        CloudJsonEntity entry = null;
        try {
            gson = new Gson();
            // The anonymous TypeToken subclass carries the target type to Gson. CloudJsonEntity is
            // not generic, so this yields the same result as passing the class itself.
            entry = gson.fromJson(config, new TypeToken<CloudJsonEntity>() {
            }.getType());
        } catch (Exception e) {
            // Any parse exception is logged with its message and full stack text and is not
            // rethrown. Callers only see a null result.
            VIULogger.water(VIULogger.WATER, TAG,
                    "loadAsset config parse error: " + e.getMessage() + "\n" + VIULogger.toPrintText(e));
        }
        // One report is posted on every call, success when the document parsed and failure
        // otherwise. Each fallback through loadConfig therefore adds a report.
        AppReportDispatcher.getInstance().postReportDefault(entry != null ? ReportCode.CODE_CONFIG_LOCAL_FILE_SUCCESS : ReportCode.CODE_CONFIG_LOCAL_FILE_FAILED);
        // May be null when the document fails to parse. loadConfig and the fallback in
        // parseAndSaveConfig pass this straight to their own callers.
        return entry;
    }

    /**
     * 根据当前 AccessKey 获取服务器配置
     *
     * @param entity 所有配置
     * @return 当前 AccessKey 对应服务器配置
     */
    public static CloudJsonEntity.BodyBean.AddressBean findAddressByAccessKey(CloudJsonEntity entity) {
        // A null entity or a missing body returns null at once, with no lookup and no logging.
        if (null != entity && null != entity.getBody()) {
            List<CloudJsonEntity.BodyBean.AddressBean> lists = entity.getBody().getAddress();
            // A null or empty address list also ends with null, the same as a list that holds no
            // matching key.
            if (lists != null && lists.size() != 0) {
                // Scans in list order and returns on the first hit. If several entries share one
                // access key, only the earliest can ever be returned.
                for (int i = 0; i < lists.size(); i++) {
                    CloudJsonEntity.BodyBean.AddressBean bean = lists.get(i);
                    // Settings and the access key are checked on every pass. A null key never
                    // matches, because equals is called on the settings key rather than the entry
                    // key. Example: with key "K2" and entries for K1, K2, K2, the second entry
                    // comes back.
                    if (DataCenter.getInstance().getSettings() != null && DataCenter.getInstance().getSettings().accessKey != null && DataCenter.getInstance().getSettings().accessKey.equals(bean.getAccessKey())) {
                        return bean;
                    }
                }
            }
        }
        // Reached when no entry matches, when settings or the key are null, or when the list is
        // empty. Callers must handle a null address.
        return null;
    }

    /**
     * 根据配置决定是否开启 FileLogger 写本地日志文件
     *
     * @param entity 配置具体内容
     */
    private void applyFileLoggerSwitch(CloudJsonEntity entity) {
        // Starts enabled, so a configuration without an uploadFileLogger section leaves file
        // logging on.
        boolean isOpenFileLogger = true;
        // The label lets the blacklist loop leave the whole if-chain in one step. That skips the
        // reassignment to true after the loop, which would otherwise override a blacklist hit.
        FILE_LOGGER:
        if (entity != null && entity.getBody() != null) {
            // The same entity is already known to have a body here. A null section is not an
            // error: it counts as enabled.
            CloudJsonEntity.BodyBean.UploadFileLogger uploadFileLogger = entity.getBody().getUploadFileLogger();
            if (uploadFileLogger != null) {
                // Only a main switch of exactly 1 turns on per-key filtering. Every other value, 0
                // included, disables file logging for all keys.
                if (uploadFileLogger.getMainSwitch() == 1) {
                    // An absent or empty blacklist under an active main switch enables logging for
                    // every key.
                    List<String> blackList = uploadFileLogger.getBlackList();
                    if (blackList != null && blackList.size() > 0) {
                        for (int i = 0; i < blackList.size(); i++) {
                            // Compares each blacklisted key with the current access key.
                            // TextUtils.equals treats two nulls as equal, so a null list item
                            // matches a null access key. getSettings() is assumed non-null here
                            // and below.
                            if (TextUtils.equals(blackList.get(i), DataCenter.getInstance().getSettings().accessKey)) {
                                // Example: main switch 1, blacklist K1 and K2, current key K2: the
                                // value becomes false and preference "0" is written.
                                isOpenFileLogger = false;
                                // Breaking to the label jumps past the loop and past every else
                                // branch straight to the preference write, with the flag still
                                // false.
                                break FILE_LOGGER;
                            }
                        }
                        // Reached only when the whole blacklist was scanned without a match.
                        // Example: current key K3 against K1 and K2 gives true, and preference
                        // "1".
                        isOpenFileLogger = true;
                    } else {
                        // An active main switch with no blacklist keeps logging on for every
                        // access key.
                        isOpenFileLogger = true;
                    }
                } else {
                    // Any main switch other than 1 writes "0", whatever the blacklist holds.
                    isOpenFileLogger = false;
                }
            } else {
                // No uploadFileLogger section in the body: logging stays on.
                isOpenFileLogger = true;
            }
        } else {
            // Null entity or body: logging stays on, matching the starting default.
            isOpenFileLogger = true;
        }
        // Stored as the text "1" or "0" under UPLOAD_FILE_LOGGER. Readers of that preference see
        // the latest applied configuration for the access key current at this call.
        PreferenceHelper.putString(GlobalData.getAppContext(), "UPLOAD_FILE_LOGGER", isOpenFileLogger ? "1" : "0");
        // Logs the access key together with the decision, so each configuration apply leaves a
        // trace of which key got which setting.
        VIULogger.water(VIULogger.WATER, TAG, "AK: " + DataCenter.getInstance().getSettings().accessKey + ",isOpenFileLogger: " + isOpenFileLogger);
    }

    /**
     * 根据配置保存当前 AccessKey 的插件开关及 uuid 规则
     *
     * @param entity 配置具体内容
     */
    private void applyPluginConfig(CloudJsonEntity entity) {
        // Defaults are plugin off with an empty uuid rule. These are what get written when the
        // entity, its body or the enablePluginProcess section is missing.
        boolean isPluginEnable = false;
        // Stays empty unless a per-key entry supplies rules or the global switch sets "ALL".
        String uuidRules = "";
        if (entity != null && entity.getBody() != null) {
            // The section is logged before the null check, so a missing section shows up in the
            // log as null.
            HotPluginEntity hotPluginEntity = entity.getBody().getEnablePluginProcess();
            VIULogger.water(VIULogger.WATER, TAG, "hotPluginEntity: " + hotPluginEntity);
            if (hotPluginEntity != null) {
                // A main switch of 0 means per-key opt-in: only keys listed in accessKeySwitch get
                // the plugin. Any other value turns the plugin on for every key.
                if (hotPluginEntity.getMainSwitch() == 0) {
                    // A null or empty accessKeySwitch list under switch 0 leaves the plugin off
                    // for every key.
                    List<HotPluginEntity.AccessKeySwitch> accessKeySwitchList = hotPluginEntity.getAccessKeySwitch();
                    if (accessKeySwitchList != null && accessKeySwitchList.size() > 0) {
                        // Walks the list in order. The first entry whose access key equals the
                        // current one decides the outcome, and later duplicates are ignored.
                        for (int i = 0; i < accessKeySwitchList.size(); i++) {
                            HotPluginEntity.AccessKeySwitch accessKeySwitch = accessKeySwitchList.get(i);
                            // TextUtils.equals accepts nulls, so an entry without an access key
                            // matches only when the current key is also null.
                            if (TextUtils.equals(accessKeySwitch.getAccessKey(), DataCenter.getInstance().getSettings().accessKey)) {
                                isPluginEnable = true;
                                // The rules are copied as the entry holds them. Example: entry K1
                                // with rules "R" and current key K1 give enable "1" and pattern
                                // "R".
                                uuidRules = accessKeySwitch.getUuidRules();
                                // Stops at the first match so the earliest rules win.
                                break;
                            }
                        }
                    }
                } else {
                    // Any main switch other than 0 enables the plugin for all keys, regardless of
                    // the per-key list.
                    isPluginEnable = true;
                    // "ALL" is written as the uuid pattern in place of per-key rules whenever the
                    // global switch is on.
                    uuidRules = "ALL";
                }
            }
        }
        // Stored as the text "1" or "0" under ACCESSKEY_PLUGIN_ENABLE.
        PreferenceHelper.putString(GlobalData.getAppContext(), "ACCESSKEY_PLUGIN_ENABLE", isPluginEnable ? "1" : "0");
        // Written on every apply, so an earlier key rules are replaced, or cleared to empty, when
        // the current configuration no longer lists this key.
        PreferenceHelper.putString(GlobalData.getAppContext(), "ACCESSKEY_UUID_PATTERN", uuidRules);
        // Logs the key, uuid, switch and rules together, so the stored preferences can be matched
        // to the settings in effect at the time.
        VIULogger.water(VIULogger.WATER, TAG, "AK: " + DataCenter.getInstance().getSettings().accessKey + ", uuid: " + DataCenter.getInstance().getSettings().uuid + ", isPluginEnable: " + isPluginEnable + ", uuidRules: " + uuidRules);
    }

    /**
     * 解析并保存配置文件
     * 如果网络下载配置文件无效，则从本地获取
     *
     * @param configJson 下载的配置内容
     * @return 解析后的配置，失败时为本地配置
     */
    public CloudJsonEntity parseAndSaveConfig(String configJson) {
        // The Gson instance is reused later for serializing the entry back to text.
        Gson gson;
        // Stays null when parsing throws. Gson also yields null for null or empty input, and
        // either case takes the fallback path.
        CloudJsonEntity entry = null;
        try {
            gson = new Gson();
            entry = gson.fromJson(configJson, new TypeToken<CloudJsonEntity>() {
            }.getType());
        } catch (Exception e) {
            // Only a short message and a stack print are emitted here. The fallback still runs
            // below.
            VIULogger.water(VIULogger.ERROR, TAG, "entity inflect exception");
            e.printStackTrace();
        }
        // Keeps this text when parsing failed or ret was missing or non-zero. The branches below
        // replace it with a more specific reason.
        String failReason = "loadLocal: ";
        // A configuration is accepted only when ret exists with code 0. Example: a reply with ret
        // code 1 skips everything below and loads the local configuration.
        if (entry != null && entry.getRet() != null && entry.getRet().getCode() == 0) {
            // Both preference switches are applied as soon as ret is valid, before the body check.
            // A reply with no body therefore still writes the default plugin and logger settings.
            applyPluginConfig(entry);
            applyFileLoggerSwitch(entry);

            // A missing body is tolerated only when the debug build flag is set. In that case the
            // entry is still saved and returned, while a release build rejects it and falls back.
            if (entry.getBody() != null || DataCenter.getInstance().getSettings().isDebugBuild()) {
                try {
                    gson = new Gson();
                    // The saved file is Gson re-serialization of the parsed entry, not the raw
                    // download. Fields CloudJsonEntity does not model are dropped from
                    // config.json.
                    String book = gson.toJson(entry);
                    // The success report is posted before the file write, so it is sent even when
                    // the write then fails.
                    AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_CONFIG_NEW_FILE_SUCCESS);
                    // Overwrites config.json in app storage. loadCachedConfig reads this copy on
                    // later runs and during the fallback below.
                    boolean result = FileUtils.writeStringToFile(book, FileUtils.getFilePath(appContext, "config.json"), false);
                    // A false write result only changes the log line. The parsed entry is still
                    // returned and stays in use for this run.
                    VIULogger.water(VIULogger.INFO, TAG, result ? "write config file success" : "write config file failed");
                    // Successful return: callers receive the parsed download, not the saved copy.
                    return entry;
                } catch (Exception ex) {
                    // Only an exception in serializing or writing reaches here. Control then falls
                    // through to the fallback.
                    failReason = "write failed:" + ex.getMessage();
                }
            } else {
                // Records the rejected entry text, so a code-0 reply without a body can be seen in
                // the log.
                failReason = "params error" + entry.toString();
            }
        }
        // Every path that did not return above logs its reason once, at error level.
        VIULogger.water(VIULogger.ERROR, TAG, failReason);

        // The fallback never touches the download. A rejected reply therefore leaves an earlier
        // good config.json in place, and that copy is returned ahead of the built-in document.
        entry = loadConfig();
        return entry;
    }

    /**
     * Returns server info for the current access key from the network, or null when the reply is
     * missing or has no body. A successful reply is also cached in a file named after the key.
     */
    public ServerConfigInfo fetchServerInfo() {
        // Three retries are used for the request, and the current access key is sent as
        // the only parameter.
        HttpClient httpClient = new HttpClient.HttpRequestBuilder().setMaxRetries(3).build();
        // The map is the request query built from the current access key.
        Map<String, String> map = new HashMap<>();
        // Read from DataCenter at call time. Settings must be set before this call, because there
        // is no null check.
        map.put("accessKey", DataCenter.getInstance().getSettings().accessKey);
        // The endpoint comes from NetApiConfig. The raw reply is parsed below only after being
        // logged.
        String addressJson = httpClient.get(NetApiConfig.getInstance().getConfigUrl(), map);
        // The whole reply is logged before parsing, so a parse failure can be matched with the
        // text that caused it.
        VIULogger.water(VIULogger.WATER, TAG, "receive rsp :" + addressJson);

        // Stays null if parsing fails. Gson also yields null for null or empty reply text.
        ServerConfigInfo body = null;
        Gson gson;
        try {
            gson = new Gson();
            // Parsed onto ServerConfigInfo. Only a non-null body makes the result usable below.
            body = gson.fromJson(addressJson, new TypeToken<ServerConfigInfo>() {
            }.getType());
        } catch (Exception e) {
            // Parse failures are logged with their stack text and are not rethrown. The null
            // result takes the failure branch below.
            VIULogger.water(VIULogger.WATER, TAG, "loadAsset SERVER_INFO_JSON parse error: " + e.getMessage() + "\n" + VIULogger.toPrintText(e));
        }
        // A reply that parses but lacks a body is handled like no reply: a failure report and
        // null.
        if (null != body && body.getBody() != null) {
            try {
                gson = new Gson();
                // The cache holds Gson re-serialization of the parsed object, the same form
                // loadCachedServerInfo parses back.
                String book = gson.toJson(body);
                // Posted before the write, so the success report does not depend on the cache
                // write working.
                AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_SERVER_CONFIG_FILE_SUCCESS);
                String ak = DataCenter.getInstance().getSettings().accessKey;
                // The file name is built from the access key. Example: key K1 gives
                // "K1-serverInfo.json", so each key keeps its own cached copy.
                boolean result = FileUtils.writeStringToFile(book, FileUtils.getFilePath(appContext, ak + "-serverInfo.json"), false);
                VIULogger.water(VIULogger.INFO, TAG, result ? "write config file success" : "write config file failed");
            } catch (Exception ex) {
                // A failed cache write is only logged. The fresh reply is still returned below.
                VIULogger.water(VIULogger.ERROR, TAG, "write failed:" + ex.getMessage());
            }
            // Returned whether or not the cache write worked, because the network reply is already
            // valid.
            return body;
        } else {
            // Failure is reported here, but nothing falls back to the cache. Callers that want the
            // cached copy must call loadCachedServerInfo themselves.
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_SERVER_CONFIG_FILE_FAILED);
            return null;
        }
    }

    /**
     * Returns the configuration saved by parseAndSaveConfig, or null when no cached file exists or
     * its contents do not parse. Nothing is reported here.
     */
    public CloudJsonEntity loadCachedConfig() {
        CloudJsonEntity config = null;
        // The existence check comes first, so a missing cache returns null without attempting a
        // read.
        if (!FileUtils.isConfigJsonExists(appContext)) {
            return config;
        }
        // Reads the same config.json path that parseAndSaveConfig writes.
        String json = FileUtils.readFile(FileUtils.getFilePath(appContext, "config.json"));
        try {
            Gson gson = new Gson();
            // Parsed with the same type as a download. A file written by an earlier successful
            // save parses back to an equivalent entity.
            config = gson.fromJson(json, new TypeToken<CloudJsonEntity>() {
            }.getType());
        } catch (Exception e) {
            // A corrupt cache is logged and yields null, which makes loadConfig go on to the
            // built-in document.
            VIULogger.water(VIULogger.WATER, TAG, "loadCache config parse error: " + e.getMessage() + "\n" + VIULogger.toPrintText(e));
        }
        // No ret or body checks are done on the cached copy. It was validated when it was saved.
        return config;
    }

    /**
     * Prefers the cached config.json and otherwise uses the built-in document. parseAndSaveConfig
     * uses this as its fallback.
     */
    public CloudJsonEntity loadConfig() {
        // Any non-null parse of the cache wins, even one with an empty body.
        CloudJsonEntity config = loadCachedConfig();
        if (config != null) {
            // The cache-success report is posted only when a cached copy is used. The built-in
            // path posts its own report.
            AppReportDispatcher.getInstance().postReportDefault(ReportCode.CODE_CONFIG_CACHE_FILE_SUCCESS);
            return config;
        }
        // The last resort may also return null when the built-in document fails to parse.
        return loadBuiltInConfig();
    }

    /**
     * Reads back the server info that fetchServerInfo cached for the current access key. Returns
     * null when the file is unreadable, does not parse, or has no body.
     */
    public ServerConfigInfo loadCachedServerInfo() {
        ServerConfigInfo body = null;
        // The key read here must be the one in effect when fetchServerInfo ran, or a different
        // file is looked up.
        String ak = DataCenter.getInstance().getSettings().accessKey;
        // There is no existence check, unlike loadCachedConfig. A missing file is handled only
        // through whatever readFile returns and the parse below.
        String addressJson = FileUtils.readFile(FileUtils.getFilePath(appContext, ak + "-serverInfo.json"));
        try {
            Gson gson = new Gson();
            // A null or empty read makes Gson return null, which leads to the null return below.
            body = gson.fromJson(addressJson, new TypeToken<ServerConfigInfo>() {
            }.getType());
        } catch (Exception e) {
            // Parse errors are logged and turned into a null result, never rethrown.
            VIULogger.water(VIULogger.WATER, TAG, "loadAsset SERVER_INFO_JSON parse error: " + e.getMessage() + "\n" + VIULogger.toPrintText(e));
        }
        // A failed or empty parse returns null before the body check.
        if (body == null) {
            return null;
        }
        // Same acceptance rule as fetchServerInfo: only an object with a body counts as valid
        // cached server info.
        if (body.getBody() != null) {
            return body;
        } else {
            return null;
        }
    }
}
