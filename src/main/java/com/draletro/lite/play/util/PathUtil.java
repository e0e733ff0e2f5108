/*
 * Builds the file-system paths, preference flags and server URLs that plugin loading and reporting
 * use. Paths under the app's files directory share the "lp-sdk" folder; preference flags choose
 * debug or local plugin behaviour; URLs pass through NetApiConfig.fixedHost.
 */
package com.draletro.lite.play.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.draletro.core.helper.PreferenceHelper;
import com.draletro.play.config.NetApiConfig;

import java.util.Map;

public class PathUtil {

  /**
   * Appends the ABI from PluginInit.getAbi, so an arm64 device gives
   * "<files>/lp-sdk/lib/arm64-v8a".
   */
  public static String getLibDir(Context context) {
    return (new StringBuilder()).append(getSdkDir(context))
            .append("lib").append("/").append(PluginInit.getAbi()).toString();
  }

  public static String getLib64Dir(Context context) {
    return getSdkDir(context) + "lib/arm64-v8a";
  }

  /**
   * Joins entries as key=value with '&', in the map's iteration order and without URL encoding.
   * For example "u" with {a=1, b=2} gives "u?a=1&b=2", and a null or empty map gives "u?".
   */
  public static String buildUrl(String str, Map<String, String> map) {
    StringBuilder sb = new StringBuilder();
    if (!(map == null || map.isEmpty())) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
        if (!TextUtils.isEmpty(sb.toString())) {
          sb.append("&");
        }
        sb.append(entry.getKey());
        sb.append("=");
        sb.append(entry.getValue());
      }
    }
    return str + "?" + ((Object) sb);
  }

  public static void setDebugPlugin(Context context, String debugPlugin) {
    PreferenceHelper.putString(context, "USE_DEBUG_PLUGIN", debugPlugin);
  }

  public static String getSdkDir(Context context) {
    return context.getFilesDir().getAbsolutePath() + "/lp-sdk/";
  }

  public static void setLocalPlugin(Context context, String plugin) {
    PreferenceHelper.putString(context, "USE_LOCAL_PLUGIN", plugin);
  }

  /**
   * A null string or one without the substring selects the first host.
   */
  public static String getReportUrl(String str) {
    return NetApiConfig.fixedHost((str == null || !str.contains("migu")) ?
            "http://report.vendor.example:18094/v1/client/report"
            : "http://report-zj.partner.example:18094/v1/client/report");
  }

  public static String getReleaseApkPath(Context context) {
    return context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-sdk-release.apk";
  }

  public static String getTempApkPath(Context context) {
    return context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-plugin-apk.tmp";
  }

  public static String getDexPath(Context context) {
    return getSdkDir(context) + "classes.dex";
  }

  /**
   * From API 19 it uses the public Downloads directory. Older versions join the external storage
   * root with the Downloads directory name.
   */
  public static String getLiteApkDownloadPath(Context context) {
    StringBuilder sb;
    String str;
    if (Build.VERSION.SDK_INT >= 19) {
      sb = new StringBuilder();
      str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
              .getAbsolutePath();
    } else {
      sb = new StringBuilder();
      sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
      sb.append("/");
      str = Environment.DIRECTORY_DOWNLOADS;
    }
    sb.append(str);
    sb.append("/lite-plugin/lightplay-sdk-plugin-release.apk");
    return sb.toString();
  }

  /**
   * From API 21 the code cache directory holds the folder; earlier versions use an "opt" folder
   * under the files directory.
   */
  public static String getOptDir(Context context) {
    StringBuilder sb;
    String str;
    if (Build.VERSION.SDK_INT >= 21) {
      sb = new StringBuilder();
      sb.append(context.getCodeCacheDir().getAbsolutePath());
      str = "/lp-sdk/";
    } else {
      sb = new StringBuilder();
      sb.append(context.getFilesDir().getAbsolutePath());
      str = "/lp-sdk/opt/";
    }
    sb.append(str);
    return sb.toString();
  }

  public static String getDebugPlugin(Context context) {
    return PreferenceHelper.getString(context, "USE_DEBUG_PLUGIN");
  }

  /**
   * Debug flag "1", "2" or "3" selects an alternate config endpoint. Any other value, including an
   * unset flag, selects the default.
   */
  public static String getConfigUrl(Context context) {
    String debugPlugin = getDebugPlugin(context);
    return NetApiConfig.fixedHost(TextUtils.equals("1", debugPlugin) ?
            "https://api-cfg.vendor.example:18116/v1/config/groove/34/litesdkloader-test"
            : TextUtils.equals("2", debugPlugin) ?
            "http://beta-08-api-cfg.vendor.example:38098/v1/config/limit/34/litesdkloader"
            : TextUtils.equals("3", debugPlugin) ?
            "http://cg-sit-api-cfg.vendor.example/v2/config/limit/34/litesdkloader"
            : "https://api-cfg.vendor.example:18116/v1/config/groove/34/litesdkloader");
  }

  /**
   * Only the exact string "1" counts as enabled.
   */
  public static boolean isLocalPlugin(Context context) {
    return "1".equals(PreferenceHelper.getString(context, "USE_LOCAL_PLUGIN"));
  }

}
