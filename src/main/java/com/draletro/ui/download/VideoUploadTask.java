/*
 * Uploads one video, picked from storage or recorded with the camera, to a put URL from the task
 * bundle or RemoteTaskHandle, and reports each stage to the app listener. onWork stores the URL,
 * then either requests missing permissions or posts VideoOpenTask, and grand repeats the checks
 * before posting it. startPicker starts a chooser under request code 1802; onActivityResult turns
 * its result into a path, queues the dialog and calls uploadVideo. uploadVideo checks size and
 * name on the network executor, uploads, and posts success or failure to the main thread.
 * putFileUrl is shared by these steps and cleared after each attempt.
 */
package com.draletro.ui.download;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.constants.LightPlayPermissionCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.core.inner.RemoteTaskHandle;
import com.draletro.play.api.ActionType;
import com.draletro.play.utils.AppExecutors;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.dialog.UploadDialog;
import com.draletro.ui.network.FileUploader;
import com.draletro.ui.permission.CloudTaskPermissionRequest;
import com.draletro.ui.permission.PermissionUtils;
import com.draletro.ui.util.FileNameParser;
import com.draletro.ui.util.ToastUtils;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;
import com.draletro.ui.media.UriPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 上传视频文件
 */
public final class VideoUploadTask extends CloudTaskAdapter {

    private final static String TAG = "UploadVideoTask";

    /**
     * Public Pictures directory with a trailing separator, computed once when the task is built;
     * startPicker appends the capture file name to it.
     */
    public final String picturesDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;

    /**
     * File URI of the camera capture target, set by startPicker only when CAMERA is granted;
     * onActivityResult reads its path when no data URI comes back, and deletes the file if it was
     * left empty.
     */
    public Uri captureUri;
    /**
     * Upload URL template with a format placeholder for the file name, set by onWork or
     * sendFileData. uploadVideo formats it in place and nulls it in finally, so each value serves
     * one upload attempt, and onActivityResult ignores results while it is empty.
     */
    public String putFileUrl;

    /**
     * Created lazily by showDialog and reused afterwards.
     */
    public UploadDialog uploadDialog;

    public VideoUploadTask(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean sendFileData(ActionType action, Object file) {
        if (action == ActionType.BEFORE_VIDEO_OPEN) {
            putFileUrl = RemoteTaskHandle.getPutUrl();//获取上传地址
            uploadVideo(String.valueOf(file));
            return true;
        }
        return false;
    }

    /**
     * Builds the dialog on first use with the lp_upload_video message, then shows it only if it is
     * not already visible, so repeated calls do not stack dialogs.
     */
    public void showDialog() {
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(ResourceHelper.context == null ? ResourceHelper.networkHelper : ResourceHelper.context, ResourceHelper.getDialogTheme());
            TextView tv = uploadDialog.contentView;
            if (tv != null) tv.setText(ResourceHelper.getString("lp_upload_video"));
        }
        if (!uploadDialog.isShowing()) uploadDialog.show();
    }

    /**
     * Does nothing until showDialog has created the dialog.
     */
    public void dismissDialog() {
        if (uploadDialog != null) uploadDialog.dismiss();
    }

