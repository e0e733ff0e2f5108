package com.privilin.hmcp.business;

import java.util.List;

/**
 * One ranged download: where to write, how much is there already and how long to wait between
 * retries.
 */
public class DownloadFileInfo {
    private final long fileSize;
    private final long downloadedSize;
    private final String filePath;
    private final String url;
    private final long interval;
    /**
     * The only mutable field; it is null until setContentTypeList is called.
     */
    private List<String> contentTypeList;

    public DownloadFileInfo(long fileSize, long downloadedSize, String filePath, String url, long interval) {
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
        this.filePath = filePath;
        this.url = url;
        this.interval = interval;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public long getInterval() {
        return interval;
    }

    public List<String> getContentTypeList() {
        return contentTypeList;
    }

    public void setContentTypeList(List<String> contentTypeList) {
        this.contentTypeList = contentTypeList;
    }
}
