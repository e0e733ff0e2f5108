/*
 * Keeps the application context so the reporter can read display metrics later. It is null until
 * setContext runs.
 */
package com.velrinix.exception.impl;

import android.content.Context;

public class GlobalData {
    private static Context gContext;

    public static void setContext(Context context) {
        gContext = context.getApplicationContext();
    }

    public static Context appContext() {
        return gContext;
    }

}
