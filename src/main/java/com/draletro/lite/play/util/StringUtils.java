/*
 * Small string helpers: zero padding, null-tolerant trimming and bandwidth formatting.
 */
package com.draletro.lite.play.util;

import java.util.Locale;

public class StringUtils{

  public static String zeros(int len){
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < len; i++){
      sb.append('0');
    }
    return sb.toString();
  }

  public static String trim(String src){
    if(src != null){
      return src.trim();
    }else{
      return null;
    }
  }

  /**
   * 1536 gives "1.5 Mbps" and 1023 gives "1023 Kbps". Locale.CHINA fixes '.' as the decimal
   * separator.
   */
  public static String formatBandwidth(int kbps) {
    if (kbps >= 1024) {
      return String.format(Locale.CHINA, "%.1f", kbps / 1024.0) + " Mbps";
    }
    return String.format(Locale.CHINA, "%d", kbps) + " Kbps";
  }
}
