/*
 * Holds one file's upload state, block by block: paths and size, block count and current index,
 * checksums, the current block's bytes, and a retry counter.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.utils.LogUtils;

//文件上传信息类
public class FileUploadBean {

    private final static String TAG = FileUploadBean.class.getSimpleName();
    /**
     * 200 * 1024 = 204800 bytes per block.
     */
    public final static int FILE_SEGMENT_SIZE = 200 * 1024; //每一段分段上传文件数据大小
    public final static int UPLOAD_RETRY_TIMES = 3;  //重试上传次数

    public String path;
    public String name;
    public String cloudPath;
    public long size;
    public int type;
    public long totalBlocks;
    public long blockIndex;
    public String md5;
    public String blockMd5;
    public byte[] blockData;
    public int blockSize;
    public int retryCount = 0;


    public String getPathName() {
        if (Constants.CONFIG_IS_UPLOAD_PATH_CONTAINS_NAME) {
            LogUtils.d(TAG, "internalUploadX86:path contains name path=" + path);
            return path;
        }
        // Joined with no separator, so path must end with one: "/sdcard/" + "a.txt" gives
        // "/sdcard/a.txt", but "/sdcard" gives "/sdcarda.txt".
        return path + name;
    }

    public void resetRetryConfig() {
        retryCount = 0;
    }

    public boolean isUploadFinish() {
        // blockIndex counts from 0, so with totalBlocks 3 the upload is finished at index 2.
        return blockIndex == totalBlocks - 1;
    }


    /*---------------------------------限速----------------------------------------*/
    //每秒5次
    public long getIntervalTime() {
        // 1000 / 5 = 200 ms between requests.
        long timeIntervalMillis = 1000 / 5;
        LogUtils.d(TAG, " getIntervalTime = " + timeIntervalMillis);
        return timeIntervalMillis;

    }
}
