/*
 * Uploads today's log files to an OSS bucket, one object per file, using STS credentials fetched
 * from a config endpoint. uploadLogs passes a chain of gates (SDK class present, a preference
 * flag, a five-minute interval), builds the client, then starts asynchronous puts for the files
 * whose names start with today's date. It looks in the internal logger directory first and uses
 * the external one only if the internal has no such files. The static counters are shared by all
 * put callbacks: totalCount is set before any put starts, and onFileUploaded reports the totals
 * and clears the uploading flag once successes plus failures reach it.
 */
package com.draletro.core.common.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.play.api.OnLogUploadListener;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OssLogUploader {

    /**
     * These counters are reset at the start of each run; onFileUploaded is synchronized, so each
     * increment and the following sum check happen together and the final report fires once per
     * run.
     */
    private static final AtomicInteger successCount = new AtomicInteger(0);
    private static final AtomicInteger failCount = new AtomicInteger(0);
    private static final AtomicInteger totalCount = new AtomicInteger(0);
    /**
     * Set only after all gates pass and the client is built; it is cleared when no files are found
     * or when the last put callback arrives.
     */
    private static final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Replaced by initOssClient on every call that passes the interval gate, which happens before
     * the in-progress check.
     */
    private static volatile OSSClient ossClient;

    /**
     * 异步上传当天的日志文件
     */
    public static void uploadLogs(Context context, OnLogUploadListener listener) {
        // The SDK probe runs before the context check, so a missing library is reported as a
        // failure even when the context is null.
        if (!isOssAvailable()) {
            notifyFailure(listener, "There is no dependency on the com.aliyun.dpa:oss-android-sdk");
            return;
        }

        if (context == null) throw new IllegalArgumentException("asyncUploadLog() Context cannot be empty");

        if (!isUploadEnabled(context)) {
            notifyFailure(listener, "Do not use");
            return;
        }

        // isUploadTooFrequent also stores the current time when it lets a call through. A run that
        // then finds no files, or finds another upload in progress, still starts a new five-minute
        // window.
        if (isUploadTooFrequent(context)) {
            notifyFailure(listener, "Log upload requires a 5-minute interval from the last upload");
            return;
        }

        initOssClient(context);

        if (uploading.get()) {
            notifyFailure(listener, "asyncUploadLog isRunning");

            return;
        } else {
            uploading.set(true);
        }
        // Only the success and failure counters are reset here; totalCount is set by
        // uploadDirectory once the matching files are counted.
        successCount.set(0);
        failCount.set(0);

        // Files match on a yyyy.MM.dd prefix of the device's current day; the locale sets the
        // formatting, while the time zone stays the device default.
        String todayStr = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
                .format(new Date());

        // The external directory is tried only when the internal one has no files named for today;
        // if the internal one has any, external files are left alone.
        if (!uploadDirectory(context, listener, todayStr, new File(context.getFilesDir(), "logger"))) {
            File extDir = context.getExternalFilesDir("logger");
            if (extDir == null || !uploadDirectory(context, listener, todayStr, extDir)) {
                notifyFailure(listener, "No log files available");
                uploading.set(false);
            }
        }
    }

    /**
     * Puts the file into the sdk-error-log bucket under objectKey. On success the local file is
     * deleted before the counter update; on failure it is kept on disk.
     */
    private static void uploadFile(Context context, String objectKey, File file, OnLogUploadListener listener) {
        PutObjectRequest put = new PutObjectRequest("sdk-error-log", objectKey, file.getAbsolutePath());

        OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        };
        put.setProgressCallback(progressCallback);

        // The OSS client invokes these callbacks on its own threads, which is why onFileUploaded
        // is synchronized.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("AliOssHelp", "UploadSuccess path: " + file.getAbsolutePath() + ", ETag: " + result.getETag()
                        + ", RequestId: " + result.getRequestId());
                file.delete();
                onFileUploaded(true, listener);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onFileUploaded(false, listener);
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("AliOssHelp", "ErrorCode： " + serviceException.getErrorCode()
                            + ",RequestId：" + serviceException.getRequestId()
                            + ",HostId：" + serviceException.getHostId()
                            + ",RawMessage：" + serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Builds keys of the form android/yyyy.MM.dd/fileName; File.separator is "/" on Android,
     * matching object key paths.
     */
    private static String buildObjectKey(String fileName) {
        String dateDir = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
                .format(new Date());
        return "android" + File.separator + dateDir + File.separator + fileName;
    }

    /**
     * The decoder reshapes the STS reply by copying ret.code into body as StatusCode and handing
     * body to the SDK as the credentials JSON. A reply without ret or body makes it return null.
     */
    private static void initOssClient(Context context) {
        OSSAuthCredentialsProvider authCredentialProvider = new OSSAuthCredentialsProvider(NetApiConfig.fixedHost("https://cg-sit-api-cfg.service.example/v2/config/GetOssSTS"));
        authCredentialProvider.setDecoder(new OSSAuthCredentialsProvider.AuthDecoder() {
            @Override
            public String decode(String data) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    JSONObject ret = jsonObj.getJSONObject("ret");
                    JSONObject body = jsonObj.getJSONObject("body");
                    body.put("StatusCode", ret.getInt("code"));
                    return body.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });

        // Uses the application context so the static client does not keep the caller's context
        // alive.
        ossClient = new OSSClient(context.getApplicationContext(), NetApiConfig.fixedHost("https://oss-cn-shenzhen.aliyuncs.com"), authCredentialProvider);
    }

    /**
     * Failures are reported as total -1 with zero successes and failures, and they reach the
     * listener on the caller's thread, unlike the final counts.
     */
    private static void notifyFailure(OnLogUploadListener listener, String msg) {
        if (listener != null) {
            listener.onResult(-1, 0, 0, msg);
        }
        Log.d("AliOssHelp", msg);
    }

    /**
     * Probes for a class from the OSS SDK; when the library is absent, Class.forName throws
     * ClassNotFoundException, which the catch treats as unavailable.
     */
    private static boolean isOssAvailable() {
        try {
            Class.forName("com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider");
            Log.e("AliOssHelp", "OSS Available");
            return true;
        } catch (Exception e) {
            Log.e("AliOssHelp", "OSS NOT Available");
            return false;
        }
    }

    /**
     * Counts the matches first so totalCount is final before the first put, since an early
     * callback would otherwise compare against a partial total. Returns false for a missing, empty
     * or non-matching directory so the caller can try the next one.
     */
    private static boolean uploadDirectory(Context context, OnLogUploadListener listener, String todayStr, File dir) {
        File[] allFiles = dir.listFiles();
        if (allFiles == null || allFiles.length <= 0) {
            return false;
        }
        int todayCount = 0;
        for (File file : allFiles) {
            if (file.getName().startsWith(todayStr)) {
                todayCount++;
            }
        }
        if (todayCount == 0) {
            return false;
        }
        totalCount.set(todayCount);
        for (File file : allFiles) {
            if (file.getName().startsWith(todayStr)) {
                String objectKey = buildObjectKey(file.getName());
                uploadFile(context, objectKey, file, listener);
            }
        }
        return true;
    }

    /**
     * For example, with three files the third callback finds successes plus failures equal to 3
     * and reports (3, s, f). The flag clears here whether or not a listener is set.
     */
    private static synchronized void onFileUploaded(boolean b, OnLogUploadListener listener) {
        if (b) {
            successCount.incrementAndGet();
        } else {
            failCount.incrementAndGet();
        }
        if (successCount.get() + failCount.get() == totalCount.get()) {
            if (listener != null) {
                // The counts reach the app on the main thread, as the SDK's other callbacks do.
                final int total = totalCount.get(), success = successCount.get(), fail = failCount.get();
                AppExecutors.mainThread().execute(() -> listener.onResult(total, success, fail, ""));
            }
            uploading.set(false);
        }
    }

    /**
     * Uploads run only when the preference holds exactly "1"; a missing value or any other value
     * disables them.
     */
    private static boolean isUploadEnabled(Context context) {
        String enableUpload = PreferenceHelper.getString(context, "UPLOAD_FILE_LOGGER");
        return TextUtils.equals(enableUpload, "1"); // 1 上传
    }

    /**
     * Returns false and stores the current time when more than 300,000 ms (five minutes) have
     * passed since the stored time. A stored time in the future gives a negative difference, so
     * calls stay blocked until five minutes past it.
     */
    private static boolean isUploadTooFrequent(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastTime = PreferenceHelper.getLong(context, "UPLOAD_FILE_LOGGER_LAST_TIME");

        Log.d("AliOssHelp", "currentTime=" + currentTime + ",lastTime=" + lastTime);

        long otaInterval = 5 * 60 * 1000L;
        if (currentTime - lastTime > otaInterval) {
            PreferenceHelper.putLong(context, "UPLOAD_FILE_LOGGER_LAST_TIME", currentTime);
            return false;
        }

        return true;
    }

}
