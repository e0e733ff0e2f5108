/*
 * Forwards statistics events to one registered callback held in a static field; with none
 * registered, every recordEvent call does nothing. The overloads funnel into the three-argument
 * form, defaulting the reason to null and the delay to 0 and turning an integer reason into its
 * decimal string, so reason 5 becomes "5". The event id is passed on as a decimal string.
 */
package org.webrtc.privilin.countly;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.webrtc.Logging;

/**
 * 统计
 */
public class RtcCountlyUtil {
    private static HmCountlyCallback hmCountlyCallback;

    private static final String TAG = RtcCountlyUtil.class.getSimpleName();

    public static void init(HmCountlyCallback countlyCallback){
        Logging.i(TAG,"==init===");
        RtcCountlyUtil.hmCountlyCallback = countlyCallback;
    }

    public static void unInit(){
        Logging.i(TAG,"==unInit===");
        if (hmCountlyCallback != null) {
            hmCountlyCallback = null;
        }
    }

    public static void recordEvent(int eventId,String reason) {
        recordEvent(eventId,reason,0);
    }


    public static void recordEvent(int eventId,int reason) {
        recordEvent(eventId,String.valueOf(reason) + "",0);
    }

    public static void recordEvent(int eventId) {
        recordEvent(eventId,null);
    }

    public static void recordEvent(int eventId, String reason, long datadelayTime) {
        if (hmCountlyCallback != null) {
            Logging.i(TAG, "===recordEvent==" + eventId + ", " + reason);
            hmCountlyCallback.callBackToSaasSDK(Integer.toString(eventId), reason, datadelayTime);
        }
    }

    //URLEncoder编码
    public static void recordErrorEvent(String reason){
        // Encodes the text as a UTF-8 URL form and drops every %22, the encoded double quote,
        // before recording it under event 12200; if encoding throws, a fixed marker string is
        // recorded instead.
        try {
            String result = URLEncoder.encode(reason,"utf-8");
            if (!TextUtils.isEmpty(result)) {
                result = result.replaceAll("%22", "");
            }
            recordEvent(12200,result);
        } catch (Exception e) {
            recordEvent(12200,"URLEncoder.encode.error");
        }
    }
}
