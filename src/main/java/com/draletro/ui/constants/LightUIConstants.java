/*
 * Activity request codes for image and video picking; 1802 matches VideoUploadTask's literal.
 */
package com.draletro.ui.constants;

/**
 * ui常量管理
 */
public interface LightUIConstants {

    int REQUEST_CODE_PICK_IMAGE = 1801;//选择图片
    int REQUEST_CODE_PICK_VIDEO = 1802;//选择视频
}
