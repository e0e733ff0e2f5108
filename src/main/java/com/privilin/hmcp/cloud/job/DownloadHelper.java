/*
 * Shared singleton that downloads one CloudFile at a time through an HttpVolleyImpl. It turns the
 * HTTP callbacks into CloudOperationListener and onDownloadListener calls. All state is static,
 * and init() must run before download(), which uses the client, config and retry strategy that
 * init() creates. cancel() clears that one shared client for every caller. Success is reported
 * from the progress callback, and completion separately from onFinish.
 */
package com.privilin.hmcp.cloud.job;

import android.content.Context;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.DownloadFileInfo;
import com.privilin.hmcp.business.DownloadResponseListener;
import com.privilin.hmcp.business.HttpVolleyImpl;
import com.privilin.hmcp.business.IHttp;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.strategy.DownloadRetryStrategy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DownloadHelper {
    private static final String TAG = DownloadHelper.class.getSimpleName();
    private static Context mContext;
    private static IHttp mHttpImpl;
    private static boolean isInited = false;
    public static final String CONTENT_LIST_DEFAULT[] = {"all"};
    //需用户配置的参数文件-下载信息
    private static DownloadConfig mConfig;
    //云空间下载重试策略
    private static DownloadRetryStrategy mDownloadRetryStrategy;

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        public static DownloadHelper instance = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return DownloadHelper.InstanceHolder.instance;
    }

    public void cancel() {
        if (mHttpImpl != null) {
            mHttpImpl.clear();
        }
    }

    private DownloadHelper() {
    }

    public void init(Context context) {
        // Only the first call has any effect; a Context passed to a later call is ignored.
        if (!isInited) {
            this.mContext = context;
            this.mHttpImpl = new HttpVolleyImpl(mContext, 0);
            this.mConfig = new DownloadConfig();
            this.mDownloadRetryStrategy = new DownloadRetryStrategy(mConfig);
            isInited = true;
        }
    }

    public void download(CloudFile cloudFile, CloudOperationListener listener,onDownloadListener downloadListener) {
        // Built from the file's size, 0L, path, URL and the retry interval taken from the
        // strategy.
        DownloadFileInfo downloadFile = new DownloadFileInfo(cloudFile.getSize(), 0L, cloudFile.getPath(), cloudFile.getUrl(), mDownloadRetryStrategy.getInterval());
        // The shared config's content-type list is reset to the single entry "all" on each
        // download.
        mConfig.contentTypeList = new ArrayList<>(Arrays.asList(CONTENT_LIST_DEFAULT));
        downloadFile.setContentTypeList(mConfig.contentTypeList);
        mHttpImpl.download(downloadFile, new DownloadResponseListener() {
            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "download-file: request download file success");
            }

            @Override
            public void onRetry(long retryInterval) {

            }

            @Override
            public void onError(int errorCode, String message, String detailInfo) {
                LogUtils.d(TAG, "download-file: file download error: " + message);
                CountlyUtil.recordEvent("12615", detailInfo);
                if (listener != null) {
                    listener.onError(CloudOperation.DOWNLOAD, "detailInfo=" + detailInfo);

                }
            }

            @Override
            public void onProgress(long totalSize, long progressSize) {
                LogUtils.d(TAG, "download-file: file download progress: " + "fileSize=" + totalSize + ", downloadedSize=" + progressSize);
                // Success is judged by size alone. For example, a total of 2048 reaches success
                // only once 2048 bytes have been reported, while a 0-byte file succeeds on its
                // first report of 0.
                if (totalSize == progressSize) {
                    CountlyUtil.recordEvent("12612");
                    if (listener != null) {
                        listener.onSuccess(CloudOperation.DOWNLOAD, cloudFile);
                    }
                    if(downloadListener != null){
                        downloadListener.onSuccess();
                    }

                }
            }

            @Override
            public void onHeaders(HashMap<String, String> headers) {
                LogUtils.d(TAG, "download-file: " + JsonUtil.toJsonString(headers));
            }


            @Override
            public void onFinish() {
                LogUtils.d(TAG, "download-file: file download is complete");
                CountlyUtil.recordEvent("12616");
                if (listener != null) {
                    listener.onFinish(CloudOperation.DOWNLOAD);

                }
            }
        });
    }
    /**
     * Callback for callers that only need a success signal on top of the CloudOperationListener.
     */
    public interface onDownloadListener{
        void onSuccess();
        void onError();
    }
}
