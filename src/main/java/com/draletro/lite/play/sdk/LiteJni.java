/*
 * Loads the native library when the class is first used and exposes a native query for the device
 * CPU architecture name.
 */
package com.draletro.lite.play.sdk;

import io.welvilio.utils.SoUtils;

public class LiteJni {

  private static final String SO_4K = "lpLite";
  private static final String SO_16K = "lpLite";

  static{
    String aLibName = SO_4K;
    String bLibName = SO_16K;
    SoUtils.loadAppropriateLibrary(aLibName, bLibName);
  }

  public static native String getCpuArch();
}
