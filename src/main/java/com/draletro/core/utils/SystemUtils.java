/*
 * Utility methods for device identity, screen geometry, host lookup and string cleanup, plus a
 * chain that picks a stream quality level. Most geometry helpers return int pairs ordered long
 * side first, short side second. They fall back to physical display modes on API 23+ and to the
 * shared DataCenter stream state below API 17. getCappedLevel calls getLevelHeight, which calls
 * getQualityLevelForRange, which calls getDesiredSize, which calls getContainerSize. So a level
 * depends on the current view, the display, the stream height and the decoder's upper range all at
 * once.
 */
package com.draletro.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.GlobalData;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.binding.video.ViewManager;
import com.draletro.play.binding.video.VideoCapabilityUtil;
import com.draletro.play.deviceInfo.DeviceInfoCollector;
import com.draletro.play.deviceInfo.DeviceInfoEntity;
import com.draletro.play.utils.AppExecutors;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    /**
     * Takes the smallest of the caller's cap, the chosen level's height and the display's short
     * side, e.g. cap 1440, level 1080, short side 1080 gives 1080; any exception along that chain
     * yields 0.
     */
    public static int getCappedLevel(int cap) {
        int result = 0;
        try {
            int levelHeight = getLevelHeight();
            int maxCap = Math.min(cap, levelHeight);
            int maxDisplayDimension = getMaxDisplayDimension();
            result = Math.min(maxCap, maxDisplayDimension);
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static String randomId() {
        return randomAlphanumeric(10);
    }

    /**
     * Uses the application-window metrics, so system bars may be excluded; e.g. 1080x2340 px at
     * 400 dpi gives 2.7 and 5.85 inches, a diagonal of about 6.44, formatted "6.4".
     */
    public static String getScreenInches(Context context) {
        float inches;
        float x_dpi = context.getResources().getDisplayMetrics().xdpi;
        float y_dpi = context.getResources().getDisplayMetrics().ydpi;
        int width_pixels = context.getResources().getDisplayMetrics().widthPixels;
        int height_pixels = context.getResources().getDisplayMetrics().heightPixels;
        float x = width_pixels / x_dpi;
        float y = height_pixels / y_dpi;
        inches = (float) Math.sqrt(x * x + y * y);
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        String value = decimalFormat.format(inches);
        return value;
    }

    /**
     * getSimpleName is empty for anonymous classes, so the binary name's part after the last dot
     * is used instead, e.g. "Foo$1".
     */
    public static String getClassName(Object classinstance) {
        String mName = classinstance.getClass().getSimpleName();
        if (TextUtils.isEmpty(mName)) {
            mName = classinstance.getClass().getName();
            if (mName.lastIndexOf(".") > 0) {
                mName = mName.substring(mName.lastIndexOf(".") + 1);
            }
        }
        return mName;
    }

    /**
     * Flag 0 is Base64.DEFAULT, which wraps lines and appends a newline; URL encoding then escapes
     * those along with '+', '/' and '='. For example, "hi" gives "aGk=\n" and then "aGk%3D%0A".
     */
    public static String encodeBase64Url(String src) {
        try {
            String enc = Base64.encodeToString(src.getBytes("UTF-8"), 0);
            return URLEncoder.encode(enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return src;
        }
    }

    /**
     * True within 5 px of the screen width, or when the width itself is near zero; with a 1080 px
     * screen, 1077 and 3 pass but 1070 does not.
     */
    public static boolean isNearWidth(int width, Context context) {
        return (Math.abs(width - getScreenWidth(context)) < 5) || (Math.abs(width) < 5);
    }

    /**
     * The lookup runs on the networkIO executor while the caller blocks up to waitmillis. On
     * timeout, failure or interruption the result is null, and the future is not cancelled, so a
     * slow lookup keeps running in the background.
     */
    public static String[] resolveHostWithTimeout(String host, int waitmillis) {
        String[] ipns = null;
        Callable<String[]> resolveTask = new Callable<String[]>() {
            @Override
            public String[] call() {
                String[] hostaddress = resolveHostAddresses(host);
                return hostaddress;
            }
        };

        FutureTask<String[]> futureTask = new FutureTask<>(resolveTask);
        AppExecutors.networkIO().execute(futureTask);

        try {
            ipns = futureTask.get(waitmillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }
        return ipns;
    }

    /**
     * Maps known API levels to release names; any level not listed returns "SDK_INT-" plus the
     * number, e.g. 34 gives "SDK_INT-34".
     */
    public static String getAndroidVersion() {
        String version;
        switch (Build.VERSION.SDK_INT) {
            case 16:
                version = "4.1";
                break;
            case 17:
                version = "4.2";
                break;
            case 18:
                version = "4.3";
                break;
            case 19:
                version = "4.4";
                break;
            case 21:
                version = "5.0";
                break;
            case 22:
                version = "5.1";
                break;
            case 23:
                version = "6.0";
                break;
            case 24:
                version = "7.0";
                break;
            case 25:
                version = "7.1";
                break;
            case 26:
                version = "8.0";
                break;
            case 27:
                version = "8.1";
                break;
            case 28:
                version = "9";
                break;
            case 29:
                version = "10";
                break;
            case 30:
                version = "11";
                break;
            case 31:
                version = "12";
                break;
            case 32:
                version = "12L";
                break;
            case 33:
                version = "13";
                break;
            default:
                version = "SDK_INT-" + Build.VERSION.SDK_INT;
                break;
        }
        return version;
    }

    public static String randomAlphanumeric(int count) {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // 62 is the alphabet's length, so every index is in range; a count of zero or less
            // yields an empty string.
            int number = random.nextInt(62);
            sb.append(alphabet.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Unlike getScreenInches, this reads the real metrics of the default display, including areas
     * taken by system decorations; it returns null below API 17, where getRealMetrics is
     * unavailable.
     */
    public static String getRealScreenInches(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        float x_dpi = displayMetrics.xdpi;
        float y_dpi = displayMetrics.ydpi;
        int width_pixels = displayMetrics.widthPixels;
        int height_pixels = displayMetrics.heightPixels;
        double x = Math.pow(width_pixels / x_dpi, 2);
        double y = Math.pow(height_pixels / y_dpi, 2);
        double inches = Math.sqrt(x + y);
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        String value = decimalFormat.format(inches);
        return value;
    }

    /**
     * Same rule as isNearWidth, applied to the screen height with the same 5 px tolerance.
     */
    public static boolean isNearHeight(int height, Context context) {
        return (Math.abs(height - getScreenHeight(context)) < 5) || (Math.abs(height) < 5);
    }

    public static boolean isMaliGpu(String glRenderer) {
        if (TextUtils.isEmpty(glRenderer)) {
            return false;
        }
        // The argument is searched for inside this comma-joined list, so a whole name or any
        // substring of the list returns true.
        String glRenderer_lc = "Mali-T860,Mali-T720,Mali-G31,Mali-T760,Mali-T820,Mali-T830,Mali-T880,Mali-G51,Mali-G71,Mali-G52,Mali-G72,Mali-G76,Mali-G57,Mali-G77";
        return glRenderer_lc.contains(glRenderer);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Starts from the metrics size and switches to the physical mode size when the two areas
     * differ by more than 30%. For example, 1080x2400 (2,592,000) against 1440x3200 (4,608,000)
     * gives a rate of 0.78, so the physical size is used.
     */
    public static int[] getDisplaySize(Context context) {
        int[] WH = getDisplayMetricsSize(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int[] physicalWH = getPhysicalDisplaySize(context);
            if (null != physicalWH) {
                float dwh = Math.abs(physicalWH[0] * physicalWH[1] - WH[0] * WH[1]);
                float dwh_rate = dwh / (WH[0] * WH[1]);
                if (dwh_rate > 0.3f) {
                    WH = physicalWH;
                }
            }
        }
        return WH;
    }

    /**
     * Returns each address's textual form in resolver order; an unknown host or an empty result
     * gives null.
     */
    public static String[] resolveHostAddresses(String host) {
        try {
            String[] ipss = null;
            InetAddress[] address_list = InetAddress.getAllByName(host);
            if ((address_list != null) && (address_list.length > 0)) {
                ipss = new String[address_list.length];
                for (int i = 0; i < address_list.length; i++) {
                    ipss[i] = address_list[i].getHostAddress();
                }
            }
            return ipss;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 until the settings hold an application context.
     */
    public static int getDensityDpi() {
        if (DataCenter.getInstance().getSettings().appContext == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = DataCenter.getInstance().getSettings().appContext.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.densityDpi;
    }

    /**
     * Null and empty input both become "", which keeps replaceNewlines from receiving null.
     */
    public static String cleanString(String msg) {
        if (TextUtils.isEmpty(msg)) return "";
        msg = replaceNewlines(msg);
        return msg;
    }

    /**
     * Prefers the bound video view once it has been laid out, with a nonzero height, and sorts its
     * sides long then short. Otherwise it repeats the display fallback of getDisplaySize and logs
     * which source was chosen.
     */
    public static int[] getContainerSize(Context context) {
        int[] WH;
        WH = new int[2];
        if (ViewManager.getInstance().getView() != null && ViewManager.getInstance().getView().getHeight() != 0) {
            int width = ViewManager.getInstance().getView().getWidth();
            int height = ViewManager.getInstance().getView().getHeight();
            WH[0] = Math.max(width, height);
            WH[1] = Math.min(width, height);
            VIULogger.water(VIULogger.WATER, "ScreenSize", "getContainerWH use LP w:" + WH[0] + ", h: " + WH[1]);
        } else {
            WH = getDisplayMetricsSize(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int[] physicalWH = getPhysicalDisplaySize(context);
                if (null != physicalWH) {
                    float dwh = Math.abs(physicalWH[0] * physicalWH[1] - WH[0] * WH[1]);
                    float dwh_rate = dwh / (WH[0] * WH[1]);
                    if (dwh_rate > 0.3f) {
                        WH = physicalWH;
                        VIULogger.water(VIULogger.WATER, "ScreenSize", "getContainerWH use PhysicalWH w:" + WH[0] + ", h: " + WH[1]);
                        return WH;
                    }
                }
            }
            VIULogger.water(VIULogger.WATER, "ScreenSize", "getContainerWH use DisplayWH w:" + WH[0] + ", h: " + WH[1]);
        }
        return WH;
    }

    /**
     * Stream height divided by the screen's short side, times the stream ratio, truncated; e.g.
     * height 1080, short side 1080, ratio 4 gives 4. The settings' application context must
     * already be set.
     */
    public static int getScaledPixelValue() {
        DisplayMetrics displayMetrics = DataCenter.getInstance().getSettings().appContext.getResources().getDisplayMetrics();
        int pixX = (int) ((float) DataCenter.getInstance().getStreamState().height / Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * DataCenter.getInstance().getStreamState().ratio);
        return pixX;
    }

    /**
     * Fields that cannot be added are skipped after the stack trace is printed, and the JSON built
     * so far is still returned; resolution is written as height then width.
     */
    public static String getDeviceInfoJson(Context context) {
        DeviceInfoEntity info = DeviceInfoCollector.getInstance().createDeviceInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("brand", info.brand);
            json.put("board", info.board);
            json.put("model", info.model);
            json.put("hardware", info.hardware);
            json.put("version", Build.VERSION.RELEASE);
            json.put("screensize", getScreenInches(context));
            json.put("resolution", "" + getResolutionString(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String extractVersionNumber(String input) {
        String pattern = "\\d+\\.\\d+\\.\\d+\\.\\d+";
        String result = "";
        if (input != null) {
            Pattern regex = Pattern.compile(pattern);
            Matcher matcher = regex.matcher(input);
            if (matcher.find()) {
                result = matcher.group(0);
            }
        }
        return result;
    }

    /**
     * Runs the same four checks as isTablet in the same short-circuit order, but maps the outcome
     * to a string; a null context or any exception during the checks gives the phone value.
     */
    public static String getDeviceType(Context context) {
        if (context == null) {
            return "android-phone";
        }
        try {
            if (isLargeScreenLayout(context) || isLargeDiagonal(context) || hasFoldableDisplay(context) || hasSmallestWidthAtLeast600(context)) {
                return "android-pad";
            }
        } catch (Exception ex) {
            VIULogger.i("SystemUtils", ex.toString());
        }
        return "android-phone";
    }

    public static String replaceNewlines(String msg) {
        // "\r\n" must be replaced before "\n", otherwise it would leave "\r " behind; it becomes
        // two spaces, so the length is kept. A lone "\r" is left as is.
        msg = msg.replace("\r\n", "  ").replace("\n", " ").replace("\t", " ");
        return msg;
    }

    /**
     * Mode 1 without native full screen uses the stream's own width and height unchanged.
     * Otherwise the stream height is kept, and the width follows the container's aspect minus
     * getScaledPixelValue. For example, a 2400x1080 container with stream height 1080 gives 2400,
     * then 2396 if the scaled value is 4.
     */
    public static int[] getDesiredSize() {
        int[] WH;
        if ((DataCenter.getInstance().getSettings().getMode() == 1) && (!DataCenter.getInstance().getSettings().isNativeFullScreen())) {
            WH = new int[2];
            WH[0] = DataCenter.getInstance().getStreamState().width;
            WH[1] = DataCenter.getInstance().getStreamState().height;
            VIULogger.water(VIULogger.WATER, "ScreenSize", "getDesiredWH PC NOT FULL DesiredSize w:" + WH[0] + ", h: " + WH[1]);
            return WH;
        }
        int[] containerSize = getContainerSize(GlobalData.getAppContext());
        WH = new int[2];
        WH[1] = DataCenter.getInstance().getStreamState().height;
        WH[0] = Math.round((float) WH[1] * ((float) containerSize[0] / (float) containerSize[1]));
        VIULogger.water(VIULogger.WATER, "ScreenSize", "ScreenSize w:" + containerSize[0] + ", h: " + containerSize[1] + ", DesiredSize w:" + WH[0] + ", h: " + WH[1]);
        WH[0] -= getScaledPixelValue();
        return WH;
    }


    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    /**
     * Below API 17 the stream state's dimensions stand in for the screen, since real metrics
     * cannot be read there.
     */
    private static int[] getDisplayMetricsSize(Context context) {
        int[] WH = new int[2];
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            displayMetrics.widthPixels = DataCenter.getInstance().getStreamState().width;
            displayMetrics.heightPixels = DataCenter.getInstance().getStreamState().height;
        }
        WH[0] = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        WH[1] = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return WH;
    }

    /**
     * Returns the shorter side of getDisplaySize, e.g. 1080 for 2400x1080.
     */
    public static int getMaxDisplayDimension() {
        int[] WH = getDisplaySize(GlobalData.getAppContext());
        VIULogger.water(VIULogger.DEBUG, "ScreenSize", "getMaxLevelForDisplay ScreenSize w:" + WH[0] + ", h: " + WH[1]);
        return Math.min(WH[0], WH[1]);
    }

    /**
     * Below API 21 it uses getDeviceId; from 21 on it calls getImei by reflection. Any failure,
     * including a missing permission, gives "". An empty result or the text "null" is then
     * reported as "unknown".
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String tmDevice;
                tmDevice = tm.getDeviceId();
                imei = tmDevice;
            } else {
                Method method = tm.getClass().getMethod("getImei");
                imei = (String) method.invoke(tm);
            }
        } catch (Exception e) {
            Log.w("getIMEI", "err msg: " + e.getMessage());
            imei = "";
        }
        if (TextUtils.isEmpty(imei) || "null".equalsIgnoreCase(imei)) {
            imei = "unknown";
        }
        return imei;
    }

    /**
     * Takes the second element, the height, of the chosen level's resolution; no level or a
     * resolution that is not two values gives 0.
     */
    public static int getLevelHeight() {
        PlayQualityLevel info = getQualityLevelForRange();
        int result = 0;
        if (info != null) {
            int[] resolution = info.toResolution();
            if (resolution != null && resolution.length == 2) {
                result = resolution[1];
            }
        }
        return result;
    }

    /**
     * Returns the same fixed value regardless of context; no hardware address is read.
     */
    public static String getMacAddress(Context context) {
        String mac = "02:00:00:00:00:00";
        return mac;
    }

    public static PlayQualityLevel getMaxQualityLevel() {
        int[] WH = getDisplaySize(GlobalData.getAppContext());
        VIULogger.water(VIULogger.DEBUG, "ScreenSize", "getMaxLevelForDisplay ScreenSize w:" + WH[0] + ", h: " + WH[1]);
        int height = Math.min(WH[0], WH[1]);
        PlayQualityLevel info;

        // Short side at least 2160 gives P4K, at least 1440 gives P1440, at least 1080 gives
        // P1080, and 0 or less also gives P1080; anything else gives P720. For example, 720 gives
        // P720 and 1080 gives P1080.
        if (height >= 1080 || height <= 0) {
            if (height >= 1440) {
                if (height >= 2160) {
                    info = PlayQualityLevel.P4K;
                } else {
                    info = PlayQualityLevel.P1440;
                }
            } else {
                info = PlayQualityLevel.P1080;
            }
        } else {
            info = PlayQualityLevel.P720;
        }
        return info;
    }

    /**
     * Uses the first display that is not off and reads its current mode's physical size, long side
     * first; no such display gives null.
     */
    private static int[] getPhysicalDisplaySize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = displayManager.getDisplays();
            int[] WH = null;
            for (Display display : displays) {
                if (display.getState() != Display.STATE_OFF) {
                    Display.Mode mode = display.getMode();
                    int physicalWidth = mode.getPhysicalWidth();
                    int physicalHeight = mode.getPhysicalHeight();
                    if (WH == null) {
                        WH = new int[2];
                    }
                    WH[0] = Math.max(physicalWidth, physicalHeight);
                    WH[1] = Math.min(physicalWidth, physicalHeight);
                    break;
                }
            }
            return WH;
        }
        return null;
    }

    /**
     * Walks the levels from the last down to index 2 and returns the first one whose width fits
     * the decoder's upper range at the desired aspect ratio. Indexes 0 and 1 are never returned
     * unless one of them is P720, the fallback. For example, desired 2400x1080 against a level of
     * height 1080 needs 2400, which fits a range of 4096.
     */
    public static PlayQualityLevel getQualityLevelForRange() {
        int upperRange = VideoCapabilityUtil.getUpperRange();
        VIULogger.water(VIULogger.DEBUG, "getMaxLevelForVCL", "upperRange: " + upperRange);
        PlayQualityLevel[] infos = PlayQualityLevel.values();
        int[] WH = getDesiredSize();
        // highest level whose width at the desired aspect ratio fits the decoder range
        for (int i = infos.length - 1; i >= 2; i--) {
            int[] resolution = infos[i].toResolution();
            float aspectRatio = (float) WH[0] / (float) WH[1];
            int temp = (int) (resolution[1] * aspectRatio);
            if (upperRange >= temp) return infos[i];
        }
        return PlayQualityLevel.P720;
    }

    /**
     * Height comes first, e.g. "2400*1080" on a portrait phone.
     */
    public static String getResolutionString(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        return screenHeight + "*" + screenWidth;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Based on the monotonic nanoTime clock, so only differences between two calls are meaningful;
     * it is not wall-clock time.
     */
    public static long getElapsedMillis() {
        return System.nanoTime() / 1000000;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Below API 17 only width and height are filled, from the resource metrics; density fields
     * keep their defaults.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            displayMetrics.widthPixels = getScreenWidth(context);
            displayMetrics.heightPixels = getScreenHeight(context);
        }
        return displayMetrics;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Looks up the framework boolean by name; if the resource is absent, its id is 0 and the
     * result is false.
     */
    public static boolean hasFoldableDisplay(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("config_lidControlsDisplayFold", "bool", "android");
        if (resId > 0) {
            return resources.getBoolean(resId);
        }
        return false;
    }

    public static String getLocalhostAddress() {
        return "127.0.0.1";
    }

    /**
     * True if any of the four size signals holds, checked in order and stopping at the first hit;
     * an exception from a check is logged and yields false.
     */
    public static boolean isTablet(Context context) {
        try {
            return
                    (isLargeScreenLayout(context)) ||
                            (isLargeDiagonal(context)) ||
                            (hasFoldableDisplay(context)) ||
                            (hasSmallestWidthAtLeast600(context));
        } catch (Exception ex) {
            VIULogger.i("SystemUtils", ex.toString());
        }
        return false;
    }


    /**
     * Reads the display through the settings' application context, so that context must be set;
     * below API 17 only width and height come from the stream state.
     */
    public static DisplayMetrics getGlobalDisplayMetrics() {
        WindowManager windowManager = (WindowManager) DataCenter.getInstance().getSettings().appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            displayMetrics.widthPixels = DataCenter.getInstance().getStreamState().width;
            displayMetrics.heightPixels = DataCenter.getInstance().getStreamState().height;
        }
        return displayMetrics;
    }

    public static boolean isLargeScreenLayout(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int sizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge layouts both match.
        return (screenLayout & sizeMask) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses getMetrics, the app area, rather than real metrics, with a 7-inch threshold; e.g.
     * 1200x1920 at 240 dpi is 5 by 8 inches, about 9.43, so true.
     */
    public static boolean isLargeDiagonal(Context context) {
        double diagonalInches = 0.0D;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        double widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        if (diagonalInches < 7.0D) {
            return false;
        }
        return true;
    }

    /**
     * Uses the application context's configuration, so it reflects the app's current
     * configuration; 600 dp is the cut-off, and 600 itself counts.
     */
    private static boolean hasSmallestWidthAtLeast600(Context context) {
        context = context.getApplicationContext();
        if (context != null)
            return (context.getResources().getConfiguration()).smallestScreenWidthDp >= 600;
        return false;
    }
}
