package com.galmenia.MVPX.utils;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具，空消息不提示
 */
public class ToastyUtils {

    public static void show(String msg) {
        // There is no context before Tools.init, so messages are dropped until then. Toast needs a
        // thread with a Looper.
        if (TextUtils.isEmpty(msg) || Tools.getContext() == null) return;
        Toast.makeText(Tools.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showError(String msg) {
        if (TextUtils.isEmpty(msg) || Tools.getContext() == null) return;
        Toast.makeText(Tools.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
