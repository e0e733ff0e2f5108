package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.privilin.hmcp.beans.DeviceInfo;

public class ConfigUtil {

    public static DeviceInfo getDeviceInfo(Context context) {
        // Resolution is width first, then height, e.g. "1920x1080". It follows the current
        // rotation, so turning the device swaps the two.
        DeviceInfo deviceInfo = new DeviceInfo(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE);
        Point size = new Point();
        getScreenSize(context, size);
        deviceInfo.screenInfo = new DeviceInfo.ScreenInfo();
        deviceInfo.screenInfo.resolution = size.x + "x" + size.y;
        return deviceInfo;
    }

    /**
     * The full size of the display in pixels, navigation bars included.
     */
    public static void getScreenSize(Context context, Point size) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, unlike getMetrics, so this is the whole panel
        // in the current rotation.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        size.set(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Each call queries the display again; nothing is cached.
     */
    public static int getScreenWidth(Context context) {
        Point size = new Point();
        getScreenSize(context, size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        Point size = new Point();
        getScreenSize(context, size);
        return size.y;
    }
}