    /**
     * Validates the path and URL on the calling thread, then does the size check, name encoding
     * and upload on the networkIO executor; every failure goes through postFail and success
     * through postSuccess.
     */
    public void uploadVideo(final String filePath) {

        VIULogger.water(Log.DEBUG, TAG, "uploadVideo filePath: " + filePath);

        // The literal "null" is matched too, because sendFileData passes String.valueOf of its
        // argument.
        if (TextUtils.equals(filePath, "null") || TextUtils.isEmpty(filePath)) {
            postFail("filePath is empty");
            return;
        }

        // Checked before the background step, which formats this URL with the file name.
        if (TextUtils.isEmpty(putFileUrl)) {
            postFail("mPutFileUrl is empty");
            return;
        }

        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                //文件大小不能超过100M
                long fileSize = new File(filePath).length();
                // The limit is 100 * 1024 * 1024 = 104857600 bytes, so a file of 104857601 bytes
                // fails while one of exactly 104857600 passes.
                if (fileSize > 100 * 1024 * 1024) {
                    postFail("The file cannot be larger than 100M");
                    return;
                }

                String[] fileNameInfo = FileNameParser.parse(filePath);
                VIULogger.water(Log.DEBUG, TAG, StringBuilderUtil.newBuilder("fileNameInfo: ").append(Arrays.toString(fileNameInfo)).toString());
                if (fileNameInfo == null) {
                    postFail("FileNameInfo equals null");
                    return;
                }
                // Element 0 of the parsed name is Base64-encoded with the URL-safe alphabet, no
                // padding and no line breaks, and element 1 is appended unchanged; for example a
                // first element "ab" becomes YWI rather than YWI=. getBytes uses the platform
                // default charset.
                String encodedName = Base64.encodeToString(fileNameInfo[0].getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                String finalCompleteFileName = StringBuilderUtil.newBuilder(encodedName).append(fileNameInfo[1]).toString();
                VIULogger.water(Log.DEBUG, TAG, "finalCompleteFileName: " + finalCompleteFileName);
                // putFileUrl acts as a format string, so the encoded name fills its placeholder; a
                // template without one keeps its text and the extra argument is ignored.
                putFileUrl = String.format(putFileUrl, finalCompleteFileName);
                VIULogger.water(Log.DEBUG, TAG, "mPutFileUrl: " + putFileUrl);
                try {
                    String result = FileUploader.upload(mActivity, putFileUrl, filePath, finalCompleteFileName);
                    VIULogger.water(Log.DEBUG, TAG, "result : " + result);
                    // A null or malformed reply throws JSONException and ends in postFail with its
                    // message; optInt gives 0 when retCode is absent or not convertible to a
                    // number, which takes the success branch.
                    JSONObject resultJson = new JSONObject(result);
                    int retCode = resultJson.optInt("retCode");
                    if (retCode == 0) {
                        //上传成功
                        postSuccess(VideoUploadTask.this, encodedName + fileNameInfo[1]);
                    } else {
                        failWithNotice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postFail(e.getMessage());
                } finally {
                    // Runs after success and failure alike, so another upload needs a new URL from
                    // onWork or sendFileData.
                    putFileUrl = null;
                }
            }

            private void failWithNotice() {
                postFail("Service notification failed, please check the request parameters");
            }
        });
    }

    /**
     * Posts VideoUploadSuccessTask to the main thread, where the listener gets the final file name
     * and the dialog is dismissed unless the event is consumed.
     */
    public static void postSuccess(VideoUploadTask task, final String fileName) {
        VIULogger.water(Log.DEBUG, TAG, "postSuccess");
        AppExecutors.mainThread().execute(new VideoUploadSuccessTask(task, fileName));
    }

    /**
     * Sends a BACK key event on the calling thread first, which may be the network thread, then
     * reports VIDEO_UPLOAD_FAIL with the message on the main thread. When the listener returns
     * false, the dialog is dismissed and the lp_upload_video_fail toast is shown; the message
     * itself goes only to the log and the listener.
     */
    public void postFail(final String message) {
        VIULogger.water(Log.DEBUG, TAG, "postFail: " + message);
        APIFactory.getKeyInput().sendKeyEvent(KeyEvent.KEYCODE_BACK);
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                //APP如何消费失败事件
                if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.VIDEO_UPLOAD_FAIL, message)) {
                    dismissDialog();
                    ToastUtils.show(mActivity,  ResourceHelper.getString("lp_upload_video_fail"));
                }
            }
        });
    }

    @Override
    public void grand(String[] perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                VIULogger.water(Log.DEBUG, TAG, "permission grand: READ_MEDIA_IMAGES No permission");
                return;
            }
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO)) {
                VIULogger.water(Log.DEBUG, TAG, "permission grand: READ_MEDIA_AUDIO No permission");
                return;
            }
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO)) {
                VIULogger.water(Log.DEBUG, TAG, "permission grand: READ_MEDIA_VIDEO No permission");
                return;
            }
        } else {
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                VIULogger.water(Log.DEBUG, TAG, "permission grand: storage No permission");
                return;
            }
        }
        // CAMERA is optional here: without it, only a log line is written, and startPicker then
        // leaves out the recording option.
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            VIULogger.water(Log.DEBUG, TAG, "permission grand: camera No permission");
        }
        VIULogger.water(Log.DEBUG, TAG, "postGetFile");
        AppExecutors.mainThread().execute(new VideoOpenTask(VideoUploadTask.this));

    }

    @Override
    public void deny(String[] perms) {
        VIULogger.water(Log.DEBUG, TAG, StringBuilderUtil.newBuilder("permission deny: ").append(Arrays.toString(perms)).toString());
    }

    @Override
    public void denyNoAsk(String[] perms) {
        VIULogger.water(Log.DEBUG, TAG, StringBuilderUtil.newBuilder("permission denyNoAsk: ").append(Arrays.toString(perms)).toString());
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE, perms);
    }


    @Override
    public synchronized void onWork(Bundle bundle) {
        VIULogger.water(Log.DEBUG, TAG, "UploadVideoTask onWork");
        putFileUrl = bundle.getString("fileUrl");
        ArrayList<String> permList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//Android 13
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                VIULogger.water(Log.DEBUG, TAG, "requestPermissions READ_MEDIA_IMAGES.");
                permList.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO)) {
                VIULogger.water(Log.DEBUG, TAG, "requestPermissions READ_MEDIA_AUDIO.");
                permList.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO)) {
                VIULogger.water(Log.DEBUG, TAG, "requestPermissions READ_MEDIA_VIDEO.");
                permList.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                VIULogger.water(Log.DEBUG, TAG, "requestPermissions storage.");
                permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            VIULogger.water(Log.DEBUG, TAG, "requestPermissions camera.");
            permList.add(Manifest.permission.CAMERA);
        }
        // If anything is missing, the request goes to LightPermissionManager carrying this task
        // and code UPLOAD_VIDEO; otherwise VideoOpenTask is posted straight to the main thread.
        // Example: on Android 12 with storage granted but CAMERA not, the list holds only CAMERA,
        // so a request is made.
        if(permList.size()>0) {
            String[] permissions = new String[permList.size()];
            permList.toArray(permissions);
            LightPermissionManager.requestOrDispatchPermission(new CloudTaskPermissionRequest(VideoUploadTask.this, permissions, LightPlayPermissionCode.UPLOAD_VIDEO));
        }else {
            VIULogger.water(Log.DEBUG, TAG, "postGetFile");
            AppExecutors.mainThread().execute(new VideoOpenTask(VideoUploadTask.this));
        }
    }

    /**
     * Builds a chooser over the video pick intent, titled lp_pick_video, and starts it under 1802,
     * the value of LightUIConstants.REQUEST_CODE_PICK_VIDEO that onActivityResult matches.
     */
    public static void startPicker(VideoUploadTask task) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        Intent chooserIntent = Intent.createChooser(intent,  ResourceHelper.getString("lp_pick_video"));
        if (PermissionUtils.hasPermission(task.mActivity, Manifest.permission.CAMERA)) {
            // The name uses the pattern yyyyMMdd_hhmmss, where hh is the 12-hour clock hour.
            task.captureUri = Uri.fromFile( new File(task.picturesDir + "VIDEO_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4"));
            Intent cameraIntent = new Intent("android.media.action.VIDEO_CAPTURE");
            // captureUri keeps the plain file form so onActivityResult can take its path directly,
            // while the recorder gets a FileProvider content URI for the same file under the
            // authority package name plus ".fileprovider"; getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(task.mActivity, task.mActivity.getPackageName() + ".fileprovider", new File(task.captureUri.getPath())));
            // As an initial intent, the recorder appears among the chooser's options next to the
            // pickers.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
        }
        task.mActivity.startActivityForResult(chooserIntent, 1802);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        VIULogger.water(Log.DEBUG, TAG, " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        if (requestCode == 1802 && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(putFileUrl)) {
            String filePath = null;
            // No data URI is taken as a recording into captureUri; if captureUri is also null, the
            // path stays null and the failure branch below runs.
            if (data == null || data.getData() == null) {
                if (captureUri != null) {
                    filePath = captureUri.getPath();
                }
            } else {
                //获取选中视频的路径
                Uri picUri = data.getData();
                filePath = UriPathResolver.getPath(mActivity, picUri);
                // When a picked video is used, an empty file left at the capture path is deleted;
                // a non-empty one is kept.
                if (captureUri != null) {
                    File file = new File(captureUri.getPath());
                    if (file.exists() && file.length()==0) {
                        file.delete();
                    }
                }
            }
            if (TextUtils.isEmpty(filePath)) {
                postFail("Unable to get file path");
                return true;
            }
            VIULogger.water(Log.DEBUG, TAG, "postPrepare");
            // BeforeVideoUploadTask is queued on the main thread while uploadVideo hands its work
            // to the network executor, so the dialog and the upload proceed concurrently.
            AppExecutors.mainThread().execute(new BeforeVideoUploadTask(this, filePath));
            uploadVideo(filePath);

            return true;
        } else if (requestCode == 1802 && resultCode == Activity.RESULT_CANCELED) {
            VIULogger.water(Log.DEBUG, TAG, "Activity.RESULT_CANCELED");
            // A cancelled chooser sends BACK, the same key postFail sends on failures.
            APIFactory.getKeyInput().sendKeyEvent(KeyEvent.KEYCODE_BACK);
            return true;
        }
        return false;
    }
}
