/*
 * Process-wide static holders for the application Context and for a device id that is created once
 * and then reused across launches through preferences.
 */
package com.draletro.core.datacenter;

import android.content.Context;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.core.utils.SystemUtils;

public class GlobalData{
    public static int initFlags = 0;
    private static Context appContext;
    public static Context getAppContext(){
        return appContext;
    }

    public static void setAppContext(Context context){
        appContext = context;
    }


    private static String deviceId;
    public static String getDeviceId() {
        // Looks in memory first, then in the stored preference key_deviceId. Only when both are
        // empty does it make a random 12-character alphanumeric id and store it, so later launches
        // read back the same id. setAppContext must run first, because both preference calls use
        // appContext.
        if(TextUtils.isEmpty(deviceId)){
            synchronized (GlobalData.class){
                if(TextUtils.isEmpty(deviceId)){
                    deviceId=PreferenceHelper.getString(appContext,"key_deviceId");
                    if(TextUtils.isEmpty(deviceId)){
                        deviceId = SystemUtils.randomAlphanumeric(12);
                        VIULogger.water(VIULogger.WATER,"GlobalData","sDeviceID null create sDeviceID:"+deviceId);
                        PreferenceHelper.putString(getAppContext(), "key_deviceId", deviceId);
                    }



                }
            }
        }
        return deviceId;
    }

}
