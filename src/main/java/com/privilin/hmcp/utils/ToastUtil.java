/*
 * Shows a short toast with a fixed-size, centered, white-text custom view, and a static reference
 * keeps at most one such toast alive. The resource-id overload resolves the string and then takes
 * the string path. That path cancels the previous toast and then builds a background layout
 * holding a text view. Sizes are given in dp and converted to pixels with ResourceManager's
 * display metrics, not with the passed context.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;

/**
 * Toast工具类：支持中文Toast显示，支持传入文本和资源ID
 */
public class ToastUtil {
    // 私有构造函数，禁止外部实例化
    private ToastUtil() {}

    // 单例Toast，避免重复弹窗时的连续显示问题
    private static Toast sToast;

    // 下面都是toast的尺寸参数
    private static final int LAYOUT_WIDTH_DP = 136;
    private static final int LAYOUT_HEIGHT_DP = 48;
    private static final int PADDING_HORIZONTAL_DP = 36;
    private static final int PADDING_VERTICAL_DP = 12;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    private static final int DEFAULT_DURATION = Toast.LENGTH_SHORT; // 默认短时显示

    /**
     * 显示Toast（通过字符串文本）
     * @param context 上下文（建议传入Activity/Service，避免内存泄漏用getApplicationContext）
     * @param message 要显示的文本（支持中文）
     */
    public static void showToast(Context context, String message) {
        // A null context or message shows nothing and leaves any toast already showing in place.
        if (context == null || message == null) {
            return;
        }

        // 使用ApplicationContext避免内存泄漏
        Context appContext = context.getApplicationContext();

        // 取消之前的Toast，避免重复显示
        cancelCurrentToast();

        // 创建Toast
        showCustomToast(appContext, message);
    }

    /**
     * 显示Toast（通过资源ID）
     * @param context 上下文（建议传入Activity/Service）
     * @param resId 字符串资源ID（如R.string.hello_world）
     */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }

        // An id that is not a string resource makes getString throw Resources.NotFoundException
        // instead of returning.
        String message = context.getString(resId); // 兼容中文资源
        showToast(context, message);
    }

    /**
     * 取消当前显示的Toast
     */
    public static void cancelCurrentToast() {
        // Clearing the reference after cancel makes a repeated call a no-op, and calling it with
        // no toast shown does nothing.
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    /**
     * 自定义Toast样式
     */
    private static void showCustomToast(Context context, String message) {
        // 创建自定义布局来实现居中
        LinearLayout layout = createToastLayout(context);

        // 创建文本视图
        TextView textView = createToastTextView(context, message);
        layout.addView(textView);

        // 创建Toast实例
        sToast = new Toast(context);
        // The toast is kept in sToast before show, so the next showToast or cancelCurrentToast can
        // cancel it.
        sToast.setDuration(DEFAULT_DURATION);
        sToast.setView(layout);
        sToast.show();
    }


    /**
     * 创建Toast布局
     */
    private static LinearLayout createToastLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.hm_custom_toast_bg);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER); // 内容居中

        // 设置布局参数 - 使用固定大小

        int width = dp2px(context, LAYOUT_WIDTH_DP);
        // The box is fixed at 136 x 48 dp; at a density of 2.0 that is 272 x 96 px.
        int height = dp2px(context, LAYOUT_HEIGHT_DP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, height
        );
        layout.setLayoutParams(layoutParams);

        // 设置内边距
        int paddingHorizontal = dp2px(context, PADDING_HORIZONTAL_DP);
        int paddingVertical = dp2px(context, PADDING_VERTICAL_DP);
        // With 36 dp on each side and 12 dp top and bottom, 136 - 72 = 64 dp of width and 48 - 24
        // = 24 dp of height remain for the text.
        layout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        return layout;
    }

    /**
     * 创建Toast文本视图
     */
    private static TextView createToastTextView(Context context, String message) {
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(DEFAULT_TEXT_COLOR);
        // setTextSize(float) reads the value as sp, so the 16 scales with the user's font-size
        // setting.
        textView.setTextSize(DEFAULT_TEXT_SIZE_SP);
        textView.setGravity(Gravity.CENTER); // 文本居中

        // 设置文本视图为自适应大小，不设置固定宽高
        // 让文本视图根据内容自动调整，但整体仍然居中

        return textView;
    }
    /**
     * Converts dp to pixels with the app-wide display metrics and truncates toward zero; for
     * example, 36 dp at density 1.5 gives 54 px, and 12 dp at 1.75 gives 21 px.
     */
    private static int dp2px(Context context, float fpValue) {
       return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fpValue, ResourceManager.getInstance().getResources().getDisplayMetrics());
    }

}
