/*
 * When enabled, adds low-latency decoding keys to a decoder MediaFormat, picked by matching the
 * codec name. Several name checks can each add keys. One generic vendor key is always added, and
 * on API 30 and up the platform key is added too, except for the hisi-named decoders.
 */
package io.welvilio;

import android.media.MediaFormat;
import android.util.Log;

/**
 * Sets vendor specific low latency keys on a decoder media format.
 */
public class LowlatencyHelper {

    private final static String TAG = "LowlatencyHelper";
    /**
     * This is a process-wide switch read on each call. It starts false, so formats are left
     * untouched until setEnable(true) is called.
     */
    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    /**
     * codecName must not be null once enabled, because the prefix checks below call startsWith on
     * it.
     */
    public static void configureLowlatency(MediaFormat mediaFormat, String codecName) {

        if (!sEnable) {
            return;
        }
        Log.i(TAG, "codecName : " + codecName);
        // Name matches ignore case, so a name that differs only in letter case still gets these
        // keys.
        if ("OMX.qcom.video.decoder.avc".equalsIgnoreCase(codecName)
                || "c2.gti.avc.decoder".equalsIgnoreCase(codecName)
                || "OMX.qcom.video.decoder.hevc".equalsIgnoreCase(codecName)
                || "c2.gti.hevc.decoder".equalsIgnoreCase(codecName)) {
            mediaFormat.setInteger("vendor.qti-ext-dec-low-latency.enable", 1);
            mediaFormat.setInteger("vendor.qti-ext-dec-picture-order.enable", 1);
            Log.i(TAG, "codecName :" + codecName + " low latency enabled");
        }

        // These decoders also get fast-output-mode, and they are the only ones kept from the
        // platform key below.
        if ("OMx.hisi.video.decoder.avc".equalsIgnoreCase(codecName)
                || "OMx.hisi.video.decoder.hevc".equalsIgnoreCase(codecName)) {
            mediaFormat.setInteger("vendor.hisi-ext-low-latency-video-dec.video-scene-for-low-latency-reg", 1);
            mediaFormat.setInteger("vendor.hisi-ext-low-latency-video-dec.video-scene-for-low-latency-rdy", -1);
            mediaFormat.setInteger("fast-output-mode", 1);
            Log.i(TAG, "codecName: " + codecName + " low latency fast output enabled");
        }

        if ("OMX.MS.AVC,Decoder".equalsIgnoreCase(codecName) ||
                "OMX.MS.HEVC.Decoder".equalsIgnoreCase(codecName)) {
            mediaFormat.setInteger("vendor.START.low-latency.enable", 1);
            Log.i(TAG, "codecName :" + codecName + "vendor low latency");
        }

        if ("OMX.GK.AVC,Decoder".equalsIgnoreCase(codecName) ||
                "OMX.GK.HEVC.Decoder".equalsIgnoreCase(codecName)) {
            mediaFormat.setInteger("goke.lowlatency.enable", 1);
            Log.i(TAG, "codecName:" + codecName + " low latency enabled");
        }

        // Prefix checks are case-sensitive, unlike the exact matches above. A name can hit several
        // blocks, and setting the same key again just rewrites it as 1.
        if (codecName.startsWith("OMX.amlogic")) {
            mediaFormat.setInteger("vendor.START.low-latency.enable", 1);
            Log.i(TAG, "codecName:" + codecName + " due low latency enabled");
        }

        if (codecName.startsWith("OMX.MKT") || codecName.startsWith("OMX.NVT")) {
            mediaFormat.setInteger("vendor.START.low-latency.enable", 1);
            Log.i(TAG, "codecName :" + codecName + "vendor low latency enabled");
        }

        // This key is written for every codec name once enabled, whether or not any block above
        // matched.
        mediaFormat.setInteger("vendor.low-latency.enable", 1);

        boolean is_hisi_codec = ("OMx.hisi.video.decoder.avc".equalsIgnoreCase(codecName)
                || "OMx.hisi.video.decoder.hevc".equalsIgnoreCase(codecName));

        // the generic Android 11 key is not set for HiSilicon decoders
        boolean andA11 = is_hisi_codec;

        // R is API level 30, where the platform defines the standard low-latency key. On older
        // levels only the vendor keys are set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R &&
                !andA11) {
            mediaFormat.setInteger("low-latency", 1);
            Log.i(TAG, "codecName :" + codecName + " Android 11 low latency enabled");
        }
    }

}
