package com.draletro.play.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draletro.core.datacenter.GlobalData;
import com.draletro.core.network.api.NetworkConfig;

public class NetWorkUtils {

    /**
     * Null when there is no context, no connectivity service, or no active network.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        // Uses the application context, so no caller context is needed.
        NetworkInfo info = activeInfo(GlobalData.getAppContext());
        return info != null && info.isConnected();
    }

    public static boolean isCellularNetworkEnable() {
        NetworkInfo info = activeInfo(GlobalData.getAppContext());
        // True only when the active network is cellular, even if another network is up.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetworkConfig.NetworkType getNetWorkStateNew(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkConfig.NetworkType.NETWORK_NONE;
        }
        // Ethernet counts as wifi. Any other connected type, not only cellular, counts as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkConfig.NetworkType.NETWORK_WIFI;
        }
        return NetworkConfig.NetworkType.NETWORK_MOBILE;
    }

    public static String getNetType(Context context) {
        return getNetWorkTypeName(getNetWorkStateNew(context));
    }

    public static String getNetWorkTypeName(NetworkConfig.NetworkType type) {
        if (type == NetworkConfig.NetworkType.NETWORK_WIFI) {
            return "wifi";
        }
        if (type == NetworkConfig.NetworkType.NETWORK_MOBILE) {
            return "mobile";
        }
        // Any other value, including null, gives "none".
        return "none";
    }
}
