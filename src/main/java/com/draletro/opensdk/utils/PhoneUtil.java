/*
 * Reports the total and free bytes of a filesystem through StatFs. With no argument it uses the
 * external storage directory, but only when that storage is mounted.
 */
package com.draletro.opensdk.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class PhoneUtil {


    /***
     * 获取存储空间信息
     * @return 存储空间数组，索引为0的是总共的内存大小，索引为1的是可用内存大小
     */
    public static long[] getStorageInfo() {
        File internalDir = null;
        internalDir = Environment.getExternalStorageDirectory();
        // Returns null for any state other than MEDIA_MOUNTED, so callers must check for null
        // before indexing the array.
        boolean isSDCardEnable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (isSDCardEnable) {
            return getStorageInfo(internalDir);
        }
        return null;
    }

    /**
     * 获取存储空间信息
     * @return 存储空间数组，索引为0的是总共的内存大小，索引为1的是可用内存大小
     */
    public static long[] getStorageInfo(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        long blockSize = 0;
        long blockCount = 0;
        long availCount = 0;
        // The long-returning getters exist from API 18 on. Older versions use the int getters,
        // whose results are widened to long before the multiplication.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
            availCount = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            availCount = statFs.getAvailableBlocks();
        }
        // Bytes are blocks times block size. For example, 1000 blocks of 4096 bytes give 4096000.
        // Index 0 is the total size and index 1 is the available size.
        long[] infos = {blockCount * blockSize, availCount * blockSize};
        return infos;
    }
}
