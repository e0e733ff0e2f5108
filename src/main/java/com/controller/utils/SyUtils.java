package com.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.draletro.play.api.PlayQualityLevel;

public class SyUtils {

    public static DisplayMetrics getSystemUi(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display including system bar areas, which the
        // getResolution methods below may leave out.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getResolutionWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getResolutionHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width over height of the quality level.
     */
    public static double getAspectRatio(PlayQualityLevel level) {
        int[] resolution = level.toResolution();
        // Dividing as double keeps the fraction: 1920x1080 gives 1.777…, where int division would
        // give 1.
        return resolution[0] / (double) resolution[1];
    }

    public static String replaceBlank(String text) {
        // Null gives "". All whitespace is removed: "a b\n" becomes "ab".
        return text == null ? "" : text.replaceAll("\\s*|\t|\r|\n", "");
    }
}
