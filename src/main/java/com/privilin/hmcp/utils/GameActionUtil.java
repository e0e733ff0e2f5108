package com.privilin.hmcp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class GameActionUtil {

    public static boolean isRecordPermissionAllowed(Context context) {
        // This only reads the current grant; it never asks the user.
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
