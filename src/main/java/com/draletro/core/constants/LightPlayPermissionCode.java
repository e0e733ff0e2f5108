/*
 * Holds integer codes, each BASE_CODE plus a distinct offset from 1 to 8, giving 21000001 to
 * 21000008, so no two collide and none equals the base.
 */
package com.draletro.core.constants;

/**
 * 权限类 code 设置
 * 如需要扩展新的权限类接口，请依次增加 code
 */
public interface LightPlayPermissionCode {
    int BASE_CODE = 21000000;
    int LOCATION_CODE = BASE_CODE + 1;
    int EXTERNAL_STORAGE_CODE = BASE_CODE + 2;
    int RECORD_CODE = BASE_CODE + 3;
    int UPLOAD_IMAGE = BASE_CODE + 4;
    int DOWNLOAD_VIDEO = BASE_CODE + 5;
    int DOWNLOAD_IMAGE = BASE_CODE + 6;
    int DOWNLOAD_FILE = BASE_CODE + 7;
    int UPLOAD_VIDEO = BASE_CODE + 8;
}
