/*
 * Lazily creates one process-wide holder for the SQLite helper; each downloadDao call returns a
 * new DAO object that uses that same helper.
 */
package com.draletro.opensdk.download;

import android.content.Context;

public class YiKeDatabase {
    private final YiKeDbHelper mDbHelper;
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile YiKeDatabase instance;

    public static YiKeDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (YiKeDatabase.class) {
                if (instance == null) {
                    instance = new YiKeDatabase(context);
                }
            }
        }

        return instance;
    }


    private YiKeDatabase(Context context) {
        mDbHelper = new YiKeDbHelper(context);
    }

    public DownloadDao downloadDao() {
        return new DownloadDao_impl(mDbHelper);
    }

}
