/*
 * Downloads an image named by the work bundle and saves it under the public DCIM directory,
 * letting the app listener take over at each stage. onWork checks the fields and rejects .txt
 * names, then either starts or requests the write-storage permission, and grand resumes from the
 * stored fields. The chain runs ImageDownloadStarter on the main thread, ImageFetchJob on the
 * network executor, then DownloadSuccessDispatch back on the main thread, which calls saveStream.
 * Each post method hands a Runnable to the main-thread executor, so listener calls and toasts
 * happen there.
 */
package com.draletro.ui.download;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.draletro.ui.permission.CloudTaskPermissionRequest;
import com.draletro.ui.permission.PermissionUtils;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;
import com.draletro.ui.media.BitmapSaveTask;
import com.draletro.ui.media.ImageSaver;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadImageTask extends CloudTaskAdapter {
  /**
   * Written by onWork and reused by grand after a permission result, so onWork must run first.
   */
  public String fileUrl;
  public String fileName;

  @Override
  public void deny(String[] strArr) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", StringBuilderUtil.newBuilder(
            "permission deny: ").append(Arrays.toString(strArr)).toString());
  }

  @Override
  public void denyNoAsk(String[] strArr) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", StringBuilderUtil.newBuilder(
            "permission denyNoAsk: ").append(Arrays.toString(strArr)).toString());
    // Only a denial without further prompting reaches the listener; deny just logs.
    APPListenerHelper.getInstance().
            dispatchFileTransferAction(ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE, strArr);
  }

  @Override
  public void grand(String[] strArr) {
    // Below API 33 the permission must really be held before starting; from API 33 it is not
    // checked.
    if (Build.VERSION.SDK_INT < 33 &&
            !PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "permission grand: No permission");
      return;
    }
    postPre(fileUrl, fileName);
  }

  @Override
  synchronized public void onWork(Bundle bundle) {
    fileName = bundle.getString("fileName");
    fileUrl = bundle.getString("fileUrl");
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", StringBuilderUtil.newBuilder("fileName: ").append(fileName).toString());
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "fileUrl: " + fileUrl);
    if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(fileName)) {
      return;
    }
    // The match is case-sensitive. For example, "readme.txt" is dropped here with only a log line,
    // while "readme.TXT" or "photo.png" continue.
    Matcher matcher = Pattern.compile("\\.(txt)$").matcher(this.fileName);
    if (matcher.find()) {
      VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "DownloadImageTask Not Supported .(txt)");
      return;
    }
    // From API 33 the download starts without asking. Below it, a missing permission leads to a
    // request with the DOWNLOAD_IMAGE code and this task as the callback.
    if (Build.VERSION.SDK_INT >= 33 ||
            PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      postPre(fileUrl, fileName);
    } else {
      VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "DownloadImageTask requestPermissions");
      CloudTaskPermissionRequest permissionRequest = new CloudTaskPermissionRequest(this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LightPlayPermissionCode.DOWNLOAD_IMAGE);
      LightPermissionManager.requestOrDispatchPermission(permissionRequest);
    }
  }

  //预下载
  private void postPre(String fileUrl, String fileName) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "postPre");
    AppExecutors.mainThread().execute(new ImageDownloadStarter(this,fileUrl,fileName));
  }

  public static void postDownloadFail(DownloadImageTask task,String message) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "postDownloadFail: " + message);
    AppExecutors.mainThread().execute
            (new DownloadFailDispatch(task,message));
  }

  public static void postSaveFail(DownloadImageTask task,String message) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "postSaveFail: " + message);
    AppExecutors.mainThread().execute
            (new SaveFailDispatch(task,message));
  }

  public static void fetchFile(DownloadImageTask task,String fileUrl, String fileName) {
    AppExecutors.networkIO().execute(new ImageFetchJob(task,fileUrl,fileName));
  }

  //文件下载成功投递
  public static void postDownloadSuccess(DownloadImageTask task,InputStream inputStream,
                                          String fileName) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "postDownloadSuccess");
    AppExecutors.mainThread().execute(
            new DownloadSuccessDispatch(task,inputStream, fileName));
  }

  public static void postSaveSuccess(DownloadImageTask task,File file) {
    VIULogger.water(VIULogger.DEBUG, "DownloadImageTask", "postSaveSuccess: " + file.getAbsolutePath());
    AppExecutors.mainThread().execute
            (new SaveSuccessDispatch(task,file));
  }

  public static void saveStream(DownloadImageTask task,InputStream inputStream, String fileName) {
    File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    // The target is a DCIM subfolder inside the public DCIM directory, so files land in
    // .../DCIM/DCIM/fileName.
    File parent = new File(rootDir, "DCIM");
    ImageSaver.saveToGalleryAsync(task.mActivity, new StreamSaveCallback(task),
            inputStream, parent.getAbsolutePath(), fileName);
  }

  public static void saveBitmap(DownloadImageTask task, InputStream inputStream, String fileName) {
    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    // A stream that does not decode to a bitmap is reported as a download failure, not a save
    // failure.
    if (bitmap == null) {
      String failReason = "Bitmap acquisition failed";
      postDownloadFail(task,failReason);
      return;
    }
    File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    File parent = new File(rootDir, "DCIM");
    // BitmapSaveTask runs on a new thread rather than an executor and reports back through
    // BitmapSaveCallback.
    new Thread(new BitmapSaveTask(task.mActivity, parent.getAbsolutePath(), fileName, bitmap,  new BitmapSaveCallback(task))).start();
  }

  /**
   * These three accessors each return the task's activity for the toast shown by the matching
   * dispatch class.
   */
  public static Activity getActivityForDownloadFail(DownloadImageTask task) {
    return task.mActivity;
  }

  public static Activity getActivityForSaveSuccess(DownloadImageTask task) {
    return task.mActivity;
  }

  public static Activity getActivityForSaveFail(DownloadImageTask task) {
    return task.mActivity;
  }
}
