package com.privilin.hmcp.cloud.video.bean;

import android.os.Environment;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.strategy.DownloadRetryStrategy;

import java.io.File;

/**
 * A cloud file while it downloads: the temp file it is written to and how much of it is done.
 */
public class InnerCloudFile {
    /**
     * Computed once, when the class loads, from the public Downloads folder; it ends with a
     * separator.
     */
    public static final String DOWNLOAD_DEFAULT_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
    /**
     * Temp files go in the hidden ".hmcp_temp" folder under Downloads, which also ends with a
     * separator.
     */
    public static final String DOWNLOAD_TEMP_FILE_PATH = DOWNLOAD_DEFAULT_PATH + ".hmcp_temp" + File.separator;
    private static final String DOWNLOAD_MAP_FILE = "download_map";

    public CloudFile cloudFile;
    public DownloadRetryStrategy downloadRetryStrategy;
    public long downloadedSize;
    public boolean isSaveToGallery;
    public String tempPath;
    public String tempFileName;

    /**
     * The file that maps temp files to cloud files in the given temp folder.
     */
    public static String getDownloadMapFile(String tempPath) {
        // ScanFileJob passes its scan path plus the cid here, so the map file sits inside that
        // instance's folder.
        return tempPath + File.separator + DOWNLOAD_MAP_FILE;
    }

    public String getTempFileNameWithPath() {
        return tempPath + File.separator + tempFileName;
    }

    public String getFileSuffix() {
        String name = cloudFile == null ? null : cloudFile.getName();
        // A name with no dot gives an empty suffix. "Clip.MP4" gives "mp4", and "a." gives "".
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    @Override
    public String toString() {
        return "InnerCloudFile{cloudFile=" + cloudFile + ", downloadedSize=" + downloadedSize
                + ", tempPath='" + tempPath + "', tempFileName='" + tempFileName + "'}";
    }
}
