/*
 * Holds one row of the DownloadBean table: a download URL with its eTag, total byte length,
 * elapsed time and finished flag, plus five spare text columns. DownloadDao_impl fills these
 * fields from query cursors and writes them back through toContentValues, while isNewCreate is
 * kept in memory only and never stored.
 */
package com.draletro.opensdk.download;

import android.content.ContentValues;

public class DownloadBean {
    /**
     * 数据id
     */
    public long id;
    /**
     * 下载文件的URL
     */
    public String url;
    /**
     * 文件eTag
     */
    public String eTag;
    /**
     * 文件总字节数
     */
    public long totalLength;
    /**
     * 任务总的花费时间，单位ms
     */
    public int takeTimeMs;
    /**
     * 更新完成标志
     */
    public int finished;
    /**
     * 预留字段
     */
    public String data1;
    /**
     * Fields date2 to date5 are stored in columns data2 to data5.
     */
    public String date2;
    public String date3;
    public String date4;
    public String date5;

    /**
     * 新建记录标志
     */
    public boolean isNewCreate;

    /**
     * Leaves id out when it is zero or negative, so SQLite's autoincrement assigns one on insert.
     * The three numeric columns declared NOT NULL always get a value because their fields are
     * primitives.
     */
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (id > 0) {
            values.put("id", id);
        }
        values.put("url", url);
        values.put("e_tag", eTag);
        values.put("total_length", totalLength);
        values.put("take_time", takeTimeMs);
        values.put("finished", finished);
        values.put("data1", data1);
        values.put("data2", date2);
        values.put("data3", date3);
        values.put("data4", date4);
        values.put("data5", date5);
        return values;
    }

    @Override
    public String toString() {
        return "DownloadBean{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", eTag='" + eTag + '\'' +
                ", totalLength=" + totalLength +
                ", takeTimeMs=" + takeTimeMs +
                ", finished=" + finished +
                ", data1='" + data1 + '\'' +
                ", date2='" + date2 + '\'' +
                ", date3='" + date3 + '\'' +
                ", date4='" + date4 + '\'' +
                ", date5='" + date5 + '\'' +
                ", isNewCreate=" + isNewCreate +
                '}';
    }
}
