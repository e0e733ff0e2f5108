/*
 * Collects SDK start-up diagnostics and posts them as JSON reports. Callers buffer flow and event
 * log entries and set the matching counts themselves. reportInit then reads identity fields from
 * either the lite proxy or the core SDK, depending on APIFactory.shouldUseLite, and stores them in
 * static fields. It queues one plugin status report, plus one report for each buffer whose count
 * is above zero, on the network executor, and clears those buffers. postReport reads the static
 * fields only when it runs, so a second reportInit before queued reports run changes what they
 * send.
 */
package com.draletro.lite.play.util;

import android.os.Build;
import android.text.TextUtils;

import com.draletro.core.SDKManager;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.InnerFactory;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.lite.play.impl.LightPlaySdkProxy;
import com.draletro.play.utils.AppExecutors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter {
  /**
   * The counts are set only through the setters, never by the append methods, so a buffer is
   * reported only when its count has been set above zero.
   */
  private static int flowLogCount = 0;
  private static int eventLogCount = 0;
  private static final StringBuilder eventLogBuffer = new StringBuilder();
  private static final StringBuilder flowLogBuffer = new StringBuilder();
  private static boolean pending = false;
  /**
   * Fallback app id, used whenever the settings carry an empty app id.
   */
  private static String defaultAppId;
  private static String userId;
  private static String flowId;
  private static String liteVersion;
  private static int gameId;
  private static String sdkFlowId;
  private static long vmId;
  private static String bizId;
  private static int areaType;
  private static int inBeta;

  /**
   * Also resets the pending flag along with the buffer and count.
   */
  public static void clearFlowLog() {
    flowLogBuffer.delete(0, flowLogBuffer.length());
    flowLogCount = 0;
    pending = false;
  }

  public static void setFlowLogCount(int count) {
    flowLogCount = count;
  }

  public static void appendFlowLog(String log) {
    // Each entry gets a trailing '&', so appending "a" and then "b" leaves "a&b&".
    flowLogBuffer.append(log + "&");
  }

  public static void setAppInfo(String appId, String uuid) {
    defaultAppId = appId;
    userId = uuid;
  }

  /**
   * Empties both buffers and zeroes both counts.
   */
  public static void release() {
    clearFlowLog();
    clearEventLog();
  }

  public static void setPending(boolean pen) {
    pending = pen;
  }

  public static void clearEventLog() {
    eventLogBuffer.delete(0, eventLogBuffer.length());
    eventLogCount = 0;
  }

  public static void setEventLogCount(int count) {
    eventLogCount = count;
  }

  public static void appendEventLog(String str) {
    eventLogBuffer.append(str + "&");
  }

  /**
   * Runs the blocking post on the network I/O executor, so reportInit returns without waiting for
   * the network.
   */
  private static void reportInBackground(final int errCode, final int count, final String text) {
    AppExecutors.networkIO().execute(new Runnable() {
      @Override
      public void run() {
        postReport(errCode, count, text);
      }
    });
  }

  /**
   * Uses the current flow id from the lite proxy or the core session; only when that id is empty
   * does it fall back to one of two fixed ids.
   */
  private static String resolveFlowId(String appId) {
    String currentFlowId;
    if (APIFactory.shouldUseLite()) {
      currentFlowId = LightPlaySdkProxy.getInstance().getFlowId();
    } else {
      currentFlowId = DataCenter.getInstance().getLsSession().getFlowId();
    }
    if (!TextUtils.isEmpty(currentFlowId)) {
      return currentFlowId;
    }
    // A null app id, or one without the substring, selects the first fixed id.
    return (appId == null || !appId.contains("migu")) ?
            "4031_skyandreport"
            : "1_skyandreport";
  }

  public static void reportInit() {


    try {

      // The local gameId holds an app id string and shadows the int field; the field and flowId
      // are assigned through the class name.
      String gameId = DataCenter.getInstance().getSettings().appId;

      if (TextUtils.isEmpty(gameId)) gameId = defaultAppId;
      String flowId = resolveFlowId(gameId);
      ErrorReporter.flowId = flowId;
      liteVersion = InnerFactory.getLiteVersion();
      userId = getUserId();
      ErrorReporter.gameId = getGameId();
      sdkFlowId = getSdkFlowId();
      vmId = getVmId();
      bizId = getBizId();
      areaType = getAreaType();
      inBeta = getInBeta();

    } catch (Exception e) {

      // A failure part way through leaves the remaining fields with their earlier values or
      // defaults, but the reports below are still queued.
      e.printStackTrace();

    }

    int errCode;
    String text;

    // Either condition being false gives the disabled code; only when hot update is enabled and
    // the code runs inside the plugin is the loaded code sent.
    if (!InnerFactory.isHotUpdateEnable() || !InnerFactory.isInPlugin()) {

      errCode = 1901003;
      text = "plugin do not enable";

    } else {

      errCode = 1901000;
      text = "plugin load suc.";

    }

    reportInBackground(errCode, 0, text);

    if (flowLogCount > 0) {

      // The count and text are copied before the buffer is cleared below, so clearing cannot alter
      // the report that is queued but not yet run.
      int count = flowLogCount;
      String flowLogText = flowLogBuffer.toString();
      reportInBackground(1901001, count, flowLogText);

      clearFlowLog();

    }

    if (eventLogCount > 0) {

      int count = eventLogCount;
      String eventLogText = eventLogBuffer.toString();

      reportInBackground(1901002, count, eventLogText);
      clearEventLog();

    }

  }

  /**
   * Builds one JSON report from the arguments, the static fields filled by reportInit and the
   * cached device values, then posts it synchronously to the report URL for the app id.
   */
  private static void postReport(int errCode, int count, String text) {

    JSONObject json = new JSONObject();
    String appId = DataCenter.getInstance().getSettings().appId;

    // Same fallback as reportInit, so the appid sent matches the one used to choose the report
    // host.
    if (TextUtils.isEmpty(appId)) appId = defaultAppId;

    try {
      json.put("event", errCode);
      // With count 2 and text "x&y&" the desc becomes "lite sdk init error:ErrorCode:2, x&y&".
      json.put("desc", "lite sdk init error:ErrorCode:" + count + ", " + text);
      json.put("event_param", "sdk init event");
      json.put("flow_id", flowId);
      json.put("sdk_flow_id", sdkFlowId);
      json.put("user_id", userId);
      json.put("game_id", gameId);
      json.put("uuid", userId);
      json.put("ugid", gameId);
      json.put("vmid", vmId);
      json.put("sdk_type", "Android");
      json.put("sdk_version", "7.40.44");
      json.put("os_version", Build.VERSION.RELEASE);
      json.put("appid", appId);
      json.put("bizid", bizId);
      json.put("appcode", "0");
      json.put("timestamp", System.currentTimeMillis());

      Date date = new Date();
      SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS ZZZZ", Locale.getDefault());
      String format = s.format(date);

      json.put("date", format);
      json.put("area_type", areaType);
      json.put("client_self_address", "");
      json.put("area_access_address", "192.168.1.1");
      json.put("area_access_port", 0);
      json.put("join_method", 0);
      // Passing null makes these getters return the values cached by PluginInit.refreshDeviceInfo,
      // or empty strings if it was never called.
      json.put("dev_id", PluginInit.getAndroidId(null));
      json.put("target_uuid", 0);
      json.put("net_support_ipv6", 2);
      json.put("prior_use_ipv6", 2);
      json.put("backend_use_ipv6", 1);
      json.put("engine_use_ipv6", 1);
      json.put("roomid", 0);
      json.put("user_ip", "127.0.0.1");
      json.put("mac", "02:00:00:00:00:00");
      json.put("model", Build.MODEL);
      json.put("resolution", PluginInit.getResolution(null));
      json.put("ls_version", 0);
      json.put("brand", Build.BRAND);
      json.put("net_type", PluginInit.getNetworkTypeName(null));
      json.put("streamType", 2);
      json.put("in_beta", inBeta);
      json.put("connectionType", 1);
      json.put("sdk_lite_version", liteVersion);

    } catch (JSONException e) {
      // The object keeps every field put before the failure and is still sent.
      e.printStackTrace();
    }

    // The host is chosen by the same substring test that resolveFlowId applies.
    String url = PathUtil.getReportUrl(appId);
    String requestContent = json.toString();

    LiteLogger.debug("Report", "url:" + url + ", body:" + requestContent);
    HttpRequester httpRequester = new HttpRequester("PluginConfig", url);

    // The response is not read, only closed, and a failed post is only printed.
    okhttp3.Response response = httpRequester.post(url, requestContent, true);
    if (response != null) {
      response.close();
    }

  }

  /**
   * Any value that is not an Integer, including null, yields 0.
   */
  private static int getAreaType() {
    Object o;
    if (APIFactory.shouldUseLite()) {
      o = LightPlaySdkProxy.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1055");
    } else {
      o = SDKManager.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1055");
    }
    if (o instanceof Integer) {
      return ((Integer) o).intValue();
    }
    return 0;
  }

  private static String getBizId() {
    Object s;
    if (APIFactory.shouldUseLite()) {
      s = LightPlaySdkProxy.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1054");
    } else {
      s = SDKManager.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1054");
    }

    // A null value passes the cast and becomes "0"; a non-String value throws, which reportInit
    // catches.
    String bizID = (String) s;

    if (TextUtils.isEmpty(bizID)) bizID = "0";
    return bizID;
  }

  private static int getGameId() {
    Object o;
    if (APIFactory.shouldUseLite()) {
      o = LightPlaySdkProxy.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1052");
    } else {
      o = SDKManager.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1052");
    }
    if (o instanceof Integer) {
      return ((Integer) o).intValue();
    }
    return 0;
  }

  /**
   * In lite mode a null value gives 0 and a non-Boolean value throws on the cast; otherwise the
   * core debug settings decide.
   */
  private static int getInBeta() {
    boolean enabled = false;
    if (APIFactory.shouldUseLite()) {
      Object o = LightPlaySdkProxy.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1056");
      if (o != null) {
        if (((Boolean) o).booleanValue()) {
          enabled = true;
        } else {
          enabled = false;
        }
      }
      if (enabled) {
        return 1;
      } else {
        return 0;
      }
    }

    if (DataCenter.getInstance().getDebugSettings().inBeta) {
      return 1;
    } else {
      return 0;
    }

  }

  private static String getSdkFlowId() {
    Object value;
    if (APIFactory.shouldUseLite()) {
      value = LightPlaySdkProxy.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1051");
    } else {
      value = SDKManager.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1051");
    }

    String s = (String) value;

    if (TextUtils.isEmpty(s)) s = "0";
    return s;
  }

  /**
   * An empty or null uuid is reported as "0".
   */
  private static String getUserId() {
    String uid;
    if (APIFactory.shouldUseLite()) {
      uid = LightPlaySdkProxy.getInstance().getUuId();
    } else {
      uid = SDKManager.getInstance().getUuId();
    }
    String userId = uid;

    if (TextUtils.isEmpty(userId)) userId = "0";
    return userId;
  }

  /**
   * Only a Long value is used; an Integer or null gives 0.
   */
  private static long getVmId() {
    Object value;
    if (APIFactory.shouldUseLite()) {
      value = LightPlaySdkProxy.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1053");
    } else {
      value = SDKManager.getInstance().debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1053");
    }

    if (value instanceof Long) {
      return ((Long) value).longValue();
    }

    return 0L;
  }
}
