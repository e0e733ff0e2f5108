/*
 * Static helpers for the on-screen virtual controller. They turn base64 data or bundled resources
 * into bitmaps, pick pressed and released backgrounds for keys, measure touches against shapes,
 * size the screen, and build the two full-keyboard key tables. Several methods read shared state
 * from HmVirtualDeviceManager.get(): the current layout bean, the static vibration switch, and
 * bitmaps decoded from base64. Image and size lookups use ResourceManager's Resources rather than
 * the Context passed in. getX86VirtualLayoutConfigStr calls usingLargeScreenConfig, which calls
 * getDisplayMetrics, and then writes the chosen layout size back to the manager through
 * dealUsingLargeLayoutConfig. picsSupplement copies image digests onto a view bean from the first
 * matching component of the manager's loaded layout.
 */
package com.privilin.hmcp.virtual;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.bean.HmVirFullKeyBoardInfoBean;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HmVirtualDeviceUtils {

    /**
     * 虚拟设备图片存放的路径
     */
    public final static String PICS_CACHE_DIR = "HmVirPicsCache";

    /**
     * Sentinel for "no usable aspect ratio". Any ratio that is not above zero makes
     * usingLargeScreenConfig return false.
     */
    private final static float INVALID_RATIO = -1f;

    private static String TAG = HmVirtualDeviceUtils.class.getSimpleName();

    /**
     * 尝试根据base64拿bitmap ( 如果图片已经下载)
     *
     * @param context
     * @param base64Data
     * @param imgId
     * @param width
     * @param height
     * @return 如果不存在则返回本地图片，否则返回下载图片(base64)
     */
    public static Bitmap getBitmap(Context context, String base64Data, int imgId, int width, int height) {
        // Stays null unless base64 data is given and the manager produces a bitmap from it. A null
        // here sends the call to the bundled resource instead, so the result is null only when
        // both sources fail.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(base64Data)) {
            bitmap = HmVirtualDeviceManager.get().getBitmapByBase64Data(context, base64Data, width, height);
        }
        return bitmap == null ? getBitmapByImgID(context, imgId, width, height) : bitmap;
    }

    /**
     * 根据 base64 反解析出 Bitmap 对象
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        // Text that is not valid base64 makes Base64.decode throw IllegalArgumentException, which
        // is not caught here and reaches the caller.
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        // BitmapFactory returns null when the decoded bytes are not a supported image, so callers
        // must check for null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 根据图片资源id获取bitmap
     *
     * @param context
     * @param id
     * @return
     */
    public static Bitmap getBitmapByImgID(Context context, int id, int width, int height) {
        try {
            // Decodes from ResourceManager's Resources, not from the given context. If the id does
            // not decode, bitmap is null and the scaling below throws; the catch turns that into a
            // null result.
            Bitmap bitmap = BitmapFactory.decodeResource(ResourceManager.getInstance().getResources(), id);
            // Stretches to exactly width by height without keeping the aspect ratio, with
            // filtering to smooth the result. A width or height of zero or less throws
            // IllegalArgumentException, which also ends in null.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            return bitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "create bitmap error:" + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 根据图片drawable ID 获取bitmap
     *
     * @param context
     * @param id
     * @return
     */
    public static Bitmap getBitmapByDrawableID(Context context, int id, int width, int height) {
        // Unlike getBitmapByImgID there is no try here, so an unknown id or an invalid size throws
        // to the caller.
        Drawable drawable = ResourceManager.getInstance().getResources().getDrawable(id);
        // ARGB_8888 keeps the drawable's transparency; the bitmap is exactly width by height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal to the bitmap make the drawable fill the whole canvas, stretching it when
        // its own size differs.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取虚拟按键的背景木,数组第一个是按下的背景，第二个是没按下的背景
     *
     * @param content
     */
    public static int[] getBtnBgID(String content, int id, int keycode) {
        int[] backgroundID;
        // keycode is tested before id, and id before content. A mouse or slider keycode therefore
        // wins even when id is 1 or content names a gamepad button: keycode 9 with content "START"
        // gives the right-mouse pair.
        if (keycode == 8) {
            //鼠标左键
            backgroundID = new int[]{R.mipmap.hm_vir_mouse_left_down, R.mipmap.hm_vir_mouse_left_up};
        } else if (keycode == 9) {
            //鼠标右键
            backgroundID = new int[]{R.mipmap.hm_vir_mouse_right_down, R.mipmap.hm_vir_mouse_right_up};
        } else if (keycode == 10) {
            //鼠标中键
            backgroundID = new int[]{R.mipmap.hm_vir_mouse_mid_down, R.mipmap.hm_vir_mouse_mid_up};
        } else if (keycode == 11) {
            //鼠标滚轮向上
            backgroundID = new int[]{R.mipmap.hm_vir_mouse_wheel_top_down, R.mipmap.hm_vir_mouse_wheel_top_up};
        } else if (keycode == 12) {
            //鼠标滚轮向下
            backgroundID = new int[]{R.mipmap.hm_vir_mouse_wheel_bottom_down, R.mipmap.hm_vir_mouse_wheel_bottom_up};
        } else if (keycode == 13) {
            //滑块
            backgroundID = new int[]{R.mipmap.hm_vir_drawer_down, R.mipmap.hm_vir_drawer_up};
        } else if (id == 1) {
            //圆形背景
            backgroundID = new int[]{R.mipmap.hm_vir_circle_down, R.mipmap.hm_vir_circle_up};
        } else {
            // Label matching is exact and case-sensitive. A null content falls through to the
            // circle pair, because calling equals on a string literal never throws.
            if ("START".equals(content)) {
                backgroundID = new int[]{R.mipmap.hm_vir_xbox_start_down, R.mipmap.hm_vir_xbox_start_up};
            } else if ("SELECT".equals(content) || "BACK".equals(content)) {
                backgroundID = new int[]{R.mipmap.hm_vir_xbox_select_down, R.mipmap.hm_vir_xbox_select_up};
            } else if ("LT".equals(content) || "L1".equals(content) || "RT".equals(content) || "R1".equals(content)) {
                // LT, L1, RT and R1 all map to this one pair, and LB, L2, RB and R2 map to the
                // pair below, so left and right keys share images.
                backgroundID = new int[]{R.mipmap.hm_vir_xbox_ltrt_down, R.mipmap.hm_vir_xbox_ltrt_up};
            } else if ("LB".equals(content) || "L2".equals(content) || "RB".equals(content) || "R2".equals(content)) {
                backgroundID = new int[]{R.mipmap.hm_vir_xbox_lbrb_down, R.mipmap.hm_vir_xbox_lbrb_up};
            } else {
                //圆形背景
                backgroundID = new int[]{R.mipmap.hm_vir_circle_down, R.mipmap.hm_vir_circle_up};
            }
        }

        // Every branch assigns a new two-element array, so the result is never null.
        return backgroundID;
    }

    /**
     * 手机震动
     */
    public static void vibrator(Context context) {
        // The manager's static ableVibrator switch turns all haptic feedback off before the system
        // service is touched.
        if (!HmVirtualDeviceManager.ableVibrator) {
            return;
        }
        // Any exception, such as a SecurityException when the app lacks the vibrate permission, is
        // swallowed so that feedback never interrupts touch handling.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // VibrationEffect exists from Android O; older releases only have the duration
            // overload. Both paths vibrate for 50 ms, the one-shot at the device's default
            // amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(50L);
            }
        } catch (Exception vibratorError) {
        }
    }

    /**
     * 判断触摸点是否在Rect内
     */
    public static boolean isInRect(float x, float y, Rect rect) {
        // Inclusive on all four edges, unlike Rect.contains, which excludes right and bottom. With
        // rect (0,0,100,100), the point (100,100) counts as inside.
        return x >= rect.left && x <= rect.right
                && y >= rect.top && y <= rect.bottom;
    }

    /**
     * 获取两点间的距离
     */
    public static float getDistance(float x1, float y1, float x2, float y2) {
        // Math.hypot returns sqrt(dx² + dy²) without intermediate overflow; for (0,0) and (3,4) it
        // returns 5.
        return (float) Math.hypot(Math.abs(x1 - x2), Math.abs(y1 - y2));
    }

    /*
     * 获取中心点与触摸点的角度 -- 360度
     */
    public static double getAngle(float touchX, float touchY, float centerX, float centerY) {
        double angle;
        // Screen y grows downward, so touchY < centerY means the touch is above the center, and
        // angles run counter-clockwise from the positive x axis. Each branch takes asin of the
        // vertical offset over the distance, which lies between 0 and 90, and shifts it into its
        // quadrant. Example: center (0,10) and touch (10,0) give distance 14.142, ratio 0.7071 and
        // 45 degrees.
        if (touchX > centerX && touchY < centerY) {//第一象限
            angle = Math.toDegrees(Math.asin((centerY - touchY) / getDistance(touchX, touchY, centerX, centerY)));
        } else if (touchX < centerX && touchY < centerY) {//第二象限
            // Mirrors the first-quadrant value about 90 degrees: touch (-10,0) against center
            // (0,10) gives 180 - 45 = 135.
            angle = 180 - Math.toDegrees(Math.asin((centerY - touchY) / getDistance(touchX, touchY, centerX, centerY)));
        } else if (touchX < centerX && touchY > centerY) {//第三象限
            // Below and to the left, the same 45-degree offset becomes 45 + 180 = 225.
            angle = Math.toDegrees(Math.asin((touchY - centerY) / getDistance(touchX, touchY, centerX, centerY))) + 180;
        } else {//第四象限
            // Below and to the right, and every position not caught above, land here: an offset of
            // 45 degrees becomes 315.
            angle = 360 - Math.toDegrees(Math.asin((touchY - centerY) / getDistance(touchX, touchY, centerX, centerY)));
        }
        return angle;
    }

    /**
     * 将上下文转换为Activity
     *
     * @param context
     * @return
     */
    public static Activity getActivityFromContext(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Application and Service are ContextWrappers that never wrap an Activity, so they return
        // null before the unwrapping loop.
        if (context instanceof Application || context instanceof Service) {
            return null;
        }
        // Walks the wrapper chain one getBaseContext call at a time, for example a themed wrapper
        // around an Activity. The loop stops at the first base that is an Activity, or at one that
        // is null or not a ContextWrapper.
        while (context != null && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    /**
     * 获取设备的真实分辨率, 横屏后获取的是横着的 w,h
     *
     * @param context
     * @return
     */
    public static Point getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses the given context's WindowManager, so context must not be null here.
        WindowManager windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        // From API 17, getRealMetrics counts the full panel including system bars; the older
        // getMetrics reports only the app's usable area.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        int orientation = ResourceManager.getInstance().getResources().getConfiguration().orientation;
        final int width;
        final int height;
        // Orders the pair so x is the longer side and y the shorter, whatever the current
        // rotation. A portrait reading of 1080 by 2400 comes back as Point(2400, 1080).
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } else {
            width = displayMetrics.heightPixels;
            height = displayMetrics.widthPixels;
        }

        return new Point(width, height);
    }

    /**
     * dp转px
     *
     * @param dp
     * @param context
     * @return
     */
    public static int dp2px(int dp, Context context) {
        // Reads density from ResourceManager's Resources; the context argument takes no part.
        Resources resources = ResourceManager.getInstance().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, which becomes 4.
        return (int) px;
    }

    /**
     * 全键盘 - 英文 - 返回单词表
     */
    public static List<HmVirFullKeyBoardInfoBean> getFullKBWordList() {
        // Builds a new list on every call and rereads the localized labels through
        // ResourceManager. Each entry's first number matches the row named in the comments below
        // (1 to 6), and the second number runs 1 to 5, then 11 to 15, across that row. Entries
        // labelled from string resources pass a trailing true, while plain character keys leave it
        // out.
        List<HmVirFullKeyBoardInfoBean> list = new ArrayList<>();

        //5 64 前后翻页
        list.add(new HmVirFullKeyBoardInfoBean(1, 14, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_prior), 33, true));
        list.add(new HmVirFullKeyBoardInfoBean(1, 15, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_next), 34, true));

        //6 0 0 键盘数字第一排
        list.add(new HmVirFullKeyBoardInfoBean(2, 1, "1", 0x31));
        // Digit codes equal the digits' character codes: "1" carries 0x31, and "0" ends the row
        // with 0x30.
        list.add(new HmVirFullKeyBoardInfoBean(2, 2, "2", 0x32));
        list.add(new HmVirFullKeyBoardInfoBean(2, 3, "3", 0x33));
        list.add(new HmVirFullKeyBoardInfoBean(2, 4, "4", 0x34));
        list.add(new HmVirFullKeyBoardInfoBean(2, 5, "5", 0x35));
        list.add(new HmVirFullKeyBoardInfoBean(2, 11, "6", 0x36));
        list.add(new HmVirFullKeyBoardInfoBean(2, 12, "7", 0x37));
        list.add(new HmVirFullKeyBoardInfoBean(2, 13, "8", 0x38));
        list.add(new HmVirFullKeyBoardInfoBean(2, 14, "9", 0x39));
        list.add(new HmVirFullKeyBoardInfoBean(2, 15, "0", 0x30));

        //7 1 0 键盘字母第一排
        list.add(new HmVirFullKeyBoardInfoBean(3, 1, "q", 0x51));
        // Letters are labelled in lower case but carry the upper-case character code, so "w"
        // carries 0x57.
        list.add(new HmVirFullKeyBoardInfoBean(3, 2, "w", 0x57));
        list.add(new HmVirFullKeyBoardInfoBean(3, 3, "e", 0x45));
        list.add(new HmVirFullKeyBoardInfoBean(3, 4, "r", 0x52));
        list.add(new HmVirFullKeyBoardInfoBean(3, 5, "t", 0x54));
        list.add(new HmVirFullKeyBoardInfoBean(3, 11, "y", 0x59));
        list.add(new HmVirFullKeyBoardInfoBean(3, 12, "u", 0x55));
        list.add(new HmVirFullKeyBoardInfoBean(3, 13, "i", 0x49));
        list.add(new HmVirFullKeyBoardInfoBean(3, 14, "o", 0x4f));
        list.add(new HmVirFullKeyBoardInfoBean(3, 15, "p", 0x50));

        //8 2 0 键盘字母第二排
        list.add(new HmVirFullKeyBoardInfoBean(4, 1, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_tab), 0x9, true));
        list.add(new HmVirFullKeyBoardInfoBean(4, 2, "a", 0x41));
        list.add(new HmVirFullKeyBoardInfoBean(4, 3, "s", 0x53));
        list.add(new HmVirFullKeyBoardInfoBean(4, 4, "d", 0x44));
        list.add(new HmVirFullKeyBoardInfoBean(4, 5, "f", 0x46));
        list.add(new HmVirFullKeyBoardInfoBean(4, 11, "g", 0x47));
        list.add(new HmVirFullKeyBoardInfoBean(4, 12, "h", 0x48));
        list.add(new HmVirFullKeyBoardInfoBean(4, 13, "j", 0x4a));
        list.add(new HmVirFullKeyBoardInfoBean(4, 14, "k", 0x4b));
        list.add(new HmVirFullKeyBoardInfoBean(4, 15, "l", 0x4c));

        //9 3 0 键盘字母第三排
        list.add(new HmVirFullKeyBoardInfoBean(5, 1, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_caps_lock), 0x14, true));
        list.add(new HmVirFullKeyBoardInfoBean(5, 2, "z", 0x5a));
        list.add(new HmVirFullKeyBoardInfoBean(5, 3, "x", 0x58));
        list.add(new HmVirFullKeyBoardInfoBean(5, 4, "c", 0x43));
        list.add(new HmVirFullKeyBoardInfoBean(5, 5, "v", 0x56));
        list.add(new HmVirFullKeyBoardInfoBean(5, 11, "b", 0x42));
        list.add(new HmVirFullKeyBoardInfoBean(5, 12, "n", 0x4e));
        list.add(new HmVirFullKeyBoardInfoBean(5, 13, "m", 0x4d));
        // Backspace uses the longer constructor with two extra numbers, 1 and 2. The same
        // constructor appears for space (1, 7), Win+Space (1, 1), return (1, 2) and every shifted
        // symbol (1, 1).
        list.add(new HmVirFullKeyBoardInfoBean(5, 14, 1, 2, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_backspace), 0x8, true));

        //10 4 0 键盘字母第四排
        List<HmVirtualViewBean.KeysDTO> win = new ArrayList<>();
        // Win+Space is one entry holding a two-key list, Win then Space, instead of a single code;
        // the list keeps that order.
        HmVirtualViewBean.KeysDTO winCom = new HmVirtualViewBean.KeysDTO("Win", 0x5b);
        win.add(winCom);
        HmVirtualViewBean.KeysDTO spaceCom = new HmVirtualViewBean.KeysDTO("Space", 0x20);
        win.add(spaceCom);
        list.add(new HmVirFullKeyBoardInfoBean(6, 1, 1, 1, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_win_space), win, true));
        // The num_char entry uses code -123, which no character key uses; the symbol table's back
        // key carries the same value.
        list.add(new HmVirFullKeyBoardInfoBean(6, 2, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_num_char), -123, true));
        list.add(new HmVirFullKeyBoardInfoBean(6, 3, ",", 0xbc));
        list.add(new HmVirFullKeyBoardInfoBean(6, 4, ".", 0xbe));
        list.add(new HmVirFullKeyBoardInfoBean(6, 5, 1, 7, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_space), 0x20, true));

        // Shifted symbols are a list with SHIFT first and the base key second, so "!" is SHIFT
        // plus "1". Each entry gets its own new list and KeysDTO objects, so no two entries share
        // a key list.
        List<HmVirtualViewBean.KeysDTO> hkeysShift1 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO oneShift = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift1.add(oneShift);
        HmVirtualViewBean.KeysDTO oneShift1 = new HmVirtualViewBean.KeysDTO("1", 0x31);
        hkeysShift1.add(oneShift1);
        list.add(new HmVirFullKeyBoardInfoBean(6, 12, 1, 1, "!", hkeysShift1));

        List<HmVirtualViewBean.KeysDTO> hkeysShift2 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift2.add(twoShift);
        HmVirtualViewBean.KeysDTO twoShift1 = new HmVirtualViewBean.KeysDTO("2", 0x32);
        hkeysShift2.add(twoShift1);
        list.add(new HmVirFullKeyBoardInfoBean(6, 13, 1, 1, "@", hkeysShift2));
        // Return sits at row 6, column 14, the column backspace uses in row 5, and carries 0xd.
        list.add(new HmVirFullKeyBoardInfoBean(6, 14, 1, 2, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_return), 0xd, true));
        return list;
    }

    /**
     * 全键盘 - 英文 - 返回符号表
     */
    public static List<HmVirFullKeyBoardInfoBean> getFullKBSymbolList() {
        // Symbol page with no row 1. Columns 1 to 7 hold punctuation, and columns 11 to 15 form a
        // digit pad: 1 2 3 in row 2, 4 5 6 in row 3, 7 8 9 in row 4 and 0 in row 5. Like the word
        // table, it is rebuilt on each call.
        List<HmVirFullKeyBoardInfoBean> list = new ArrayList<>();

        //6 0 0 键盘数字第一排
        List<HmVirtualViewBean.KeysDTO> hkeysShift21 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift21.add(twoShift);
        HmVirtualViewBean.KeysDTO twoShift1 = new HmVirtualViewBean.KeysDTO("9", 0x39);
        hkeysShift21.add(twoShift1);
        // Shifted punctuation follows the word table's pattern of SHIFT followed by the unshifted
        // key: "(" is SHIFT plus "9", and ")" below is SHIFT plus "0".
        list.add(new HmVirFullKeyBoardInfoBean(2, 1, 1, 1, "(", hkeysShift21));

        List<HmVirtualViewBean.KeysDTO> hkeysShift22 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift22 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift22.add(twoShift22);
        HmVirtualViewBean.KeysDTO twoShift222 = new HmVirtualViewBean.KeysDTO("0", 0x30);
        hkeysShift22.add(twoShift222);
        list.add(new HmVirFullKeyBoardInfoBean(2, 2, 1, 1, ")", hkeysShift22));
        // Unshifted punctuation carries one code, and its shifted partner reuses that same code
        // after SHIFT: "[" is 0xdb, and "{" below is SHIFT plus 0xdb.
        list.add(new HmVirFullKeyBoardInfoBean(2, 3, "[", 0xdb));
        list.add(new HmVirFullKeyBoardInfoBean(2, 4, "]", 0xdd));


        List<HmVirtualViewBean.KeysDTO> hkeysShift25 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift25 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift25.add(twoShift25);
        HmVirtualViewBean.KeysDTO twoShift252 = new HmVirtualViewBean.KeysDTO("[", 0xdb);
        hkeysShift25.add(twoShift252);
        list.add(new HmVirFullKeyBoardInfoBean(2, 5, 1, 1, "{", hkeysShift25));

        List<HmVirtualViewBean.KeysDTO> hkeysShift26 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift26 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift26.add(twoShift26);
        HmVirtualViewBean.KeysDTO twoShift2622 = new HmVirtualViewBean.KeysDTO("]", 0xdd);
        hkeysShift26.add(twoShift2622);
        list.add(new HmVirFullKeyBoardInfoBean(2, 6, 1, 1, "}", hkeysShift26));

        List<HmVirtualViewBean.KeysDTO> hkeysShift27 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift27 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift27.add(twoShift27);
        HmVirtualViewBean.KeysDTO twoShift272 = new HmVirtualViewBean.KeysDTO("2", 0x32);
        hkeysShift27.add(twoShift272);
        // "@" here is SHIFT plus "2", the same pair the word table uses at row 6, column 13.
        list.add(new HmVirFullKeyBoardInfoBean(2, 7, 1, 1, "@", hkeysShift27));

        list.add(new HmVirFullKeyBoardInfoBean(2, 11, "1", 0x31));
        list.add(new HmVirFullKeyBoardInfoBean(2, 12, "2", 0x32));
        list.add(new HmVirFullKeyBoardInfoBean(2, 13, "3", 0x33));
        list.add(new HmVirFullKeyBoardInfoBean(2, 14, ",", 0xbc));
        list.add(new HmVirFullKeyBoardInfoBean(2, 15, ".", 0xbe));

        //7 1 0 键盘字母第一排
        List<HmVirtualViewBean.KeysDTO> hkeysShift31 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift31 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift31.add(twoShift31);
        HmVirtualViewBean.KeysDTO twoShift311 = new HmVirtualViewBean.KeysDTO("8", 0x38);
        hkeysShift31.add(twoShift311);
        list.add(new HmVirFullKeyBoardInfoBean(3, 1, 1, 1, "*", hkeysShift31));

        List<HmVirtualViewBean.KeysDTO> hkeysShift32 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift32 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift32.add(twoShift32);
        HmVirtualViewBean.KeysDTO twoShift322 = new HmVirtualViewBean.KeysDTO("3", 0x33);
        hkeysShift32.add(twoShift322);
        list.add(new HmVirFullKeyBoardInfoBean(3, 2, 1, 1, "#", hkeysShift32));

        List<HmVirtualViewBean.KeysDTO> hkeysShift33 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift33 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift33.add(twoShift33);
        HmVirtualViewBean.KeysDTO twoShift333 = new HmVirtualViewBean.KeysDTO("5", 0x35);
        hkeysShift33.add(twoShift333);
        list.add(new HmVirFullKeyBoardInfoBean(3, 3, 1, 1, "%", hkeysShift33));

        List<HmVirtualViewBean.KeysDTO> hkeysShift34 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift34 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift34.add(twoShift34);
        HmVirtualViewBean.KeysDTO twoShift344 = new HmVirtualViewBean.KeysDTO("4", 0x34);
        hkeysShift34.add(twoShift344);
        list.add(new HmVirFullKeyBoardInfoBean(3, 4, 1, 1, "$", hkeysShift34));

        List<HmVirtualViewBean.KeysDTO> hkeysShift35 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift35 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift35.add(twoShift35);
        HmVirtualViewBean.KeysDTO twoShift355 = new HmVirtualViewBean.KeysDTO("7", 0x37);
        hkeysShift35.add(twoShift355);
        list.add(new HmVirFullKeyBoardInfoBean(3, 5, 1, 1, "&", hkeysShift35));

        List<HmVirtualViewBean.KeysDTO> hkeysShift36 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift36 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift36.add(twoShift36);
        HmVirtualViewBean.KeysDTO twoShift366 = new HmVirtualViewBean.KeysDTO("-", 0xbd);
        hkeysShift36.add(twoShift366);
        list.add(new HmVirFullKeyBoardInfoBean(3, 6, 1, 1, "_", hkeysShift36));

        List<HmVirtualViewBean.KeysDTO> hkeysShift37 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift37 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift37.add(twoShift37);
        HmVirtualViewBean.KeysDTO twoShift377 = new HmVirtualViewBean.KeysDTO("6", 0x36);
        hkeysShift37.add(twoShift377);
        list.add(new HmVirFullKeyBoardInfoBean(3, 7, 1, 1, "^", hkeysShift37));

        list.add(new HmVirFullKeyBoardInfoBean(3, 11, "4", 0x34));
        list.add(new HmVirFullKeyBoardInfoBean(3, 12, "5", 0x35));
        list.add(new HmVirFullKeyBoardInfoBean(3, 13, "6", 0x36));
        // Delete carries 0x8, the same code as the word table's backspace, under a different label
        // resource.
        list.add(new HmVirFullKeyBoardInfoBean(3, 14, 1, 2, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_delete), 0x8, true));

        //8 2 0 键盘字母第二排

        list.add(new HmVirFullKeyBoardInfoBean(4, 1, "/", 0xbf));
        list.add(new HmVirFullKeyBoardInfoBean(4, 2, "\\", 0xdc));

        List<HmVirtualViewBean.KeysDTO> hkeysShift43 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift43 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift43.add(twoShift43);
        HmVirtualViewBean.KeysDTO twoShift433 = new HmVirtualViewBean.KeysDTO("\\", 0xdc);
        hkeysShift43.add(twoShift433);
        list.add(new HmVirFullKeyBoardInfoBean(4, 3, 1, 1, "|", hkeysShift43));

        list.add(new HmVirFullKeyBoardInfoBean(4, 4, "'", 0xde));

        List<HmVirtualViewBean.KeysDTO> hkeysShift45 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift45 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift45.add(twoShift45);
        HmVirtualViewBean.KeysDTO twoShift455 = new HmVirtualViewBean.KeysDTO("'", 0xde);
        hkeysShift45.add(twoShift455);
        list.add(new HmVirFullKeyBoardInfoBean(4, 5, 1, 1, "\"", hkeysShift45));

        list.add(new HmVirFullKeyBoardInfoBean(4, 6, "`", 0xc0));

        List<HmVirtualViewBean.KeysDTO> hkeysShift47 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift47 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift47.add(twoShift47);
        HmVirtualViewBean.KeysDTO twoShift477 = new HmVirtualViewBean.KeysDTO("`", 0xc0);
        hkeysShift47.add(twoShift477);
        list.add(new HmVirFullKeyBoardInfoBean(4, 7, 1, 1, "~", hkeysShift47));
        list.add(new HmVirFullKeyBoardInfoBean(4, 11, "7", 0x37));
        list.add(new HmVirFullKeyBoardInfoBean(4, 12, "8", 0x38));
        list.add(new HmVirFullKeyBoardInfoBean(4, 13, "9", 0x39));
        // Return carries 0xd as in the word table, but here it sits at row 4 beside the 7 8 9
        // keys.
        list.add(new HmVirFullKeyBoardInfoBean(4, 14, 1, 2, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_return), 0xd, true));
        //9 3 0 键盘字母第三排
        List<HmVirtualViewBean.KeysDTO> hkeysShift51 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift51 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift51.add(twoShift51);
        HmVirtualViewBean.KeysDTO twoShift511 = new HmVirtualViewBean.KeysDTO(";", 0xba);
        hkeysShift51.add(twoShift511);
        list.add(new HmVirFullKeyBoardInfoBean(5, 1, 1, 1, ":", hkeysShift51));

        list.add(new HmVirFullKeyBoardInfoBean(5, 2, ";", 0xba));

        List<HmVirtualViewBean.KeysDTO> hkeysShift53 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift53 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift53.add(twoShift53);
        HmVirtualViewBean.KeysDTO twoShift533 = new HmVirtualViewBean.KeysDTO("=", 0xbb);
        hkeysShift53.add(twoShift533);
        list.add(new HmVirFullKeyBoardInfoBean(5, 3, 1, 1, "+", hkeysShift53));

        list.add(new HmVirFullKeyBoardInfoBean(5, 4, "-", 0xbd));
        list.add(new HmVirFullKeyBoardInfoBean(5, 5, "=", 0xbb));

        List<HmVirtualViewBean.KeysDTO> hkeysShift56 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift56 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift56.add(twoShift56);
        HmVirtualViewBean.KeysDTO twoShift566 = new HmVirtualViewBean.KeysDTO(",", 0xbc);
        hkeysShift56.add(twoShift566);
        list.add(new HmVirFullKeyBoardInfoBean(5, 6, 1, 1, "<", hkeysShift56));

        List<HmVirtualViewBean.KeysDTO> hkeysShift57 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift57 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift57.add(twoShift57);
        HmVirtualViewBean.KeysDTO twoShift577 = new HmVirtualViewBean.KeysDTO(".", 0xbe);
        hkeysShift57.add(twoShift577);
        list.add(new HmVirFullKeyBoardInfoBean(5, 7, 1, 1, ">", hkeysShift57));

        List<HmVirtualViewBean.KeysDTO> hkeysShift511 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift511Shift = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift511.add(twoShift511Shift);
        HmVirtualViewBean.KeysDTO twoShift5111 = new HmVirtualViewBean.KeysDTO("/", 0xbf);
        hkeysShift511.add(twoShift5111);
        list.add(new HmVirFullKeyBoardInfoBean(5, 11, 1, 1, "?", hkeysShift511));

        List<HmVirtualViewBean.KeysDTO> hkeysShift512 = new ArrayList<>();
        HmVirtualViewBean.KeysDTO twoShift512 = new HmVirtualViewBean.KeysDTO("SHIFT", 0x10);
        hkeysShift512.add(twoShift512);
        HmVirtualViewBean.KeysDTO twoShift5122 = new HmVirtualViewBean.KeysDTO("1", 0x31);
        hkeysShift512.add(twoShift5122);
        list.add(new HmVirFullKeyBoardInfoBean(5, 12, 1, 1, "!", hkeysShift512));

        list.add(new HmVirFullKeyBoardInfoBean(5, 13, "0", 0x30));

        // The back entry uses -123, like the word table's num_char key, so the two tables share
        // that code.
        list.add(new HmVirFullKeyBoardInfoBean(5, 14, 1, 2, ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_back), -123, true));
        return list;
    }

    /**
     * Rounds to three decimals by formatting with "%.3f" and parsing the text back: 0.66666
     * becomes "0.667", then 0.667f. The text is built with the default locale, and if
     * Float.parseFloat rejects it, the catch returns the unrounded input.
     */
    public static float getDecimalAfterThereSize(float input) {
        try {
            return Float.parseFloat(String.format(Locale.getDefault(), "%.3f", input));
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * 判断是否采用大屏的布局配置
     */
    public static boolean usingLargeScreenConfig(HashMap<String, String> playMap, Context context) {
        // Starts at INVALID_RATIO, so a null or empty map, a missing key or an unparseable value
        // all leave a ratio that fails the ratio > 0 test and yield false.
        float ratio = INVALID_RATIO;
        if (null != playMap && !playMap.isEmpty()) {
            // The value is a width-over-height threshold; screens whose long-over-short ratio does
            // not exceed it get the large layout.
            final String largeScreenRatioStr = playMap.get("x86_key_map_reference_aspect_ratio");
            if (!TextUtils.isEmpty(largeScreenRatioStr)) {
                try {
                    // A value such as "abc" throws NumberFormatException and falls back to
                    // INVALID_RATIO. The catch is broad, so any parse failure does the same.
                    ratio = Float.parseFloat(largeScreenRatioStr);
                } catch (Exception e) {
                    LogUtils.e(TAG, "usingLargeScreenConfig exception: " + e.getMessage());
                    ratio = INVALID_RATIO;
                }
            }
        }
        LogUtils.i(TAG, "usingLargeScreenConfig: ratio is" + ratio);
        if (ratio > 0) {
            if (null == context) {
                LogUtils.e(TAG, "usingLargeScreenConfig failed:context is null");
                return false;
            }
            // getDisplayMetrics puts the longer side in x, so the screen ratio below is at least 1
            // in either rotation.
            final Point metrics = HmVirtualDeviceUtils.getDisplayMetrics(context);
            int width = metrics.x;
            int height = metrics.y;
            LogUtils.i(TAG, "usingLargeScreenConfig: width is " + width + "，height is " + height);
            // A zero side would make the division meaningless, so that case falls through to
            // false.
            if (0 != width && 0 != height) {
                final double screenRatio = 1.0 * width / height;
                LogUtils.i(TAG, "usingLargeScreenConfig screen ratio is " + screenRatio);
                // With threshold 1.5, a 2400 by 1080 screen gives 2.22 and keeps the small layout,
                // while a 2048 by 1536 screen gives 1.33 and uses the large one. A ratio equal to
                // the threshold also counts as large.
                if (screenRatio <= ratio) {
                    LogUtils.i(TAG, "usingLargeScreenConfig is true");
                    return true;
                }
            }
        }
        LogUtils.i(TAG, "usingLargeScreenConfig is false");
        return false;
    }

    /**
     * 获取x86虚拟按键布局配置数据的JSON字符串
     */
    public static String getX86VirtualLayoutConfigStr(HashMap<String, String> playMap, Context context) {
        // A null or empty map returns null before any layout choice is made, so neither the
        // manager flag nor the analytics event is touched.
        if (null == playMap) {
            return null;
        }
        if (playMap.isEmpty()) {
            return null;
        }
        String smallScreenConfig = playMap.get("x86_key_map_content");
        String largeScreenConfig = playMap.get("x86_key_map_content_large_screen");
        // The small-screen content is the default and is itself null when its key is absent.
        String result = smallScreenConfig;
        // The large content is used only when the screen qualifies and that content is non-empty.
        // A qualifying screen with no large content records false and returns the small content.
        if (usingLargeScreenConfig(playMap, context) && !TextUtils.isEmpty(largeScreenConfig)) {
            LogUtils.i(TAG, "getX86VirtualLayoutConfigStr usingLargeScreen");
            result = largeScreenConfig;
            dealUsingLargeLayoutConfig(true);
        } else {
            LogUtils.i(TAG, "getX86VirtualLayoutConfigStr usingSmallScreen");
            dealUsingLargeLayoutConfig(false);
        }
        LogUtils.i(TAG, "getX86VirtualLayoutConfigStr result: " + result);
        return result;
    }

    public static void dealUsingLargeLayoutConfig(boolean usingLargeLayout) {
        // Stores the choice on the manager singleton and records an analytics event through
        // CountlyUtil under id "13279", with virtualkey_large or virtualkey_small. This runs on
        // every getX86VirtualLayoutConfigStr call that gets past the map checks.
        HmVirtualDeviceManager.get().setIsUsingLargeLayoutConfig(usingLargeLayout);
        CountlyUtil.recordEvent("13279", usingLargeLayout ? "virtualkey_large" : "virtualkey_small");
    }

    /**
     * 从当前布局中同类型的组件补全图片信息
     *
     * @param viewBean
     * @param picsSupplementType
     */
    public static void picsSupplement(HmVirtualViewBean viewBean, PicsSupplementType picsSupplementType) {
        if (viewBean == null) {
            return;
        }

        // Reads the layout the manager currently holds; with none loaded, nothing is copied.
        HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
        if (layoutBean == null) {
            return;
        }
        // keyType alone chooses the source list and the matching rule; types outside the cases
        // below leave viewBean unchanged.
        int keyType = viewBean.getKeyType();

        List<HmVirtualViewBean> xbox = layoutBean.getXbox();
        List<HmVirtualViewBean> keyboard = layoutBean.getKeyboard();

        switch (keyType) {
            // These types take images from the first xbox component of the same type, whatever its
            // keys.
            case -2:
            case 3:
            case 4:
            case 5:
                supplementOfPicsByKeyType(xbox, viewBean);
                break;

            // These types take images from the first keyboard component of the same type, whatever
            // its keys.
            case -1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                supplementOfPicsByKeyType(keyboard, viewBean);
                break;

            // Types 1 and 2 also need matching keys. picsSupplementType picks the list and the
            // strictness: xbox compares key text only, keyboard compares text and code. A null
            // picsSupplementType copies nothing.
            case 1:
            case 2:
                // 按 keys 匹配同类型组件
                if (picsSupplementType == PicsSupplementType.XBOX) {
                    supplementOfPicsByK(xbox, viewBean, PicsSupplementCondition.K);
                } else if (picsSupplementType == PicsSupplementType.KEYBOARD) {
                    supplementOfPicsByK(keyboard, viewBean, PicsSupplementCondition.K_C);
                }
                break;

        }

    }

    /**
     * Copies the five values read by the getters below from the first non-null candidate whose
     * keyType equals viewBean's, then stops. Values are copied as they are, so a null on the
     * candidate overwrites viewBean's field.
     */
    private static void supplementOfPicsByKeyType(List<HmVirtualViewBean> list, HmVirtualViewBean viewBean) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (viewBean == null) {
            return;
        }
        int keyType = viewBean.getKeyType();

        for (HmVirtualViewBean candidate : list) {
            if (candidate == null) {
                continue;
            }
            if (candidate.getKeyType() == keyType) {
                viewBean.setPicSelectedMD5(candidate.getPicSelectedMD5());
                viewBean.setPicUnselectedMD5(candidate.getPicUnselectedMD5());
                viewBean.setCrossPicRockerDirectionMD5(candidate.getCrossPicRockerDirectionMD5());
                viewBean.setTextRocketCenter(candidate.getTextRocketCenter());
                viewBean.setPicCenterMD5(candidate.getPicCenterMD5());
                break;
            }
        }
    }

    private static void supplementOfPicsByConfig(HmVirtualViewBean viewBean) {
        HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
        if (layoutBean == null) {
            return;
        }
        HmVirtualLayoutBean.ConfigDTO config = layoutBean.getConfig();
        if (config == null) {
            return;
        }

        viewBean.setPicSelectedMD5(config.getPic_common_bg_selected_MD5());
        viewBean.setPicUnselectedMD5(config.getPic_common_bg_unselected_MD5());
    }

    /**
     * Like supplementOfPicsByKeyType, but a candidate must also have keys equal under condition.
     * It copies the pressed and released images, the hide-text flag and the center image from the
     * first match.
     */
    private static void supplementOfPicsByK(List<HmVirtualViewBean> list, HmVirtualViewBean viewBean, PicsSupplementCondition condition) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (viewBean == null) {
            return;
        }
        int keyType = viewBean.getKeyType();
        // Non-positive types such as -1 and -2 return at once; picsSupplement only sends types 1
        // and 2 here.
        if (keyType <= 0) {
            return;
        }

        for (HmVirtualViewBean viewBean0 : list) {
            if (viewBean0 == null) {
                continue;
            }
            if (viewBean0.getKeyType() != keyType) {
                continue;
            }

            // Swapping the two lists would not change the outcome, since every condition compares
            // both sides symmetrically.
            if (isListsEqualedByStrings(viewBean0.getKeys(), viewBean.getKeys(), condition)) {
                viewBean.setPicSelectedMD5(viewBean0.getPicSelectedMD5());
                viewBean.setPicUnselectedMD5(viewBean0.getPicUnselectedMD5());
                viewBean.setHideText(viewBean0.getHideText());
                viewBean.setPicCenterMD5(viewBean0.getPicCenterMD5());
                break;
            }
        }
    }

    /**
     * Compares two key lists position by position. Both must be non-null, non-empty and the same
     * size, so two empty lists count as unequal. Order matters: [SHIFT, 1] does not equal [1,
     * SHIFT].
     */
    public static boolean isListsEqualedByStrings(List<HmVirtualViewBean.KeysDTO> list1, List<HmVirtualViewBean.KeysDTO> list2, PicsSupplementCondition condition) {
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() == 0 || list2.size() == 0) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {

            HmVirtualViewBean.KeysDTO he = list1.get(i);
            HmVirtualViewBean.KeysDTO she = list2.get(i);

            // A null element on either side makes the lists unequal.
            if (he == null || she == null) {
                return false;
            }
            switch (condition) {
                // K compares key text with Objects.equals, so two null keys match; C compares only
                // the int codes; K_C requires both.
                case K:
                    if (!Objects.equals(he.getKey(), she.getKey())) {
                        return false;
                    }
                    break;
                case C:
                    if (he.getCode() != she.getCode()) {
                        return false;
                    }
                    break;
                case K_C:
                    if (!Objects.equals(he.getKey(), she.getKey()) || he.getCode() != she.getCode()) {
                        return false;
                    }
                    break;
            }

        }
        return true;
    }

    /**
     * Returns the same instance, not a copy, when either target is zero or less, bitmap is null,
     * or the size already matches. Otherwise it returns a new filtered bitmap and leaves the
     * original for the caller to manage.
     */
    public static Bitmap scaledBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (targetWidth > 0 && targetHeight > 0
                && bitmap != null && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
            return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        } else {
            return bitmap;
        }
    }


    /**
     * Matching rules for isListsEqualedByStrings: K compares key text, C compares codes, K_C
     * requires both.
     */
    public enum PicsSupplementCondition {
        K,
        C,
        K_C
    }

    /**
     * Tells picsSupplement which layout list to search for key types 1 and 2, and with it whether
     * keys match by text alone or by text and code.
     */
    public enum PicsSupplementType {
        XBOX,
        KEYBOARD
    }
}
