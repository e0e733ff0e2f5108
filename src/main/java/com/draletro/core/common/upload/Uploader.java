/*
 * Uploads one file by HTTP PUT through the shared OkHttp client, optionally zipping a filtered
 * directory into the app's external tmp folder first. Callers set fields through the chained
 * setters and then call execute, which zips when COMPRESS_ZIP is chosen and hands the resulting
 * path to doUpload. doUpload sends the request, optionally checks a JSON result code, and retries
 * itself while attempts remain. Outcomes go to the listener, after which the temporary zip is
 * deleted and, on success, filtered source files can be removed on the disk executor.
 */
package com.draletro.core.common.upload;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.upload.progress.ProgressRequestBody;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.lpestimate.util.FileUtil;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.HttpClientHolder;
import com.draletro.play.utils.ZipUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 上传文件（可先压缩为zip），上传成功后可删除源文件夹中过滤出的文件
 */
public class Uploader {
    /**
     * Fluent builder; configure with the setters, then call executeAsync or execute once.
     */
    private String url;
    /**
     * Applied to the body in doUpload; no setter changes it.
     */
    private String mimeType = "application/octet-stream";
    /**
     * Used both to choose which files go into the zip and which files cleanSourceDir deletes after
     * success.
     */
    private FilenameFilter fileFilter;
    /**
     * With COMPRESS_ZIP this is the directory to zip; in any other mode it is passed unchanged as
     * the upload path.
     */
    private String sourceDir;
    /**
     * If left empty, execute fills it with a timestamp name; deleteZipFile later reads the same
     * field to find the temp zip.
     */
    private String zipName;
    /**
     * Counts total attempts, not extra retries: doUpload decrements before each attempt and
     * retries while the count stays above zero. Example: 3 gives attempts leaving 2, 1 and 0, then
     * failure is reported; 0 or 1 gives a single attempt.
     */
    private int retryCount = 0;
    private IUploadListener listener;
    private boolean deleteAfterUpload = false;
    private boolean multipart = true;
    /**
     * When false, any 2xx response counts as success without reading the body.
     */
    private boolean checkResponse = true;
    private CompressMode compressMode = CompressMode.ORINAL;

    public static Uploader create() {
        return new Uploader();
    }

    public Uploader() {

    }

    public Uploader setUrl(String url) {
        this.url = url;
        return this;
    }

    public Uploader setMultipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    public Uploader setDeleteAfterUpload(boolean deleteAfterUpload) {
        this.deleteAfterUpload = deleteAfterUpload;
        return this;
    }

    public Uploader setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public Uploader setCheckResponse(boolean checkResponse) {
        this.checkResponse = checkResponse;
        return this;
    }

    public Uploader setZipName(String zipName) {
        this.zipName = zipName;
        return this;
    }

