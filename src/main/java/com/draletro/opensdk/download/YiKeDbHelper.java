/*
 * Opens the yike.db SQLite database and creates the DownloadBean table and its id index the first
 * time the database is opened. SQLiteOpenHelper decides whether onCreate or onUpgrade runs by
 * comparing the stored version with DATABASE_VERSION.
 */
package com.draletro.opensdk.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;

public class YiKeDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "yike.db";
    private static final String TAG = "YiKeDbHelper";

    public YiKeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        VIULogger.water(Log.DEBUG, TAG, "onCreate");
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_INDEX);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        VIULogger.water(Log.DEBUG, TAG, "onOpen");
    }

    /**
     * Empty, so a device upgrading from version 1 keeps its existing table unchanged and onCreate
     * is not run again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * DownloadBean.toContentValues always fills the NOT NULL numeric columns because it writes
     * primitive values; AUTOINCREMENT assigns id when it is left out.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + "DownloadBean" + " (" +
                    "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "url" + " TEXT," +
                    "e_tag" + " TEXT," +
                    "total_length" + " INTEGER NOT NULL," +
                    "take_time" + " INTEGER NOT NULL," +
                    "finished" + " INTEGER NOT NULL," +
                    "data1" + " TEXT," +
                    "data2" + " TEXT," +
                    "data3" + " TEXT," +
                    "data4" + " TEXT," +
                    "data5" + " TEXT" +
                    ")";

    private static final String SQL_CREATE_INDEX =
            "CREATE INDEX D_TABLE_INDEX ON " + "DownloadBean" + "(id)";
}
