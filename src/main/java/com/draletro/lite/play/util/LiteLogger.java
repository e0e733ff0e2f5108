/*
 * Writes tagged Android log lines only while logging is enabled; it starts disabled. Every tag
 * gets the "lite." prefix, so a name of "Report" logs under "lite.Report".
 */
package com.draletro.lite.play.util;

import android.util.Log;

import com.draletro.core.common.log.logger.LogFormatter;

public class LiteLogger {
  private static boolean enabled = false;

  public static String tag(final String name) {
    return "lite." + name;
  }

  public static void debug(String name, String message) {
    if (LiteLogger.enabled) {
      Log.d(tag(name), message);
    }
  }

  /**
   * Appends the throwable's stack trace to the message, or uses the trace alone when the message
   * is null. If nothing remains, a placeholder text is logged.
   */
  public static void error(String name, String message, Throwable throwable) {
    if (!LiteLogger.enabled) {
      return;
    }
    if (throwable != null && message != null) {
      message = message + " : " + LogFormatter.getStackTraceString(throwable);
    }
    if (throwable != null && message == null) {
      message = LogFormatter.getStackTraceString(throwable);
    }
    if (LogFormatter.isEmpty(message)) {
      message = "Empty/NULL log message";
    }
    Log.e(tag(name), message);
  }

  public static void setEnabled(boolean enabled) {
    LiteLogger.enabled = enabled;
  }

  public static void logError(String name, String message) {
    if (LiteLogger.enabled) {
      Log.e(tag(name), message);
    }
  }

  public static void info(String name, String message) {
    if (LiteLogger.enabled) {
      Log.i(tag(name), message);
    }
  }
}
