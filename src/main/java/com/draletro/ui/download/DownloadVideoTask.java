/*
 * Handles a cloud request to download a video file from a URL passed in the task bundle. onWork
 * reads the URL and, below Android 13, makes sure storage write permission is held; if it is
 * missing, it requests it and resumes in grand. Once the permission check passes, it posts a
 * VideoPreDownloadDispatch to the main thread. Static helpers take the task as an argument. They
 * start the network download, report download success or failure, and save a file through
 * DirectoryUtils, each posting its outcome to the main thread.
 */
package com.draletro.ui.download;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.constants.LightPlayPermissionCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.play.api.ActionType;
import com.draletro.play.utils.AppExecutors;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;
import com.draletro.ui.permission.CloudTaskPermissionRequest;
import com.draletro.ui.permission.PermissionUtils;
import com.draletro.ui.util.DirectoryUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 云端自定义事件，请求下载视频文件
 */
public final class DownloadVideoTask extends CloudTaskAdapter {

    /**
     * Absolute path of an LPVideo folder under the public DCIM directory. It ends in a separator
     * so a file name can be appended directly, and it is computed once when the class loads.
     */
    public static final String videoDir;
    /**
     * Set by onWork from the bundle and read again by grand, so the URL survives the round trip
     * through the permission request.
     */
    public String fileUrl;

    static {
        videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "LPVideo" + File.separator;
    }

    /**
     * Logs the reason, then posts a VideoDownloadFailDispatch built from it to the main thread.
     */
    public static void postDownloadFail(DownloadVideoTask task, String reason) {
        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask postDownloadFail: " + reason);
        AppExecutors.mainThread().execute(new VideoDownloadFailDispatch(reason));
    }

    public static void postDownloadSuccess(DownloadVideoTask task, String path) {
        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask postDownloadSuccess:" + path);
        AppExecutors.mainThread().execute(new VideoDownloadSuccessDispatch(task, path));
    }

    /**
     * Runs a VideoDownloadJob for the URL on the network I/O executor, keeping the download off
     * the calling thread.
     */
    public static void startDownload(DownloadVideoTask task, String url) {
        AppExecutors.networkIO().execute(new VideoDownloadJob(task, url));
    }

    /**
     * Saves the file at path through DirectoryUtils.saveToAlbum using the task's activity. A true
     * result posts VideoSaveSuccessDispatch with the path and false posts VideoSaveFailDispatch,
     * both on the main thread.
     */
    public static void saveVideo(DownloadVideoTask task, String path) {
        if (DirectoryUtils.saveToAlbum(task.mActivity, path)) {
            VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask   postSaveSuccess");
            AppExecutors.mainThread().execute(new VideoSaveSuccessDispatch(task, path));
        } else {
            VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask postSaveFail: " + "Failed to create directory");
            AppExecutors.mainThread().execute(new VideoSaveFailDispatch(task));
        }
    }

    @Override
    public synchronized void onWork(Bundle bundle) {
        fileUrl = bundle.getString("fileUrl");
        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask fileUrl: " + fileUrl);
        // A missing or empty fileUrl ends the task silently, with no permission request and no
        // dispatch.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        // Below Android 13 (API 33), storage write permission must be held first; on 13 and later
        // this check is skipped entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permission) {
                VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask requestPermissions");
                // The request carries code DOWNLOAD_VIDEO and this task as its callback. Work
                // resumes in grand, deny or denyNoAsk, which is why onWork returns here.
                LightPermissionManager.requestOrDispatchPermission(new CloudTaskPermissionRequest(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LightPlayPermissionCode.DOWNLOAD_VIDEO));
                return;
            }
        }

        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask postPre video:");
        AppExecutors.mainThread().execute(new VideoPreDownloadDispatch(this, fileUrl));
    }

    @Override
    public void grand(String[] permissions) {

        // Re-checks the permission rather than trusting the callback and stops quietly if it is
        // still missing. Otherwise it continues just as onWork would, using the fileUrl stored
        // earlier.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            boolean permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permission) {
                VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask permission grand: No permission");
                return;
            }
        }

        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask postPre video:");
        AppExecutors.mainThread().execute(new VideoPreDownloadDispatch(this, fileUrl));
    }

    @Override
    public void deny(String[] permissions) {
        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", new StringBuilder("DownloadVideoTask permission deny: ").append(Arrays.toString(permissions)).toString());
    }


    @Override
    public void denyNoAsk(String[] permissions) {
        VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "permission denyNoAsk: " + Arrays.toString(permissions));
        // Forwards the never-ask-again denial to the app listener along with the denied permission
        // names.
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE, permissions);
    }

    /**
     * Static accessors expose the task's URL and activity to other classes.
     */
    public static String getFileUrl(DownloadVideoTask task) {
        return task.fileUrl;
    }

    public static Activity getActivityForSaveSuccess(DownloadVideoTask task) {
        return task.mActivity;
    }

    public static Activity getActivityForSaveFail(DownloadVideoTask task) {
        return task.mActivity;
    }
}
