/*
 * Uploads recent log files in two stages: a signed JSON POST asks the backend for an upload URL,
 * sending the byte total of pending logs, and then the Uploader sends the log directory to that
 * URL. calculateLogSize and the upload both use recentDirFilter, so the size reported and the
 * entries handed over follow the same three-day cut-off rule. The static isUploading flag blocks a
 * second uploadLogs until an early return or an Uploader callback clears it. A stored timestamp
 * makes any call within ten minutes of the last success report success without uploading.
 */
package com.draletro.core.common.log;

import android.os.Environment;
import android.text.TextUtils;

import com.draletro.core.common.upload.CompressMode;
import com.draletro.core.common.upload.IUploadListener;
import com.draletro.core.common.upload.Uploader;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.core.utils.SignUtils;
import com.draletro.lpestimate.util.FileUtil;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLogUploader {

    /**
     * Name passed to getExternalFilesDir; while it is null, that call returns the app-specific
     * external files root itself.
     */
    private static String logDirName;
    /**
     * Guards uploadLogs against overlap: it is set before the background task is posted and
     * cleared by the task's early returns or by the Uploader's success or failure callback.
     */
    private static boolean isUploading = false;

    /**
     * 从后台获取文件上传的uploadUrl
     */
    public static String getUploadUrl(final IUploadListener listener) {
        // A zero total means no .log files were found under entries from the last three days, so
        // no URL is requested.
        int fileSize = calculateLogSize();
        if (fileSize == 0) {
            if (listener != null) {
                listener.onUploadFailed("no log to upload");
            }
            return null;
        }

        // The same payload string is both the POST body and an input to the signature in
        // buildUploadUrl, so the two must stay identical.
        String payload = buildUploadPayload(fileSize);
        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload);

        Request request = new Request.Builder()
                .post(body)
                .url(buildUploadUrl(payload))
                .build();
        try {
            // This is a blocking network call; uploadLogs runs it on the network executor, as
            // Android forbids network calls on the main thread.
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                String resp = response.body().string();
                VIULogger.water(VIULogger.SERVER, "LocalLogUtils", "response:" + resp);
                // The reply is expected as {ret:{code,msg}, body:{url}}: code 0 yields body.url,
                // where a missing url gives an empty string that uploadLogs treats as no URL, and
                // any other code passes ret.msg to the listener.
                JSONObject respJson = new JSONObject(resp);
                JSONObject ret = respJson.optJSONObject("ret");
                if (ret != null) {
                    int code = ret.optInt("code", -1);
                    if (code == 0) {
                        JSONObject data = respJson.optJSONObject("body");
                        return data != null ? data.optString("url") : null;
                    } else {
                        String msg = ret.optString("msg", "");
                        if (listener != null) {
                            listener.onUploadFailed(msg);
                        }
                        return null;
                    }
                }
            }
            // Reached when the HTTP call failed or the reply has no ret object; the listener is
            // not called here, and uploadLogs reports "upload url null" instead.
            if (response != null) {
                response.close();
            }
            return null;
        } catch (IOException ignored) {
        } catch (JSONException ignored) {
        }
        // IO errors and JSON parse errors both end here with one generic failure message.
        if (listener != null) {
            listener.onUploadFailed("get uploadUrl failed");
        }
        return null;
    }

    /**
     * Builds the body the server uses to issue the URL: user id, archive name, total byte size and
     * current time. On a JSON error it returns an empty string, which is still posted and signed.
     */
    private static String buildUploadPayload(int fileSize) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("uid", DataCenter.getInstance().getSettings().uuid);
            payload.put("client_type", 3);
            payload.put("file_name", zipFileName(System.currentTimeMillis()) + ".zip");
            payload.put("file_size", fileSize);
            payload.put("time_stamp", System.currentTimeMillis());
        } catch (JSONException ignored) {
            return "";
        }
        return payload.toString();
    }

    /**
     * Starts from the unsigned endpoint and replaces it with the same path plus the signed query;
     * if signing throws, the unsigned URL is returned and the request goes out without a
     * signature.
     */
    private static String buildUploadUrl(String payload) {
        String uploadUrl = NetApiConfig.fixedHost("http://alpha-01-api-bnd.service.example:12023/star-cloud/oss-sts-url");
        Map<String, String> query = NetApiConfig.getInstance().buildSignParams();
        try {
            String sign = SignUtils.buildSignedQuery(query, payload, NetApiConfig.getInstance().getAccessSecret2(), "/star-cloud/oss-sts-url");
            uploadUrl = NetApiConfig.fixedHost("http://alpha-01-api-bnd.service.example:12023/star-cloud/oss-sts-url?" + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadUrl;
    }

    /**
     * Falls back to the device's external storage root when no app context has been set; otherwise
     * it uses the app's external files directory.
     */
    public static String getLogDir() {
        File dir;
        if (DataCenter.getInstance().getSettings().appContext == null) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = DataCenter.getInstance().getSettings().appContext.getExternalFilesDir(logDirName);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Day-granularity yyyy-MM-dd strings sort lexicographically in date order, which the cut-off
     * comparison in recentDirFilter relies on.
     */
    private static String formatDate(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        date.setTime(timestamp);
        return format.format(date);
    }

    /**
     * Returns silently if an upload is in flight. Otherwise all work, including the URL request,
     * runs on the network executor, so early results reach the listener on that executor thread
     * rather than the main thread.
     */
    public static void uploadLogs(final IUploadListener listener) {
        if (isUploading) {
            return;
        }
        isUploading = true;

        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The URL is fetched before the ten-minute check, so even a call that skips the
                // upload costs one server round trip.
                final String uploadUrl = getUploadUrl(listener);
                if (TextUtils.isEmpty(uploadUrl)) {
                    if (listener != null) {
                        listener.onUploadFailed("upload url null");
                    }
                    isUploading = false;
                    return;
                }

                // Stored as epoch milliseconds in a string; any value parseLong rejects, including
                // null, skips the interval check, so a first upload goes ahead.
                String lastUploadValue = PreferenceHelper.getString(
                        DataCenter.getInstance().getSettings().appContext,
                        "LocalLogUtils.KEY_LAST_UPLOAD_LOG_TIME");

                try {
                    long lastUploadTime = Long.parseLong(lastUploadValue);

                    // 距上次上传不足10分钟时直接视为成功
                    if (System.currentTimeMillis() - lastUploadTime < 600000L) {
                        if (listener != null) {
                            listener.onUploadSuc();
                        }

                        isUploading = false;
                        return;
                    }
                } catch (NumberFormatException ignored) {
                }

                // The cut-off is fixed at this moment, three days before now, no matter when the
                // Uploader later applies the filter.
                FilenameFilter filter = recentDirFilter();
                // The Uploader gets the log directory, the date filter and a zip name stamped with
                // the current time. It is set to compress to zip, send a non-multipart body to the
                // issued URL without checking the response, use a retry count of 3 and delete
                // uploaded sources.
                Uploader.create()
                        .setListener(new IUploadListener() {
                            @Override
                            public void onProgress(String state, long totalSize, long finishSize, double total) {
                                if (listener != null) {
                                    listener.onProgress(state, totalSize, finishSize, total);
                                }
                            }

                            @Override
                            public void onUploadFailed(String msg) {
                                if (listener != null) {
                                    listener.onUploadFailed(msg);
                                }
                                // A failure clears the flag without touching the stored time, so
                                // another attempt can start at once.
                                isUploading = false;
                            }

                            @Override
                            public void onUploadSuc() {
                                if (listener != null) {
                                    listener.onUploadSuc();
                                }
                                // Only a success records the time, so only successes open the
                                // ten-minute window.
                                PreferenceHelper.putString(
                                        DataCenter.getInstance().getSettings().appContext,
                                        "LocalLogUtils.KEY_LAST_UPLOAD_LOG_TIME",
                                        "" + System.currentTimeMillis());
                                isUploading = false;
                            }
                        })
                        .setUrl(uploadUrl)
                        .setMultipart(false)
                        .setCheckResponse(false)
                        .setSourceDir(getLogDir())
                        .setZipName(zipFileName(System.currentTimeMillis()))
                        .setFileFilter(filter)
                        .setCompressMode(CompressMode.COMPRESS_ZIP)
                        .setDeleteAfterUpload(true)
                        .setRetryCount(3)
                        .executeAsync();
            }
        });
    }

    /**
     * Keeps only names ending in .log inside each date entry. It is used for the size estimate
     * only; the Uploader receives the date filter instead.
     */
    private static FilenameFilter logFileFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        };
    }

    /**
     * Names the archive after local time to the second; the returned string already ends in .zip.
     */
    private static String zipFileName(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
        Date date = new Date();
        date.setTime(timestamp);
        return format.format(date) + ".zip";
    }

    // 只接受最近三天的日期目录
    private static FilenameFilter recentDirFilter() {
        long current = System.currentTimeMillis();
        // 3 days is 259,200,000 ms, truncated to a day. For a call at any time on some day D, the
        // cut-off is D minus 3, so entries named D-3, D-2, D-1 and D all pass: four days including
        // today.
        final String recentDate = formatDate(current - 3 * 24 * 60 * 60 * 1000L);

        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // A plain string comparison on yyyy-MM-dd names acts as a date comparison, so
                // every entry named on or after the cut-off day is accepted.
                return dir.isDirectory() && name.compareTo(recentDate) >= 0;
            }
        };
    }

    /**
     * Adds up the sizes of .log files under each entry that passes the date filter. It returns 0
     * when the log directory is missing, unreadable or has no matching entries, which getUploadUrl
     * treats as nothing to upload.
     */
    private static int calculateLogSize() {
        FilenameFilter dirFilter = recentDirFilter();
        String logDir = getLogDir();
        int fileSize = 0;
        File dir = new File(logDir);
        File[] files = dir.listFiles(dirFilter);
        if (files != null && files.length > 0) {
            FilenameFilter filter = logFileFilter();
            for (File file : files) {
                fileSize += FileUtil.getFileSizeWithFileFilter(file, filter);
            }
        }
        return fileSize;
    }
}
