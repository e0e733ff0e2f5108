/*
 * Numbers the download failure codes as fixed offsets from BASE_CODE, so they run from 1001 for
 * FILE_MD5_ERROR to 1010 for SUFFIX_MODIFY_FAIL; a new code takes the next offset.
 */
package com.draletro.opensdk.download;

public interface DownloadErrorCode {
    int BASE_CODE = 1000;
    int FILE_MD5_ERROR = BASE_CODE + 1;
    int APK_MD5_ERROR = BASE_CODE + 2;
    int DOWNLOADING_STORAGE_SPACE_ERROR = BASE_CODE + 3;
    int ADDITIONAL_TASK_ERROR = BASE_CODE + 4;
    int HTTP_LEN_ERROR = BASE_CODE + 5;
    int RETRY_MAX_ERROR = BASE_CODE + 6;
    int RES_DECOMPRESS_ERROR = BASE_CODE + 7;
    int RES_PRE_DECOMPRESS_ERROR = BASE_CODE + 8;
    int RES_CHECK_ERROR = BASE_CODE + 9;
    int SUFFIX_MODIFY_FAIL = BASE_CODE + 10;
}
