/*
 * Downloads a video on a worker thread and writes it into DownloadVideoTask.videoDir under a
 * timestamped .mp4 name. The response body is copied through a buffered stream in 1 MiB chunks.
 * Each outcome is reported through DownloadVideoTask.postDownloadFail or postDownloadSuccess.
 */
package com.draletro.ui.download;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.draletro.core.common.log.VIULogger;
import com.draletro.ui.network.FileUploader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Response;

/*
  1、字节流
  2、缓存数组
 */
public final class VideoDownloadJob implements Runnable {
  public final DownloadVideoTask task;
  public final String fileUrl;
  public VideoDownloadJob(DownloadVideoTask task, String fileUrl) {
    this.task = task;
    this.fileUrl = fileUrl;
  }

  @Override
  public void run() {
    if (TextUtils.isEmpty(DownloadVideoTask.getFileUrl(task))) {
      DownloadVideoTask.postDownloadFail(task,"fileUrl is empty");
      return;
    }
    Response response = FileUploader.request(fileUrl);
    // As on the image path, a non-2xx status is rejected here, so an error body is not
    // saved as the video.
    if (response == null ||  !response.isSuccessful() || response.body() == null) {
      if (response != null) {
        response.close();
      }
      DownloadVideoTask.postDownloadFail(task,"request error");
      return;
    }
    // The name format is VID_yyyyMMdd_hhmmss.mp4, where hh is the 12-hour clock hour. For example,
    // a time of 14:05:09 gives the time part 020509.
    String videoName = StringBuilderUtil.newBuilder("VID_").
            append(DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))).
            append(".mp4").toString();

    VIULogger.water(VIULogger.DEBUG, "DownloadVideoTask", "DownloadVideoTask videoName: " + videoName);
    InputStream inputStream = response.body().byteStream();
    String videoDir = DownloadVideoTask.videoDir;
    //创建文件夹
    if (!new File(videoDir).exists()) {
      new File(videoDir).mkdirs();
      VIULogger.water(VIULogger.WARN, "DownloadVideoTask", "DownloadVideoTask mkdirs: " + videoDir);
    }
    FileOutputStream fileOutputStream = null;
    BufferedInputStream bufferedInputStream = null;
    try {
            /*FileOutputStream 位置 sd卡的文件夹，名字为 xxxx.mp4
            * BufferedInputStream 网络读取
            * */
      bufferedInputStream = new BufferedInputStream(inputStream);
      fileOutputStream = new FileOutputStream(new File(videoDir, videoName));
      // A 1 MiB buffer; count tallies read calls that returned data, not bytes.
      byte[] buffer = new byte[1048576];
      int count = 0;
      int len;
      while ((len = bufferedInputStream.read(buffer)) != -1) {
        fileOutputStream.write(buffer, 0, len);
                /*看看接到了几次数据*/
        count++;
      }
      //将流中的剩余数据强制刷出
      fileOutputStream.flush();
      // Zero reads with data means an empty body, which is reported as a failure. The return still
      // runs the finally block, which closes both streams and the response.
      if (count == 0) {
        DownloadVideoTask.postDownloadFail(task,"download err,not data!");
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      DownloadVideoTask.postDownloadFail(task,e.getMessage());
      return;
    }
    finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (bufferedInputStream != null) {
        try {
          bufferedInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      response.close();
    }
    // Success is posted only after the finally block has closed the output file.
    DownloadVideoTask.postDownloadSuccess(task, DownloadVideoTask.videoDir + videoName);
  }
}