    public Uploader setFileFilter(FilenameFilter fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    public Uploader setCompressMode(CompressMode compressMode) {
        this.compressMode = compressMode;
        return this;
    }

    public Uploader setListener(IUploadListener listener) {
        this.listener = listener;
        return this;
    }

    public Uploader setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Runs on the disk executor, so deletion can still be in progress after notifySuccess returns.
     */
    private void cleanSourceDir() {
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectionWithFilter(sourceDir,fileFilter);
            }
        });
    }

    /**
     * Only the zip built in COMPRESS_ZIP mode is removed, and the result of delete is ignored.
     */
    private void deleteZipFile() {
        if (compressMode == CompressMode.COMPRESS_ZIP) {
            File file = new File(getTempDir(),zipName);
            file.delete();
        }
    }

    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onUploadFailed(msg);
        }
        deleteZipFile();
    }

    /**
     * The listener is told before the temp zip and source files are removed.
     */
    private void notifySuccess() {
        if (listener != null) {
            listener.onUploadSuc();
        }
        deleteZipFile();
        if (deleteAfterUpload) {
            cleanSourceDir();
        }
    }

    /**
     * Sends one synchronous PUT and, on failure, calls itself again with the same path, so the
     * recursion depth equals the number of attempts.
     */
    private void doUpload(String upSourceDir) {
        retryCount--;
        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        ProgressRequestBody body = ProgressRequestBody.create(upSourceDir,this.listener);
        body.setMediaType(mimeType);

        RequestBody requestBody = body;
        // Multipart wraps the progress body as form field file under the body's file name;
        // otherwise the raw body is the PUT payload.
        if (multipart) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file",body.getFileName(),body)
                    .build();
        }

        if (listener != null) {
            listener.onProgress("开始上传： ",0,0,0);
        }
        Response response = null;
        String failedMsg;
        try {
            response = client.newCall(new Request.Builder()
                    .put(requestBody)
                    .url(url)
                    .build()).execute();
            if (response != null && response.isSuccessful()) {
                //检验返回值
                if (!checkResponse) {
                    //不做检验
                    notifySuccess();
                    return;
                } else if (response.body() != null) {
                    String responseStr = response.body().string();
                    JSONObject jrsp = new JSONObject(responseStr);

                    VIULogger.water(Log.DEBUG,"Uploader", "response:" + responseStr);
                    // Success needs code 0, read from top-level retCode or, when that is absent or
                    // -1, from ret.code. Example: a body with ret.code 0 and no retCode succeeds;
                    // retCode 5 fails with the top-level retMsg in the message.
                    int retCode = jrsp.optInt("retCode", -1);
                    if(retCode == -1) {
                        JSONObject jret = jrsp.optJSONObject("ret");
                        if (jret != null) {
                            retCode = jret.optInt("code", -1);
                        }
                    }

                    if(retCode == 0) {
                        notifySuccess();
                        return;
                    }
                    else {
                        String errMsg = jrsp.optString("retMsg");
                        failedMsg = "responseFail: " + errMsg;
                    }
                } else {
                    failedMsg = "respone body null";
                }
            } else {
                failedMsg = response.toString();
            }
        } catch (Exception e) {
            // Socket errors get a short network message; anything else, including a body that is
            // not valid JSON, keeps the exception text.
            if (e instanceof SocketException ||
                    e instanceof SocketTimeoutException) {
                failedMsg = "网络异常";
            } else {
                failedMsg = "client Exception: " + e.toString();
            }
        } finally {
            // Closed before any retry so each attempt releases its response.
            if (response != null) {
                response.close();
            }
        }

        // Only the last attempt's message reaches the listener.
        if (retryCount > 0) {
            doUpload(upSourceDir);
        } else {
            notifyFailed(failedMsg);
        }
    }

    private String getTempDir() {
        // The trailing slash lets zipName be appended directly.
        return DataCenter.getInstance().getSettings().appContext.getExternalFilesDir("tmp").getAbsolutePath() + "/";
    }

    /**
     * Blocks the calling thread through compression, every attempt and the listener callbacks.
     */
    public void execute() {
        String upSourceDir = sourceDir;
        if (compressMode == CompressMode.COMPRESS_ZIP) {
            try {
                if (TextUtils.isEmpty(zipName)) {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
                    Date date = new Date();
                    date.setTime(System.currentTimeMillis());
                    zipName = format.format(date) + ".zip";
                }

                upSourceDir = getTempDir() + zipName;

                if (this.listener != null) {
                    this.listener.onProgress("正在压缩资源....",0,0,0);
                }

                // fileFilter limits which files from sourceDir enter the archive written at the
                // temp path.
                ZipUtils.compress(sourceDir, upSourceDir, fileFilter);

            } catch (Exception e) {
                // With a listener set, a compression failure is reported and nothing is uploaded.
                if (this.listener != null) {
                    this.listener.onUploadFailed("compress failed");
                    return;
                }
            }
        }
        doUpload(upSourceDir);
    }

    /**
     * Runs execute on the network executor, so listener callbacks arrive on that thread.
     */
    public void executeAsync() {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

}
