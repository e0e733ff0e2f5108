/*
 * Stateless static helpers for screen size, file names from paths, app cache and files subfolders,
 * the device's ANDROID_ID and two dialog shortcuts. Each call reads only from the Context or path
 * it is given.
 */
package com.draletro.opensdk.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.draletro.opensdk.R;

import java.io.File;

public class Utils {
    public static int[] getScreenWH(final Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the size is reported as {0, 0} rather than failing.
        if (mWindowManager == null) {
            return new int[]{0, 0};
        }

        final Point point = new Point();
        // From API 17, getRealSize includes system bars and decorations; older versions fall back
        // to getSize, which excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWindowManager.getDefaultDisplay().getRealSize(point);
        } else {
            mWindowManager.getDefaultDisplay().getSize(point);
        }
        return new int[]{point.x, point.y};
    }

    public static String getName(String path) {
        if (TextUtils.isEmpty(path)) return "";
        // Forward slash wins: a/b\c.txt gives b\c.txt, and a trailing slash gives an empty name.
        // Backslash is tried only when no slash is found, so C:\x\y.txt gives y.txt. A path with
        // neither separator comes back as is.
        int idx = path.lastIndexOf('/');
        if (idx != -1 && idx < path.length()) {
            return path.substring(idx + 1);
        } else {
            idx = path.lastIndexOf('\\');
            if (idx != -1 && idx < path.length())
                path = path.substring(idx + 1);
        }

        return path;
    }

    public static String getAppCacheDir(Context context) {
        // The result ends with a separator, so a file name can be appended directly, giving
        // <cache>/ls/name.
        return context.getCacheDir().getAbsolutePath() + File.separator + "ls" + File.separator;
    }

    public static String getAppFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ls" + File.separator;
    }

    public static String getDevIdSrc(Context ctx) {
        // A null context gives null instead of an exception.
        return ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static void showCustomAlertDlg(Context context, String text, View.OnClickListener clickListener) {
        // Only the right button gets the listener; either button still dismisses the dialog.
        CustomAlertDialog.createDlg(context).rightClickListener(clickListener).content(text).show();
    }

    public static void showDialog(Activity activity, String msg, String meaage, DialogSettingCLick dialogSettingCLick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The pass button only dismisses; the setting button invokes the optional callback.
        builder.setTitle(msg).setMessage(meaage).setNegativeButton(R.string.pass, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogSettingCLick != null) {
                    dialogSettingCLick.onSettingClick();
                }
            }
        }).show();

    }


    public interface DialogSettingCLick {
        /**
         * 设置点击监听
         */
        void onSettingClick();
    }
}
