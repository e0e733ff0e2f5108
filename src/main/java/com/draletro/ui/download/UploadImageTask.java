/*
 * Handles a cloud request to let the user pick or capture an image and upload it to a put URL.
 * onWork records the URL and gathers every missing media, storage and camera permission into one
 * request; once permissions are in place, directly or via grand, an AlbumOpenTask is posted to the
 * main thread. The picker result returns through onActivityResult under request code 1801, which
 * resolves a file path and calls uploadImage. sendFileData is a second entry point that supplies
 * both the path and the URL. uploadImage compresses the image, builds a Base64 file name, uploads
 * on the network executor and reports through postSuccess or postFailure.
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
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.constants.LightPlayPermissionCode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.LightPermissionManager;
import com.draletro.core.inner.RemoteTaskHandle;
import com.draletro.play.api.ActionType;
import com.draletro.play.utils.AppExecutors;
import com.draletro.ui.dialog.UploadDialog;
import com.draletro.ui.interfaces.adapter.CloudTaskAdapter;
import com.draletro.ui.media.ImageSaver;
import com.draletro.ui.media.UriPathResolver;
import com.draletro.ui.network.FileUploader;
import com.draletro.ui.permission.CloudTaskPermissionRequest;
import com.draletro.ui.permission.PermissionUtils;
import com.draletro.ui.resource.ResourceHelper;
import com.draletro.ui.util.FileNameParser;
import com.draletro.ui.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 上传图片任务类
 */
public final class UploadImageTask extends CloudTaskAdapter {

    /**
     * Root of shared external storage plus the Pictures folder, ending with a separator; camera
     * captures are written here.
     */
    public final String picturesDir;
    public Uri imageUri;
    /**
     * Created lazily by showDialog and then reused; dismissDialog does nothing while it is null.
     */
    public UploadDialog progressDialog;
    /**
     * Holds a format template until uploadImage fills it with the encoded file name. The upload
     * clears it in its finally block, so each template serves a single upload.
     */
    public String putFileUrl;

    public UploadImageTask(Activity activity) {
        picturesDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        this.mActivity = activity;
    }

