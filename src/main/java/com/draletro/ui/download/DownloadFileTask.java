/*
 * Downloads a file named in the work bundle and stores it, letting the app listener take over at
 * each stage. onWork stores fileName and fileUrl, then either starts at once or requests the
 * write-storage permission, and grand resumes from those fields. postPre offers
 * BEFORE_FILE_DOWNLOAD on the main thread; if that is unhandled, fetchFile runs UrlDownloadTask on
 * the network executor. saveStream sends media extensions to the gallery through ImageSaver and
 * other files to FileWriteTask, while the post methods report results on the main thread.
 */
package com.draletro.ui.download;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.constants.LightPlayPermissionCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.play.api.ActionType;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.FileUtils;
import com.draletro.ui.permission.CloudTaskPermissionRequest;
import com.draletro.ui.permission.PermissionUtils;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;
import com.draletro.ui.media.ImageSaver;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 文件/视频下载任务
public final class DownloadFileTask extends CloudTaskAdapter {
    /**
     * Set by onWork and read again by grand, so a permission result that arrives later still
     * downloads the requested file.
     */
    public String fileName;
    public String fileUrl;


    @Override
    public void deny(String[] strArr) {
      VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", StringBuilderUtil.newBuilder( "permission deny: ").append( Arrays.toString(strArr)).toString());
    }

    @Override
    public void denyNoAsk(String[] strArr) {
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", StringBuilderUtil.newBuilder( "permission denyNoAsk: ").append( Arrays.toString(strArr)).toString());
        // A permanent denial is passed to the app listener together with the denied permission
        // names.
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE,
                strArr);
    }

    @Override
    public void grand(String[] strArr) {
        // Below API 33, grand starts the download only if WRITE_EXTERNAL_STORAGE is actually held.
        // From API 33 it skips the check, as onWork does.
        if (Build.VERSION.SDK_INT < 33 && !PermissionUtils.hasPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", "permission grand: No permission");
        } else {
            postPre(fileUrl, fileName);
        }
    }


    @Override
    public void onWork(Bundle bundle) {
        fileName = bundle.getString("fileName");
        fileUrl = bundle.getString("fileUrl");
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask",StringBuilderUtil.newBuilder( "fileName: ").append( fileName).toString() );
        VIULogger.water(VIULogger.DEBUG,"DownloadFileTask", "fileUrl: " + fileUrl);
        // If either value is missing or empty, the task ends with only the log lines above, with
        // no listener call or toast.
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(fileName)) {
            return;
        }
        // From API 33 no permission is asked for. Below it, a held permission starts the download
        // directly; otherwise a request is made and grand, deny or denyNoAsk continues.
        if (Build.VERSION.SDK_INT >= 33 || PermissionUtils.hasPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            postPre(fileUrl, fileName);
            return;
        }
        VIULogger.water(VIULogger.DEBUG,"DownloadFileTask", "DownloadFileTask requestPermissions");
        CloudTaskPermissionRequest permissionRequest = new CloudTaskPermissionRequest(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                LightPlayPermissionCode.DOWNLOAD_FILE);
        LightPermissionManager.requestOrDispatchPermission(permissionRequest);
    }

    //预下载
    private void postPre(String fileUrl, String fileName) {
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", "postPre");
        // The listener sees BEFORE_FILE_DOWNLOAD on the main thread. A true return means the app
        // took the URL itself, so the default fetch is skipped.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (!APPListenerHelper.getInstance().
                        dispatchFileTransferAction(ActionType.BEFORE_FILE_DOWNLOAD, fileUrl)) {
                    fetchFile(DownloadFileTask.this, fileUrl, fileName); //如果用户没有处理，则执行默认逻辑
                }
            }
        });
    }
    public static void postDownloadFail(DownloadFileTask task, String message) {
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", "postDownloadFail: "+message);
        AppExecutors.mainThread().execute
                (new FileDownloadFailTask(message));
    }
    //文件下载成功投递
    public static void postDownloadSuccess(DownloadFileTask task, InputStream inputStream,String fileName) {
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", "postDownloadSuccess");
      AppExecutors.mainThread().execute(
              new FileDownloadSuccessTask(task,inputStream,fileName));
    }

    public static void postSaveSuccess(DownloadFileTask task, File file) {
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", "postSaveSuccess: " + file.getAbsolutePath());
        AppExecutors.mainThread().execute
                (new AlbumSaveTask(file));
    }

    public static void notifySaveFail(DownloadFileTask task, String message) {
        task.postSaveFail(message);
    }

    //文件保存失败
    public final void postSaveFail(String message) {
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask", "postSaveFail: " + message);
        AppExecutors.mainThread().execute
                (new SaveFailTask(message));
    }
    // 获取文件
    public static void fetchFile(DownloadFileTask downloadFileTask,String fileUrl, String fileName) {
        // The request runs on the networkIO executor, which keeps the blocking call off the main
        // thread.
        AppExecutors.networkIO().execute(new UrlDownloadTask(downloadFileTask,fileUrl,fileName));
    }

  //保存文件流
    public static void saveStream(DownloadFileTask task, InputStream inputStream, String fileName) {
        // Resolves where to save fileName: index 0 is the path and index 1 the final name. A null
        // result fails the save before anything is written.
        String[] saveName = FileUtils.getRealFilePathAndName(task.mActivity, fileName);
        if (saveName == null) {
            task.postSaveFail("error fileName: " + fileName);
            return;
        }
        String path = saveName[0];
        String name = saveName[1];
        VIULogger.water(VIULogger.DEBUG, "DownloadFileTask","path: " + path + ", name: " + name );
        //一些格式可以直接存到媒体库
        Matcher matcher = Pattern.compile("\\.(jpg|gif|webp|png|mp4|mpv)$").matcher(name);
        if (matcher.find()) {
            ImageSaver.saveToGalleryAsync(task.mActivity, new FileCallbackAdapter(task), inputStream, path, name);

        } else {
            AppExecutors.networkIO().execute(new FileWriteTask(task,path,name,inputStream));
        }
    }
}
