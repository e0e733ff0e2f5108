package com.galmenia.MVPX.utils;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galmenia.MVPX.BuildConfig;

/**
 * 通用工具
 */
public class Tools {

    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context so that no Activity is held. Falls back to ctx when the
        // application context is not available yet.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * null 转为空串
     */
    public static String noNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * 显示(VISIBLE)或隐藏(GONE)多个控件
     */
    public static void setViewVisible(boolean visible, View... views) {
        for (View view : views) {
            // GONE rather than INVISIBLE, so hidden views give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 图片加载配置
     */
    public static RequestOptions getGlideOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * 渠道号：取自打包渠道 channel_渠道号_类型
     */
    public static String getChannelCode() {
        String[] parts = BuildConfig.FLAVOR.split("_");
        // "channel_1001_box" gives "1001"; a flavor with no "_" gives "".
        return parts.length > 1 ? parts[1] : "";
    }
}