    /**
     * Posts a FileUploadSuccessTask carrying the uploaded file's encoded name to the main thread.
     */
    public static void postSuccess(UploadImageTask task, String fileName) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "postSuccess");
        AppExecutors.mainThread().execute(new FileUploadSuccessTask(task, fileName));
    }

    /**
     * Opens the image picker; when the camera is allowed, a capture option writing into the pictures directory is offered too.
     */
    public static void openImagePicker(UploadImageTask task) {
        Intent intent;
        // Android 13 and later use the system photo picker action limited to images; older
        // versions pick from the external images media store.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent("android.provider.action.PICK_IMAGES");
            intent.setType("image/*");
        } else {
            intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        Intent chooser = Intent.createChooser(intent, ResourceHelper.getString("lp_pick_image"));
        // The capture option is added only with camera permission, so when grand proceeds without
        // it the chooser simply lacks a camera entry.
        if (PermissionUtils.hasPermission(task.mActivity, Manifest.permission.CAMERA)) {
            // Timestamped JPEG name in the pattern yyyyMMdd_hhmmss, taken from a calendar in the
            // China locale.
            String fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            task.imageUri = Uri.fromFile(new File(task.picturesDir + fileName));
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.putExtra("output", FileProvider.getUriForFile(task.mActivity, task.mActivity.getPackageName() + ".fileprovider", new File(task.imageUri.getPath())));
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{captureIntent});
        }
        // Request code 1801 is what onActivityResult matches to recognise this result.
        task.mActivity.startActivityForResult(chooser, 1801);
    }

    @Override
    public synchronized void onWork(Bundle bundle) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "UploadImageTask onWork");
        // Stored without validation; onActivityResult skips the upload branch while it is empty.
        putFileUrl = bundle.getString("fileUrl");
        // Missing permissions are collected so that one request covers them all instead of
        // prompting in sequence.
        ArrayList<String> permissions = new ArrayList<>();
        // Android 13 splits storage reads into per-media permissions, so images, audio and video
        // are each checked; older versions rely on the single storage write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES);
            if (!permission) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "requestPermissions READ_MEDIA_IMAGES.");
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO);
            if (!permission) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "requestPermissions READ_MEDIA_AUDIO.");
                permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
            permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO);
            if (!permission) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "requestPermissions READ_MEDIA_VIDEO.");
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            boolean permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permission) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "requestPermissions storage.");
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Camera is checked on every version because the chooser may offer a capture option.
        boolean permission = PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA);
        if (!permission) {
            VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "requestPermissions camera.");
            permissions.add(Manifest.permission.CAMERA);
        }
        if (permissions.size() > 0) {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            // Uses code UPLOAD_IMAGE; the flow continues in grand, deny or denyNoAsk.
            LightPermissionManager.requestOrDispatchPermission(new CloudTaskPermissionRequest(this, permissionArray, LightPlayPermissionCode.UPLOAD_IMAGE));
            return;
        }
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "postGetFile");
        AppExecutors.mainThread().execute(new AlbumOpenTask(this));
    }


    @Override
    public void grand(String[] permissions) {
        // Storage or media permissions are mandatory: if any one is still missing, the flow stops
        // with only a log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "permission grand: READ_MEDIA_IMAGES No permission");
                return;
            }
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO)) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "permission grand: READ_MEDIA_AUDIO No permission");
                return;
            }
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO)) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "permission grand: READ_MEDIA_VIDEO No permission");
                return;
            }
        } else {
            if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "permission grand: storage No permission");
                return;
            }
        }
        // A missing camera permission is only logged and the album still opens; openImagePicker
        // then leaves out the capture option.
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "permission grand: camera No permission");
        }
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "postGetFile");
        AppExecutors.mainThread().execute(new AlbumOpenTask(this));

    }


    @Override
    public void deny(String[] permissions) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", new StringBuilder().append("permission deny: ").append(Arrays.toString(permissions)).toString());
    }


    @Override
    public void denyNoAsk(String[] permissions) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", new StringBuilder("permission denyNoAsk: ").append(Arrays.toString(permissions)).toString());
        // Reports the never-ask-again denial to the app listener under the storage action type,
        // whichever permissions were actually denied.
        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.PERMISSION_DENY_NOASK_WRITE_EXTERNAL_STORAGE, permissions);
    }


    /**
     * Sends a back key event at once, then on the main thread offers FILE_UPLOAD_FAIL to the app
     * listener. Only when no listener handles it (false returned) does the task dismiss its dialog
     * and show a failure toast. It can be called from the network thread because the UI work is
     * posted to the main thread.
     */
    public void postFailure(String reason) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "postFail: " + reason);
        APIFactory.getKeyInput().sendKeyEvent(KeyEvent.KEYCODE_BACK);
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (!APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_UPLOAD_FAIL, reason)) {
                    dismissDialog();
                    ToastUtils.show(mActivity, ResourceHelper.getString("lp_upload_image_fail"));
                }

            }
        });
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", " onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Only a successful 1801 result with a known put URL leads to an upload, and a cancelled
        // 1801 sends back. Any other code returns false so other handlers can take it.
        if (requestCode == 1801 && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(putFileUrl)) {
            String filePath = null;
            // A data Uri means the user picked an existing image, so its path is resolved. Any
            // zero-length camera file left at imageUri is then deleted.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                filePath = UriPathResolver.getPath(mActivity, uri);

                if (imageUri != null) {
                    File file = new File(imageUri.getPath());
                    if (file.exists() && file.length() == 0) {
                        file.delete();
                    }
                }
            } else {
                // Without data, the result is taken to come from the camera, which was told to
                // write to imageUri; camera captures with an output target return no data Uri.
                if (imageUri != null) {
                    filePath = imageUri.getPath();
                }
            }
            // Both a resolver that yields nothing and a missing imageUri end here, with a failure
            // report and the result still consumed.
            if (TextUtils.isEmpty(filePath)) {
                postFailure("Unable to get file path");
                return true;
            }
            VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "postPrepare");
            // BeforeUploadTask is queued on the main thread before uploadImage starts its own
            // background work.
            AppExecutors.mainThread().execute(new BeforeUploadTask(this, filePath));
            uploadImage(filePath);
            return true;
        } else if (requestCode == 1801 && resultCode == Activity.RESULT_CANCELED) {
            VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "Activity.RESULT_CANCELED");
            APIFactory.getKeyInput().sendKeyEvent(KeyEvent.KEYCODE_BACK);
            return true;
        }
        return false;

    }


    @Override
    public boolean sendFileData(ActionType actionType, Object obj) {
        if (actionType == ActionType.BEFORE_ALBUM_OPEN) {
            // This entry takes its put URL from RemoteTaskHandle instead of the onWork bundle,
            // overwriting any stored one.
            putFileUrl = RemoteTaskHandle.getPutUrl();
            // String.valueOf turns a null object into the text "null", which uploadImage rejects
            // as an empty path.
            uploadImage(String.valueOf(obj));
            return true;
        }
        return false;
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showDialog() {
        if (progressDialog == null) {
            // Uses ResourceHelper.context when it is set, else ResourceHelper.networkHelper,
            // together with the shared dialog theme.
            progressDialog = new UploadDialog(ResourceHelper.context == null ? ResourceHelper.networkHelper : ResourceHelper.context, ResourceHelper.getDialogTheme());
        }
        // Repeated calls keep a single visible dialog instead of showing it again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    public void uploadImage(String filePath) {
        VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "uploadImage filePath: " + filePath);
        // Both inputs are validated on the caller's thread, so a bad path or URL fails before any
        // background work is queued.
        if (TextUtils.equals(filePath, "null") || TextUtils.isEmpty(filePath)) {
            postFailure("filePath is empty");
            return;
        }
        if (TextUtils.isEmpty(putFileUrl)) {
            postFailure("mPutFileUrl is empty");
            return;
        }
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Compression and upload both block, so they run on the network executor.
                // compressImage returns the path that is actually uploaded.
                String finalFilePath = ImageSaver.compressImage(mActivity, filePath);
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "finalFilePath: " + finalFilePath);
                String[] fileNameInfo = FileNameParser.parse(finalFilePath);
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", new StringBuilder().append("fileNameInfo: ").append(Arrays.toString(fileNameInfo)).toString());
                // A null parse result fails the upload before any network call.
                if (fileNameInfo == null) {
                    postFailure("FileNameInfo equals null");
                    return;
                }
                // The first name part is Base64 encoded URL-safe with no padding or line breaks,
                // and the second part is appended unchanged. For example, the bytes of "ab" give
                // "YWI" rather than "YWI=", so with a second part of ".jpg" the name becomes
                // "YWI.jpg".
                String fileNameBase64 = Base64.encodeToString(fileNameInfo[0].getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                String finalCompleteFileName = new StringBuilder(fileNameBase64).append(fileNameInfo[1]).toString();
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "finalCompleteFileName: " + finalCompleteFileName);
                // The encoded name fills the template's format specifier, and the finished URL
                // replaces the template in the field.
                putFileUrl = String.format(putFileUrl, finalCompleteFileName);
                VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "mPutFileUrl: " + putFileUrl);
                String result;
                try {
                    result = FileUploader.upload(mActivity, putFileUrl, finalFilePath, finalCompleteFileName);
                    VIULogger.water(VIULogger.DEBUG, "UploadImageTask", "result : " + result);
                    JSONObject object = new JSONObject(result);
                    // Only retCode 0 counts as success; optInt also yields 0 when the key is
                    // absent.
                    int errCode = object.optInt("retCode");
                    if (errCode == 0) {
                        String finalName = fileNameBase64 + fileNameInfo[1];
                        postSuccess(UploadImageTask.this, finalName);
                    } else {
                        postFailure("Service notification failed, please check the request parameters");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postFailure(e.getMessage());
                } finally {
                    // Clearing runs on success and failure alike, so a later result without a
                    // fresh URL from onWork or sendFileData will not upload.
                    putFileUrl = null;
                }
            }
        });
    }
}
