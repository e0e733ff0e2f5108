/*
 * Reports whether the device has a usable network and names the mobile generation, such as 2G, 3G,
 * 4G or 5G, as MobileNetworkType text. getNetworkMobileName reads the type from a TelephonyManager
 * and, for LTE, calls adjustNetworkType, which can upgrade the answer to 5G by reading the
 * subscription's ServiceState. getMobileNetworkTypeName maps a type code that has already been
 * read and makes no system calls. Both fall back to matching a carrier-supplied type string when
 * the code is not one they know.
 */
package com.privilin.hmcp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.privilin.hmcp.enums.MobileNetworkType;

import java.lang.reflect.Method;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Goes through the application context. Returns true only when an active network exists and is
     * both available and connected. A null context or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                boolean isConnect = mNetworkInfo.isConnected();
                String typeName = mNetworkInfo.getTypeName();
                boolean isAvailable = mNetworkInfo.isAvailable();

                LogUtils.d(TAG, "==isNetworkConnected:" + isAvailable + "; isConnect:" + isConnect + "; typeName:" + typeName);
                return isAvailable && isConnect;
            }
        }
        return false;
    }

    /**
     * The networkType string is used only in the default branch, as a fallback for codes not
     * listed. A null context or TelephonyManager gives UNKNOWN before the telephony type is read.
     */
    public static String getNetworkMobileName(Context context, TelephonyManager tm, String networkType) {
        if (context == null || tm == null) {
            return MobileNetworkType.UNKNOWN.getNetworkTypeName();
        }
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE may be the anchor of a 5G non-standalone link, so adjustNetworkType inspects
                // the service state and returns 4G unless it finds NR markers.
                return adjustNetworkType(context, tm);

            case TelephonyManager.NETWORK_TYPE_NR:
                return MobileNetworkType.NETWORK_TYPE_5G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return MobileNetworkType.NETWORK_TYPE_3G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return MobileNetworkType.NETWORK_TYPE_2G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return MobileNetworkType.NETWORK_TYPE_2_5G.getNetworkTypeName();

            default:
                // The match ignores case, so wcdma gives 3G. A null networkType matches nothing
                // and gives UNKNOWN, because equalsIgnoreCase returns false for null.
                if ("TD-SCDMA".equalsIgnoreCase(networkType) || "WCDMA".equalsIgnoreCase(networkType) || "CDMA2000".equalsIgnoreCase(networkType)) {
                    return MobileNetworkType.NETWORK_TYPE_3G.getNetworkTypeName();
                } else if ("TD-LTE_CA".equalsIgnoreCase(networkType) || "LTE_CA".equalsIgnoreCase(networkType) || "LTE".equalsIgnoreCase(networkType)) {
                    return MobileNetworkType.NETWORK_TYPE_4G.getNetworkTypeName();
                } else if ("NR".equalsIgnoreCase(networkType)) {
                    return MobileNetworkType.NETWORK_TYPE_5G.getNetworkTypeName();
                } else {
                    return MobileNetworkType.UNKNOWN.getNetworkTypeName();
                }
        }
    }

    /**
     * Pure mapping with no system access. Unlike getNetworkMobileName, LTE always maps to 4G here,
     * with no 5G check, and code 19 is handled explicitly instead of falling to the string match.
     */
    public static String getMobileNetworkTypeName(int networkTypeFromNet, String networkTypeFromTel) {
        switch (networkTypeFromNet) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return MobileNetworkType.NETWORK_TYPE_4G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_NR:
                return MobileNetworkType.NETWORK_TYPE_5G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return MobileNetworkType.NETWORK_TYPE_3G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return MobileNetworkType.NETWORK_TYPE_2G.getNetworkTypeName();

            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return MobileNetworkType.NETWORK_TYPE_2_5G.getNetworkTypeName();

            case 19:
                // LTE carrier aggregation (hidden constant in TelephonyManager)
                return MobileNetworkType.NETWORK_TYPE_4G.getNetworkTypeName();

            default:
                if ("TD-SCDMA".equalsIgnoreCase(networkTypeFromTel)
                        || "WCDMA".equalsIgnoreCase(networkTypeFromTel)
                        || "CDMA2000".equalsIgnoreCase(networkTypeFromTel)) {
                    return MobileNetworkType.NETWORK_TYPE_3G.getNetworkTypeName();
                } else if ("TD-LTE_CA".equalsIgnoreCase(networkTypeFromTel)
                        || "LTE_CA".equalsIgnoreCase(networkTypeFromTel)
                        || "LTE".equalsIgnoreCase(networkTypeFromTel)) {
                    return MobileNetworkType.NETWORK_TYPE_4G.getNetworkTypeName();
                } else if ("NR".equalsIgnoreCase(networkTypeFromTel)) {
                    return MobileNetworkType.NETWORK_TYPE_5G.getNetworkTypeName();
                } else {
                    return MobileNetworkType.UNKNOWN.getNetworkTypeName();
                }
        }
    }

    /**
     * Returns 4G unless the service state proves that NR is available. Missing READ_PHONE_STATE or
     * coarse location permission, a state that can't be read, and any exception all give the 4G
     * default.
     */
    private static String adjustNetworkType(Context context, TelephonyManager tm) {
        String defaultValue = MobileNetworkType.NETWORK_TYPE_4G.getNetworkTypeName();
        try {
            int hasReadPhoneState = PermissionChecker.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
            int hasCoarseLocation = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasReadPhoneState != PackageManager.PERMISSION_GRANTED || hasCoarseLocation != PackageManager.PERMISSION_GRANTED) {
                return defaultValue;
            }
            int subId = getSubId();
            ServiceState serviceState = null;
            // A subId of -1 means no default data subscription was found. Before API 26 there is
            // no getServiceState, so the state stays null and the result is 4G.
            if (subId == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serviceState = tm.getServiceState();
                }
            } else {
                try {
                    // Reads the state for the default data subscription through reflection. If the
                    // call fails with any Throwable, the catch block falls back to the
                    // default-subscription state on API 26 and later.
                    Method method = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", int.class);
                    method.setAccessible(true);
                    serviceState = (ServiceState) method.invoke(tm, subId);
                } catch (Throwable e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serviceState = tm.getServiceState();
                    }
                }
            }
            if (serviceState != null) {
                // The ServiceState text is searched for the NR state fields, because no public
                // getter for them is used here.
                String stateString = serviceState.toString();
                if (!TextUtils.isEmpty(stateString)) {
                    if (isServiceState5GAvailable(stateString)) {
                        return MobileNetworkType.NETWORK_TYPE_5G.getNetworkTypeName();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            return defaultValue;

        }
        return defaultValue;
    }


    /**
     * Before API 24 this always returns -1. Otherwise it returns the system's default data
     * subscription id, which can also be invalid when no data SIM is set.
     */
    private static int getSubId() {
        int defaultSubId = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return defaultSubId;
    }

    /**
     * True when either NR marker appears as a substring of the text. Null or empty text gives
     * false.
     */
    private static boolean isServiceState5GAvailable(String stateString) {
        if (!TextUtils.isEmpty(stateString)) {
            if (stateString.contains("nrState=NOT_RESTRICTED") || stateString.contains("nrState=CONNECTED")) {
                return true;
            }
        }
        return false;
    }
}
