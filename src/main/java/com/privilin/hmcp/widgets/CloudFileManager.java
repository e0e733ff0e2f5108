package com.privilin.hmcp.widgets;

import android.content.Context;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.BatchUploadWork;
import com.privilin.hmcp.cloud.IBatchFileCheckListener;
import com.privilin.hmcp.cloud.IUploadSummaryListener;
import com.privilin.hmcp.cloud.InternalCloudFile;
import com.privilin.hmcp.cloud.WorkStatus;
import com.privilin.hmcp.cloud.job.CloudFileJob;
import com.privilin.hmcp.cloud.job.DownloadHelper;
import com.privilin.hmcp.cloud.job.JobExecutor;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.BatchCloudOperationListener;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * The session's cloud files: listing, searching, downloading and updating go through the download
 * task (DownloadTaskProxy); single files come down one after another (JobExecutor, DownloadHelper);
 * files go up through the batch upload work over the instance's upload socket.
 */
public class CloudFileManager {
    private static final String TAG = CloudFileManager.class.getSimpleName();
    private final DownloadTaskProxy mDownloadTask;
    private final BatchUploadWork mUploadWork = new BatchUploadWork();
    private final JobExecutor mJobExecutor = new JobExecutor();
    private final CloudFileConfig mUploadConfig = new CloudFileConfig();
    private IWebSocket mWebSocket;

    public CloudFileManager(Context context) {
        mDownloadTask = new DownloadTaskProxy(context);
        DownloadHelper.getInstance().init(context);
        // Fixed upload settings; cid, bid and url stay unset until setSession fills them, so an
        // upload before setSession goes out without them.
        mUploadConfig.ackTimeout = 5000;
        mUploadConfig.fileCacheSize = 8;
        mUploadConfig.fileSegmentCoefficient = 20;
        mUploadConfig.fileSegmentCount = 1;
    }

    /**
     * The session's instance: the upload socket is its ws server (the upload protocol is added to
     * that url), downloads come from its file address.
     */
    public void setSession(String cid, String bid, String wsServerUrl, String fileUrl, HmcpRequest request, IWebSocket webSocket) {
        // upload reads mWebSocket only once the check completes, so it uses the socket set last,
        // not the one set when upload was called.
        mWebSocket = webSocket;
        mUploadConfig.cid = cid;
        mUploadConfig.bid = bid;
        mUploadConfig.url = wsServerUrl;
        mDownloadTask.setCid(cid);
        mDownloadTask.setUrl(fileUrl);
        mDownloadTask.setHmcpRequest(request);
        mDownloadTask.setWebSocketManager(webSocket);
    }

    public DownloadTaskProxy getDownloadTask() {
        return mDownloadTask;
    }

    /**
     * Downloads the file from its own url once the files queued before it are done.
     */
    public void download(CloudFile cloudFile, CloudOperationListener listener) {
        final CloudFileJob job = new CloudFileJob(cloudFile, listener);
        // Each job is a runnable queued on the executor, so downloads run one at a time in the
        // order download was called.
        mJobExecutor.addJob(() -> DownloadHelper.getInstance().download(job.getmCloudFile(), new CloudOperationListener() {
            @Override
            public void onError(CloudOperation operation, String detailInfo) {
                if (job.getmListener() != null) {
                    job.getmListener().onError(operation, detailInfo);
                }
                // An error from DownloadHelper's operation callback also moves the queue on;
                // onFinish and onSuccess only relay to the caller.
                mJobExecutor.startNextJob();
            }

            @Override
            public void onFinish(CloudOperation operation) {
                if (job.getmListener() != null) {
                    job.getmListener().onFinish(operation);
                }
            }

            @Override
            public void onSuccess(CloudOperation operation, CloudFile file) {
                if (job.getmListener() != null) {
                    job.getmListener().onSuccess(operation, file);
                }
            }
        }, new DownloadHelper.onDownloadListener() {
            // The queue advances here whether DownloadHelper reports the file done or failed.
            @Override
            public void onSuccess() {
                mJobExecutor.startNextJob();
            }

            @Override
            public void onError() {
                mJobExecutor.startNextJob();
            }
        }));
        // Only an idle executor is kicked; a running one takes this job when the current one ends.
        if (!mJobExecutor.isRunning()) {
            mJobExecutor.startNextJob();
        }
    }

    /**
     * Checks the pictures, then uploads those that passed; the listener hears the summary.
     */
    public void upload(List<CloudFile> cloudFiles, final IUploadSummaryListener listener) {
        mUploadWork.check(cloudFiles, new IBatchFileCheckListener() {
            @Override
            public void onCheckComplete(List<InternalCloudFile> successFiles, List<InternalCloudFile> failedFiles) {
                // Only files that passed the check are uploaded; the failed ones are handed along
                // so the summary still reports them.
                mUploadWork.batchUploadTaskExecute(mWebSocket, mUploadConfig, successFiles, failedFiles, listener);
            }
        });
    }

    /**
     * One file up, told the way single cloud operations are.
     */
    public void upload(final CloudFile cloudFile, final CloudOperationListener listener) {
        upload(Collections.singletonList(cloudFile), new BatchCloudOperationListener() {
            @Override
            public boolean onHangUp() {
                return false;
            }

            @Override
            public void onUploadComplete(List<FileStatus> successFiles, List<FileStatus> failedFiles) {
                if (listener == null) {
                    return;
                }
                if (successFiles.isEmpty()) {
                    // No success means the first failure's message, or empty text when no failure
                    // was recorded either.
                    listener.onError(CloudOperation.UPLOAD, failedFiles.isEmpty() ? "" : failedFiles.get(0).message);
                } else {
                    listener.onSuccess(CloudOperation.UPLOAD, cloudFile);
                }
                // onFinish follows either outcome here, but an onUploadError gives the caller no
                // onFinish.
                listener.onFinish(CloudOperation.UPLOAD);
            }

            @Override
            public void onUploadError(int errorCode, String message) {
                if (listener != null) {
                    listener.onError(CloudOperation.UPLOAD, errorCode + ":" + message);
                }
            }
        });
    }

    public int getStatus(CloudOperation operation) {
        if (operation == CloudOperation.DOWNLOAD) {
            // Download status depends only on the download task, not on the job queue; callers get
            // the WorkStatus ordinal, so reordering WorkStatus changes these values.
            return (mDownloadTask.isRunning() ? WorkStatus.RUNNING : WorkStatus.IDLE).ordinal();
        }
        return mUploadWork.getStatus().ordinal();
    }

    public void keepAliveTimeUp() {
        mDownloadTask.keepAliveTimeUp();
    }

    public void cancel(CloudOperation operation) {
        LogUtils.d(TAG, "cancel " + operation);
        if (operation == CloudOperation.DOWNLOAD) {
            // The queue is emptied before the running download is cancelled, so any startNextJob
            // from its callbacks finds nothing left to start.
            mJobExecutor.cancelAllJobs();
            DownloadHelper.getInstance().cancel();
            mDownloadTask.cancelDownload(null, null);
        } else {
            // Any operation other than DOWNLOAD interrupts the upload.
            mUploadWork.interrupt();
        }
    }
}
