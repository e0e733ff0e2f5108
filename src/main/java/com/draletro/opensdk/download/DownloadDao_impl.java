/*
 * Reads and writes DownloadBean rows in SQLite through the helper passed in by YiKeDatabase. Each
 * call gets the database from the helper, maps cursor columns onto bean fields by name, and closes
 * the cursor before returning. update only acts on beans whose id came from a prior read or
 * insert.
 */
package com.draletro.opensdk.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao_impl implements DownloadDao {
    private YiKeDbHelper mDbHelper;

    DownloadDao_impl(YiKeDbHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    @Override
    public List<DownloadBean> getAll() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                "id", "url", "e_tag",
                "total_length", "take_time",
                "finished", "data1",
                "data2", "data3",
                "data4", "data5"
        };

        String sortOrder =
                "id ASC";

        Cursor cursor = db.query(
                "DownloadBean",
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        List<DownloadBean> itemIds = new ArrayList<>();
        // The getCount check makes an empty result fall straight through to an empty list; rows
        // arrive ordered by ascending id.
        while(cursor.getCount() > 0 &&cursor.moveToNext()) {
            DownloadBean downloadBean = new DownloadBean();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is not in the
            // projection, so the projection and these names must stay in step.
            downloadBean.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            downloadBean.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            downloadBean.eTag = cursor.getString(cursor.getColumnIndexOrThrow("e_tag"));
            downloadBean.totalLength = cursor.getLong(cursor.getColumnIndexOrThrow("total_length"));
            downloadBean.takeTimeMs = cursor.getInt(cursor.getColumnIndexOrThrow("take_time"));
            downloadBean.finished = cursor.getInt(cursor.getColumnIndexOrThrow("finished"));
            downloadBean.data1 = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
            downloadBean.date2 = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
            downloadBean.date3 = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
            downloadBean.date4 = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
            downloadBean.date5 = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
            itemIds.add(downloadBean);
        }
        cursor.close();
        return itemIds;
    }

    /**
     * Same column list as the projection in getAll; a column added to the table must be added to
     * both.
     */
    private static String[] DOWNLOAD_PROJECTION = { "id", "url", "e_tag",
            "total_length", "take_time",
            "finished", "data1",
            "data2", "data3",
            "data4", "data5" };

    @Override
    public DownloadBean get(String url) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String column = "url";
        String[] whereArgs = { url };

        // The URL is bound as a selection argument, so quotes in it cannot change the SQL.
        Cursor cursor = db.query(
                "DownloadBean",
                DOWNLOAD_PROJECTION,
                column + " = ?",
                whereArgs, null, null, null
        );

        DownloadBean downloadBean = null;
        // If several rows share the URL, each overwrites the previous bean, so the last row the
        // cursor returns wins; no match leaves the result null.
        while(cursor.moveToNext()) {
            downloadBean = new DownloadBean();
            downloadBean.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            downloadBean.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            downloadBean.eTag = cursor.getString(cursor.getColumnIndexOrThrow("e_tag"));
            downloadBean.totalLength = cursor.getLong(cursor.getColumnIndexOrThrow("total_length"));
            downloadBean.takeTimeMs = cursor.getInt(cursor.getColumnIndexOrThrow("take_time"));
            downloadBean.finished = cursor.getInt(cursor.getColumnIndexOrThrow("finished"));
            downloadBean.data1 = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
            downloadBean.date2 = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
            downloadBean.date3 = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
            downloadBean.date4 = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
            downloadBean.date5 = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
        }
        cursor.close();

        return downloadBean;

    }

    /**
     * Every bean with a positive id is written. Returns the total affected row count, or 0 when no
     * bean qualifies.
     */
    @Override
    public int update(DownloadBean... beans) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        if (beans != null) {
            for (DownloadBean bean : beans) {
                // Rows without a positive id are skipped because the id is the only key in the
                // WHERE clause; a bean with id 0, for example, changes nothing and adds 0 to the
                // count.
                if (bean.id > 0) {
                    // toContentValues includes the id here, so the row is rewritten with its own
                    // key and every other column.
                    count += db.update("DownloadBean", bean.toContentValues(),
                            "id = ?", new String[]{String.valueOf(bean.id)});
                }
            }
        }
        return count;
    }

    @Override
    public int insert(DownloadBean download) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the id is narrowed to
        // int and is not copied back into the bean.
        return (int)db.insert("DownloadBean",null, download.toContentValues());
    }
}
