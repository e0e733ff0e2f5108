/*
 * Runnable that starts one HTTP download of a cloud file and passes the transport's events on to
 * an InnerDownloadCallback. Callers set the URL and the config before run(). run() records an
 * analytics event and builds the request from the file's size, its bytes already downloaded, its
 * temp path and its retry interval. It then hands the request to the HTTP layer with a listener
 * that updates the status and forwards each event. cancel() clears the HTTP layer and drops the
 * callback, so events that arrive later go nowhere.
 */
package com.privilin.hmcp.cloud.video.job;

import android.content.Context;

import com.privilin.hmcp.business.DownloadFileInfo;
import com.privilin.hmcp.business.DownloadResponseListener;
import com.privilin.hmcp.business.HttpVolleyImpl;
import com.privilin.hmcp.business.IHttp;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJob implements Runnable {

    /**
     * Status codes kept in the status field; only STATUS_DOWNLOADING is read back, through
     * isDownloading().
     */
    public final static int STATUS_IDLE = 0;
    public final static int STATUS_DOWNLOADING = 1;
    public final static int STATUS_FINISH = 2;
    public final static int STATUS_ERROR = 3;
    public final static int STATUS_CANCEL = 4;

    private final static String TAG = DownloadJob.class.getSimpleName();

    private InnerDownloadCallback mCallback;
    private IHttp mHttpImpl;
    private String mCid;
    private final InnerCloudFile mFile;
    private String mUrl;
    private long mDownloadSize;
    private DownloadConfig mDownloadConfig;

    private int status = STATUS_IDLE;

    public DownloadJob(Context context, InnerCloudFile file, InnerDownloadCallback callback) {
        mFile = file;
        mCallback = callback;
        // Each job owns its own HTTP instance, which cancel() clears and then discards.
        mHttpImpl = new HttpVolleyImpl(context, 0);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setConfig(DownloadConfig downloadConfig) {
        mDownloadConfig = downloadConfig;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "download-file: file download executor start");

        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("event", "request download url");
            eventObject.put("file", mFile);
            // The URL is recorded Base64-encoded, not as plain text.
            eventObject.put("url", StringUtils.encodeToBase64String(mUrl));
        } catch (JSONException e) {
        }
        CountlyUtil.recordEvent("12630", eventObject.toString());


        // Passing the bytes already downloaded lets the request continue an earlier partial
        // download into the same temp file.
        DownloadFileInfo downloadFileInfo = new DownloadFileInfo(mFile.cloudFile.getSize(), mFile.downloadedSize,
                mFile.getTempFileNameWithPath(), mUrl, mFile.downloadRetryStrategy.getInterval());
        // mDownloadConfig is dereferenced here, so setConfig() must have been called with a
        // non-null config before run().
        downloadFileInfo.setContentTypeList(mDownloadConfig.contentTypeList);
        mHttpImpl.download(downloadFileInfo, new DownloadResponseListener() {
            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "download-file: request download file success");

                if (mCallback != null) {
                    mCallback.onDownload(mFile);
                }
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "download-file: file download is complete");
                setStatus(STATUS_FINISH);

                if (mCallback != null) {
                    mCallback.onDownloaded(mFile);
                }
            }

            @Override
            public void onProgress(long currentTotal, long totalLength) {
                // Keeps the total length, not the current count; getProgress() returns this value.
                mDownloadSize = totalLength;
                if (mCallback != null) {
                    mCallback.onProgress(mFile, currentTotal, totalLength);
                }
            }

            @Override
            public void onError(int retry, String msg, String eventStr) {
                LogUtils.d(TAG, "download-file: file download error: " + msg);
                setStatus(STATUS_ERROR);

                if (mCallback != null) {
                    mCallback.onDownloadFail(mFile, retry, msg);
                }

                CountlyUtil.recordEvent("12630", eventStr);
            }

            @Override
            public void onHeaders(HashMap<String, String> headers) {
                LogUtils.d(TAG, "download-file: " + JsonUtil.toJsonString(headers));
                CountlyUtil.recordEvent("12630", JsonUtil.toJsonString(headers));
            }

            @Override
            public void onRetry(long retry) {
                if (mCallback != null) {
                    mCallback.onRetry(mFile, retry);
                }
            }
        });

        // Set only after download() returns, once the request has been handed to the HTTP layer.
        setStatus(STATUS_DOWNLOADING);
        LogUtils.d(TAG, "download-file: to request download file");
    }

    public void cancel() {
        // Makes repeated cancel calls no-ops after the first.
        if (status == STATUS_CANCEL) {
            return;
        }

        setStatus(STATUS_CANCEL);

        if (null != mHttpImpl) {
            LogUtils.d(TAG, "download-file: file download request cancel");
            mHttpImpl.clear();
        }
        // Nulling the callback also guards the listener methods: each one checks mCallback, so
        // events arriving after cancel are dropped.
        mHttpImpl = null;
        mCallback = null;

        LogUtils.d(TAG, "download-file: file download executor cancel");
    }

    public boolean isDownloading() {
        return status == STATUS_DOWNLOADING;
    }

    public InnerCloudFile getFile() {
        return mFile;
    }

    public long getProgress() {
        return mDownloadSize;
    }

    private void setStatus(int status) {
        this.status = status;
    }
}
