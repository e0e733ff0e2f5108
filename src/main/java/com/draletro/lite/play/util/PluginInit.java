/*
 * Supplies device facts for reports and plugin loading: Android id, screen size, network type,
 * free storage and the CPU ABI. refreshDeviceInfo caches values from a Context, so the getters
 * called later with null, as ErrorReporter does, return those cached values or empty strings.
 */
package com.draletro.lite.play.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.draletro.lite.play.sdk.LiteJni;

import java.util.Random;

public class PluginInit {

  private static String androidId = "";
  private static String resolution = "";
  private static String defaultResolution = "";
  private static String networkType = "";

  public static long getAvailableStorage() {
    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
    long size = statFs.getBlockSize();
    // The block size is a long, so the product cannot overflow int. For example, 4096 × 1,000,000
    // gives 4,096,000,000, which is above the int range.
    return size * statFs.getAvailableBlocks();
  }

  public static String randomString(int length) {
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      // The bound 62 matches the alphabet length, so each index is between 0 and 61. A length of 0
      // or less gives "".
      int number = random.nextInt(62);
      sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(number));
    }
    return sb.toString();
  }

  public static String getAndroidId(Context context) {
    if (context == null) {
      return androidId;
    }

    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getAbi() {
    String cpuArch = "armeabi-v7a";
    // If the native call throws, for example because the library failed to load, the default stays
    // in place.
    try {
      cpuArch = LiteJni.getCpuArch();
    } catch (Throwable th) {
      LiteLogger.info("SystemUtils", "get liteLib so failed, use armeabi-v7a default");
    }
    // Any other architecture string falls back, so "armeabi" becomes "armeabi-v7a".
    if ("arm64-v8a".equals(cpuArch) || "x86".equals(cpuArch) || "x86_64".equals(cpuArch)) {
      return cpuArch;
    }
    return "armeabi-v7a";
  }

  public static String getNetworkTypeName(Context context) {
    if (context == null) {
      return networkType;
    }

    NetworkType networkType = getNetworkType(context);
    if (networkType == NetworkType.NETWORK_WIFI) {
      return "wifi";
    } else if (networkType == NetworkType.NETWORK_MOBILE) {
      // Every mobile connection is labelled "4G", whatever its generation.
      return "4G";
    } else {
      return "other";
    }
  }

  public static String getResolution(Context context) {
    if (context == null) {
      return defaultResolution;
    }
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Height comes before width, for example "2400*1080" on a portrait phone.
    return ((int) displayMetrics.heightPixels) + "*" + ((int) displayMetrics.widthPixels);
  }

  // Caches device values so the getters can be called with a null context.
  public static void refreshDeviceInfo(Context context) {
    androidId = getAndroidId(context);
    resolution = getResolution(context);
    defaultResolution = getResolution(context);
    networkType = getNetworkTypeName(context);
  }

  public enum NetworkType {
    NETWORK_NONE,
    NETWORK_MOBILE,
    NETWORK_WIFI
  }

  public static NetworkType getNetworkType(Context context) {
    if (context == null) {
      return NetworkType.NETWORK_NONE;
    }

    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return NetworkType.NETWORK_WIFI;
      } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        return NetworkType.NETWORK_MOBILE;
      }
      // A connected network that is neither Wi-Fi nor mobile counts as none, so getNetworkTypeName
      // reports "other".
      return NetworkType.NETWORK_NONE;
    }
    return NetworkType.NETWORK_NONE;
  }
}
