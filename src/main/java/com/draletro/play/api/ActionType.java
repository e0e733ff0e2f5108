/*
 * Enumerates action kinds for album, upload, download, album-save, permission, share,
 * extra-parameter and video steps. ordinal() follows declaration order, so inserting a constant in
 * the middle shifts every later ordinal.
 */
package com.draletro.play.api;

public enum  ActionType {

    //打开系统相册之前
     BEFORE_ALBUM_OPEN,

     //文件上传之前
     BEFORE_UPLOAD,
     //文件上传成功
     FILE_UPLOAD_SUCCESS,
     //文件上传失败
     FILE_UPLOAD_FAIL,

     //下载之前
     BEFORE_FILE_DOWNLOAD,

     //文件下载成功
     FILE_DOWNLOAD_SUCCESS,
     //文件下载失败
     FILE_DOWNLOAD_FAIL,

     //文件保存到相册成功
     AFTER_FILE_SAVED_TO_ALBUM_SUCCESS,
     //文件保存到相册失败
     AFTER_FILE_SAVED_TO_ALBUM_FAIL,

     PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE,


    PERMISSION_DENY_NOASK_CAMERA,

    SHARE_BY_SYSTEM_KIT,

    SHARE_BROWSER_URL,

    ACTIVITY_EXTRA_PARAMS,

    PAY_EXTRA_PARAMS,

    RECORDING_EXTRA_PARAMS,

    BEFORE_VIDEO_OPEN,

    BEFORE_VIDEO_UPLOAD,

    VIDEO_UPLOAD_SUCCESS,

    VIDEO_UPLOAD_FAIL,
}
