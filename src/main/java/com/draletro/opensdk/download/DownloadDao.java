/*
 * Declares read, insert and update access to stored DownloadBean rows, implemented by
 * DownloadDao_impl.
 */
package com.draletro.opensdk.download;

import java.util.List;

public interface DownloadDao {
    List<DownloadBean> getAll();

    DownloadBean get(String url);

    int update(DownloadBean... beans);

    int insert(DownloadBean download);
}
