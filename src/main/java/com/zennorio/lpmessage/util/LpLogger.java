/*
 * Sends log lines through VIULogger. With debugEnabled set, each message is prefixed with the
 * process id and the caller's tag and written as a debug water log under the fixed tag
 * "lpMessage". Otherwise it goes to the d level under the caller's tag.
 */
package com.zennorio.lpmessage.util;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;

/**
 * Writes water logs when the debug switch is on, otherwise the d level log.
 */
public class LpLogger {
  /**
   * Public mutable flag that log() reads on every call, so changing it takes effect at once.
   */
  public static boolean debugEnabled = false;
  public static class DebugSwitch {
    public static final boolean isEnabled() {
      return debugEnabled;
    }
  }
  private static String getTag() {
    return "lpMessage";
  }

  private static String formatMessage(String tag, String message) {
    return "[Pid:" + android.os.Process.myPid()
      + "][" + tag + "] " + message;
  }
  public static void log(String tag, String message) {
    if(DebugSwitch.isEnabled()) {
      String tmpMessage = formatMessage(tag, message);
      VIULogger.water(Log.DEBUG, getTag(), tmpMessage);
    } else {
      VIULogger.d(tag, message);
    }
  }
}
