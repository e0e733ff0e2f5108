/*
 * Chooses the address the quality-report configuration is downloaded from, based on the channel in
 * the DataCenter settings. One specific channel value goes to getPartnerConfigUrl, which switches
 * on debug mode. Every other channel is looked up in urlsByApp, and a missing entry or any
 * exception falls back to DEFAULT_CONFIG_URL.
 */
package com.draletro.core.datareport.qualityReport;

import android.text.TextUtils;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.config.NetApiConfig;

import java.util.HashMap;

public class ConfigUrlProvider {

    private static  final  String DEFAULT_CONFIG_URL = NetApiConfig.fixedHost("http://api-cfg.vendor.example:18147/v1/config/groove/29/config_release");
    /**
     * Both shown entries map to the default, so as shown only the special channel yields a
     * different address.
     */
    public static final HashMap<String ,String> urlsByApp = new HashMap<String ,String>(){
        {
            put("kwai", DEFAULT_CONFIG_URL);
            put("vrviu_kwai", DEFAULT_CONFIG_URL);
        }
    };
    public static String getConfigUrl() {
       // Any exception while reading the settings, such as a null settings object, returns the
       // default instead of aborting the config fetch.
       try{
           String store =  DataCenter.getInstance().getSettings().channel;
           if(TextUtils.equals(store,"migu")) {
               return getPartnerConfigUrl();
           }
           else {
               String url = urlsByApp.get(DataCenter.getInstance().getSettings().channel);
               // A null or unknown channel gets null from the map, and TextUtils.isEmpty treats
               // null and an empty string alike, so both end at the default.
               if(TextUtils.isEmpty(url)){
                   return DEFAULT_CONFIG_URL;
               }
               else {
                   return url;
               }
           }
       }
       catch (Exception err){
           return DEFAULT_CONFIG_URL;
       }

    }
    public enum ReportStrategy {
        FORE_ALWAYS,
        BACK_ALWAYS,
        FORE_AND_BACK,
        NONE;
    }
    private static final String getPartnerConfigUrl() {
        // Only debugMode exactly 1 selects the debug address; any other value, including 0, gets
        // the release one.
        if (DataCenter.getInstance().getDebugSettings().debugMode == 1){
            return NetApiConfig.fixedHost("http://h5-config-zj.partner.example:18147/v1/config/groove/40/config_debug");
        }
        return NetApiConfig.fixedHost("http://h5-config-zj.partner.example:18147/v1/config/groove/29/config_release");
    }
}
