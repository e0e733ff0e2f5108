/*
 * Downloads a queue of cloud files one at a time on its own HandlerThread and reports progress and
 * results to the app's DownloadLifeCycleCallback on the main looper. After execute passes its
 * checks, each file goes through a chain of posted steps: argument and path checks, a break-point
 * lookup in a per-cid map file, a disk-space check, a forced keep-alive confirmed over the access
 * web-socket, a DownloadJob, and then a MoveFileJob. After that, scheduleTask takes the next file.
 * Jobs and observers report back through the InnerDownloadCallback methods, which mostly post the
 * next step. The queue, the current file, the jobs and the hang-up data are fields shared by these
 * steps.
 */
package com.privilin.hmcp.cloud.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.cloud.video.bean.HangUpData;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.cloud.video.bean.KeepAliveResponseValidation;
import com.privilin.hmcp.cloud.video.job.CheckDownloadProgressJob;
import com.privilin.hmcp.cloud.video.job.DownloadJob;
import com.privilin.hmcp.cloud.video.job.DownloadRetryJob;
import com.privilin.hmcp.cloud.video.job.KeepAliveTimerJob;
import com.privilin.hmcp.cloud.video.job.MoveFileJob;
import com.privilin.hmcp.cloud.video.job.QueryTimerJob;
import com.privilin.hmcp.cloud.video.job.ScanFileJob;
import com.privilin.hmcp.cloud.video.job.WebSocketOpenTimerJob;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.cloud.video.observer.KeepAliveObserver;
import com.privilin.hmcp.cloud.video.observer.QueryObserver;
import com.privilin.hmcp.cloud.video.observer.WebSocketOpenObserver;
import com.privilin.hmcp.cloud.video.strategy.DownloadRetryStrategy;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveRetryStrategy;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveWaitStrategy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.MediaUtil;
import com.privilin.hmcp.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the public IDownloadTask and as the InnerDownloadCallback that its jobs and
 * observers are built with. The callback methods therefore run on whatever thread the caller uses,
 * and most of them only post further work onto mDownloadHandler. Pause, continue, cancel, update
 * and query requests are posted onto that same thread, so they interleave with pipeline steps in
 * post order.
 */
class DownloadTask implements IDownloadTask, InnerDownloadCallback {
    public static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Prefix on log lines from this class so download messages can be filtered together.
     */
    public static final String FILTER_TAG = "download-file: ";
    /**
     * Break-point granularity. Before resuming, checkBreakPoint trims a temp file's length down to
     * a whole multiple of this many bytes (6 x 1024 = 6144).
     */
    private static final int FILE_WRITE_BUFFER = 1024 * 6;
    /**
     * Token given to delayed keep-alive retries. removeMessage can then drop all of them at once
     * on cancel without touching other posted work.
     */
    private static final String TOKEN_START_KEEP_ALIVE_RETRY = "token_start_keep_alive_retry";
    private final Context mContext;
    /**
     * Files still waiting to start. scheduleTask removes entries from the head. Some readers and
     * writers lock on the list itself, but most access happens on the download thread.
     */
    private final ArrayList<InnerCloudFile> mFiles = new ArrayList<>();
    /**
     * Delivers every app-facing callback on the main looper.
     */
    private Handler mainHandler;
    private HandlerThread mHandlerThread;
    /**
     * Every pipeline step is posted here, so steps run one at a time, in post order, on
     * download-task-thread.
     */
    private DownloadHandler mDownloadHandler;

    private DownloadMode mDownloadMode;
    /**
     * IDLE or WORKING. Only WORKING counts as running. checkStatus reads it to decide between
     * starting a new run and just reporting onDownloading.
     */
    private DownloadState mState;
    private DownloadJob mDownloadJob;
    /**
     * The file taken from the queue that has no DownloadJob yet. scheduleTask and the retry
     * callback set it; startDownloadJob and both onDownloadFail overloads clear it. Cancel, pause,
     * update and working-file queries fall back to it when no job is downloading.
     */
    private InnerCloudFile mCurrentInnerCloudFile;
    private DownloadRetryJob mDownloadRetryJob;
    private ScanFileJob mScanFileJob;
    /**
     * Files and cid saved by pauseTask. continueTask restarts them only under the same cid, and
     * getTransferData hands them out.
     */
    private HangUpData mHangUpData;
    private QueryObserver mQueryObserver;
    private WebSocketOpenObserver mAccessOpenObserver;
    private WebSocketOpenTimerJob mAccessOpenTimerJob;
    private WebSocketOpenTimerJob mWsServerOpenTimerJob;
    private WebSocketOpenObserver mWsServerOpenObserver;
    private QueryTimerJob mQueryTimerJob;
    private DownloadLifeCycleCallback mCallbackToApp;
    /**
     * Describes the latest keep-alive request (request time and file). handleKeepAliveResponse
     * ignores replies that do not match it, and setting it to null makes any reply still in flight
     * be ignored.
     */
    private KeepAliveResponseValidation keepAliveResponseValidation;
    private KeepAliveObserver mKeepAliveObserver;
    private KeepAliveTimerJob mKeepAliveTimerJob;
    private CheckDownloadProgressJob mCheckDownloadProgressJob;
    private MoveFileJob mMoveFileJob;

    /**
     * Replaced as a whole by setConfig. The retry and wait strategies, the download job and the
     * progress checker are given whatever object this holds when they are built.
     */
    private DownloadConfig mConfig = new DownloadConfig();//  default config
    private IWebSocket mWebSocketManager;
    private HmcpRequest mHmcpRequest;
    private QueryCallback mQueryCallback;
    /**
     * Base download address. startDownloadJob appends the file's cloud path and name to it.
     */
    private String url;
    private String mCid;
    /**
     * Per-cid temp folder: DOWNLOAD_TEMP_FILE_PATH followed directly by the cid. Temp files and
     * the download map file for that cid are kept here.
     */
    private String mTempDownloadPath;
    /**
     * File handle for the temp folder. checkBreakPoint lists it to find a file's earlier temp
     * file.
     */
    private File defaultDownloadFolder;
    private String mTempMapFileName;

    /**
     * Starts the worker thread right away so mDownloadHandler exists before execute or any query.
     * The main handler is used only to deliver callbacks to the app.
     */
    public DownloadTask(Context context) {
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
        mHandlerThread = new HandlerThread("download-task-thread");
        mHandlerThread.start();
        mDownloadHandler = new DownloadHandler(mHandlerThread.getLooper());
    }

    @Override
    public void execute(final List<CloudFile> cloudFiles, DownloadMode downloadMode, DownloadLifeCycleCallback callbackToApp) {
        LogUtils.d(TAG, FILTER_TAG + "download task execute...");
        // Saved before the checks so a failure report below reaches the app with the right
        // callback and mode.
        mCallbackToApp = callbackToApp;
        mDownloadMode = downloadMode;
        if (mHmcpRequest == null) {
            LogUtils.d(TAG, "download-file: The download task fail, cause mHmcpRequest is null");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(1001, "Not in service");
                }
            });
            return;
        }

        if (mHmcpRequest.isStopPlay) {
            LogUtils.d(TAG, "download-file: The download task fail, cause mHmcpRequest.isStopPlay is true");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(1001, "Not in service");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(mCid)) {
            LogUtils.d(TAG, FILTER_TAG + "The download task fail, cause cid is null");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(1002, "cid is null");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, FILTER_TAG + "The download task fail, download url is null");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(1002, "download url is null");
                }
            });
            return;
        }

        // Runs on the caller's thread. Only the steps after init are posted.
        checkStatus(cloudFiles);
    }

    @Override
    public void cancelDownload(final CloudFile cloudFile, final CancelCallback callback) {
        if (mDownloadHandler == null) {
            if (null != callback) {
                callback.onCancelFail(cloudFile, 1001, "The download task is not ready");
            }

            return;
        }

        if (cloudFile == null) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    cancelTask(callback);
                }
            });
        } else {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    internalCancel(cloudFile, callback);
                }
            });
        }
    }

    @Override
    public void getWorkingFiles(CloudOperation cloudOperation, final WorkingFileCallback callback) {
        if (mDownloadHandler == null) {
            LogUtils.d(TAG, FILTER_TAG + "DownloadHandler is null");
            callback.onWorkingFail(1001, "The download task is not ready");
            return;
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                final List<CloudFile> workFiles = internalWorkingFiles();
                dispatchMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onWorking(workFiles);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void updateFiles(CloudOperation cloudOperation, final List<CloudFile> cloudFiles, final UpdateCallback callback) {
        if (null == callback) {
            LogUtils.d(TAG, "download-file:  update files callback is null");
            return;
        }

        if (!isRunning()) {
            LogUtils.d(TAG, FILTER_TAG + "download task is not running");
            callback.onUpdateFail(1001, "The download task is not ready");
            return;
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                internalUpdateFiles(cloudFiles, callback);
            }
        });
    }

    @Override
    public void queryFiles(QueryCallback callback) {
        // The callback is captured into a final local so the posted runnable can hand it to
        // internalQueryFiles, which stores it for the later answer.
        final QueryCallback queryCallback = callback;
        // go to execute thread
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                internalQueryFiles(queryCallback);
            }
        });
    }

    @Override
    public void scanFile(final String cid, final SearchCallback callback) {
        if (mDownloadHandler == null) {
            LogUtils.d(TAG, "download-file:  " + "Scan file fail cause: the task is not ready");
            if (null != callback) {
                callback.onSearchFail(1001, "Scan file fail cause: the task is not ready");
            }

            return;
        }

        if (mScanFileJob != null) {
            LogUtils.d(TAG, "download-file:  " + "Scan file task is running");
            if (null != callback) {
                callback.onSearchFail(1006, "Scan file task is running");
            }

            return;
        }

        startScanFileJob(cid, callback);
    }

    @Override
    public void keepAliveTimeUp() {
        if (mDownloadHandler == null) {
            LogUtils.d(TAG, "download-file:  " + "The task is not ready");
            return;
        }

        if (mDownloadJob == null || !mDownloadJob.isDownloading()) {
            LogUtils.d(TAG, "download-file:  " + "No file is downloading");
            return;
        }

        // Captured before posting so the failure reports the file that was downloading when time
        // ran out, even if the job changes before the post runs.
        InnerCloudFile downloadingFile = mDownloadJob.getFile();
        String msg = "Cancel " + downloadingFile.cloudFile.getName() + " download cause: Keep alive is time out";
        LogUtils.d(TAG, "download-file:  " + msg);
        CountlyUtil.recordEvent("12630", (msg + "; " + downloadingFile.cloudFile));
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                onDownloadFail(downloadingFile, 1006, "Download time is use up");
            }
        });
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setCid(String cid) {
        this.mCid = cid;
    }

    @Override
    public void setConfig(DownloadConfig config) {
        mConfig = config;
        LogUtils.d(TAG, FILTER_TAG + "config: " + config);
    }

    @Override
    public void setHmcpRequest(HmcpRequest hmcpRequest) {
        mHmcpRequest = hmcpRequest;
    }

    @Override
    public void setWebSocketManager(IWebSocket manager) {
        mWebSocketManager = manager;
    }

    @Override
    public boolean isRunning() {
        return mState == DownloadState.WORKING;
    }

    @Override
    public void pauseTask() {
        if (!isRunning()) {
            return;
        }
        LogUtils.d(TAG, FILTER_TAG + "hang up task");
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                internalHangUp();
            }
        });
    }

    @Override
    public boolean continueTask() {
        LogUtils.d(TAG, FILTER_TAG + "continue task");
        return checkContinueTask();
    }

    /**
     * Repeats the checks of internalContinueTask on the caller's thread so the boolean can be
     * returned at once. The posted internalContinueTask checks again because the retry callback
     * can add to the hang-up list on the download thread in the meantime.
     */
    private boolean checkContinueTask() {
        if (mHangUpData == null) {
            LogUtils.d(TAG, FILTER_TAG + "no paused task");
            return false;
        }

        if (mHangUpData.mHangUpFiles.isEmpty()) {
            // An empty hang-up list is thrown away here, so checkHangUpData reports false from now
            // on.
            mHangUpData = null;
            LogUtils.d(TAG, FILTER_TAG + "no file to continue task");
            return false;
        }

        // A paused run belongs to one cid. After setCid changes it, the paused files are dropped
        // and a task-level 1002 failure is posted, yet false is returned to the caller.
        if (!TextUtils.equals(mHangUpData.mHangUpCid, mCid)) {
            LogUtils.d(TAG, FILTER_TAG + "not match cid to continue task");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    mHangUpData = null;
                    onDownloadFail(1002, "cid not match for task");
                }
            });
            return false;
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                internalContinueTask();
            }
        });
        return true;
    }

    @Override
    public void getTransferData(TransferDataCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "transfer data");
        final TransferDataCallback cb = callback;
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                internalTransferData(cb);
            }
        });
    }

    @Override
    public DownloadMode getMode() {
        return mDownloadMode;
    }

    @Override
    public boolean checkHangUpData() {
        return mHangUpData != null;
    }

    /**
     * Prepares the per-cid temp folder and rebuilds the queue from cloudFiles. Returns false only
     * when the default save path or the temp path is empty; checkStatus turns that into an IO
     * failure with code 1003.
     */
    private boolean initTask(List<CloudFile> cloudFiles) {
        if (TextUtils.isEmpty(InnerCloudFile.DOWNLOAD_DEFAULT_PATH)) {
            LogUtils.d(TAG, FILTER_TAG + "DOWNLOAD_DEFAULT_PATH folder is null");
            CountlyUtil.recordEvent("12630", "DOWNLOAD_DEFAULT_PATH folder is null");
            return false;
        }

        // Each cid gets its own temp folder, holding its temp files and its map file.
        mTempDownloadPath = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH + mCid;
        if (TextUtils.isEmpty(mTempDownloadPath)) {
            String msg = "create cid folder error: " + (TextUtils.isEmpty(mCid) ? "cid is null" : "folder is null");
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            return false;
        }

        defaultDownloadFolder = new File(mTempDownloadPath);
        if (!defaultDownloadFolder.exists()) {
            defaultDownloadFolder.mkdirs();
        }

        // The queue is replaced, not added to, so entries from an earlier run are dropped.
        mFiles.clear();
        mFiles.addAll(initFiles(cloudFiles));

        return true;
    }

    /**
     * Starts a run when the task is IDLE. WORKING is set before init, so any later execute is
     * treated as hitting a running task and its files are not queued; the caller only receives
     * onDownloading. A failed init goes back to IDLE so execute can be tried again. On success
     * onStart goes to the app and createMapFile is posted.
     */
    private void checkStatus(final List<CloudFile> cloudFiles) {
        if (mState == DownloadState.WORKING) {
            LogUtils.d(TAG, FILTER_TAG + "download task is running...");
            onRunning(cloudFiles);
            return;
        }

        LogUtils.d(TAG, FILTER_TAG + "download task init");
        mState = DownloadState.WORKING;
        if (!initTask(cloudFiles)) {
            LogUtils.d(TAG, FILTER_TAG + "task init fail");
            mState = DownloadState.IDLE;
            if (mCallbackToApp != null) {
                mCallbackToApp.onFail(mDownloadMode, 1003, "IO exception");
            }

            return;
        }

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCallbackToApp != null) {
                    mCallbackToApp.onStart(mDownloadMode);
                }
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                createMapFile();
            }
        });
    }

    /**
     * Wraps each non-null CloudFile with its own DownloadRetryStrategy and the temp folder. The
     * caller's CloudFile objects are changed in place. An empty path means the file goes to the
     * gallery under DOWNLOAD_DEFAULT_PATH. Any other path gets a trailing slash so a file name can
     * be appended, e.g. "/sdcard/Movies" becomes "/sdcard/Movies/".
     */
    private List<InnerCloudFile> initFiles(List<CloudFile> cloudFiles) {
        List<InnerCloudFile> files = new ArrayList<>();
        for (CloudFile f : cloudFiles) {
            if (null == f) {
                continue;
            }

            InnerCloudFile innerCloudFile = new InnerCloudFile();
            innerCloudFile.cloudFile = f;
            innerCloudFile.downloadRetryStrategy = new DownloadRetryStrategy(mConfig);
            if (TextUtils.isEmpty(innerCloudFile.cloudFile.getPath())) {
                innerCloudFile.isSaveToGallery = true;
                innerCloudFile.cloudFile.setPath(InnerCloudFile.DOWNLOAD_DEFAULT_PATH);
            } else {
                String path = innerCloudFile.cloudFile.getPath();
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                innerCloudFile.cloudFile.setPath(path);
            }

            innerCloudFile.tempPath = mTempDownloadPath;
            files.add(innerCloudFile);
        }

        return files;
    }

    /**
     * Used only by handleExceptionStata. It stops the scan and query jobs and empties the queue,
     * but does not touch the download, keep-alive or retry jobs.
     */
    private void releaseTask() {
        LogUtils.d(TAG, "download-file:  release download task...");
        releaseJob();
        mFiles.clear();
        LogUtils.d(TAG, FILTER_TAG + "clear download files");
        mState = DownloadState.IDLE;
    }

    /**
     * Ends a download run. It clears the mode, cancels the download, progress, move, keep-alive
     * timer and retry jobs, empties the queue and returns to IDLE. Scan and query jobs are left
     * running, so a query can outlive the download run.
     */
    private void releaseDownload() {
        LogUtils.d(TAG, "download-file:  release download task...");

        mDownloadMode = null;
        cancelDownloadJob();
        cancelProgressChecker();
        cancelMoveFileJob();

        cancelKeepAliveTimerJob();
        cancelDownloadRetryJob();

        mFiles.clear();
        LogUtils.d(TAG, FILTER_TAG + "clear download files");
        mState = DownloadState.IDLE;
    }

    private void releaseJob() {
        cancelScanFileJob();
        cancelQueryTimerJob();
    }

    /**
     * Collects every unfinished file (the retry-waiting file, then the downloading or current
     * file, then the queue) and stops its work. Files are keyed by their string form so a file
     * seen in two places is returned once. The returned order follows HashMap iteration, not queue
     * order. Temp files and map entries are kept.
     */
    private ArrayList<CloudFile> internalPauseTask() {
        ArrayList<CloudFile> cloudFiles = new ArrayList<>();

        // stop keep alive and cancel keep alive job
        if (mContext != null && NetworkUtil.isNetworkConnected(mContext)) {
            stopKeepAlive();
        }
        cancelAccessOpenTimerJob();
        cancelKeepAliveTimerJob();

        Map<String, CloudFile> tempCloudFileMap = new HashMap<>();

        if (mDownloadRetryJob != null) {
            InnerCloudFile innerCloudFile = mDownloadRetryJob.getFile();
            if (null != innerCloudFile && null != innerCloudFile.cloudFile) {
                String key = innerCloudFile.cloudFile.toString();
                if (!tempCloudFileMap.containsKey(key)) {
                    tempCloudFileMap.put(key, innerCloudFile.cloudFile);
                }
            }

            // to cancel download retry job
            cancelDownloadRetryJob();
        }

        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            CloudFile cloudFile = mDownloadJob.getFile().cloudFile;
            // A downloading file is kept for resumption only when cancelDownloadingFile actually
            // stopped it.
            if (cancelDownloadingFile(cloudFile)) {
                String key = cloudFile.toString();
                if (!tempCloudFileMap.containsKey(key)) {
                    tempCloudFileMap.put(key, cloudFile);
                }
            }
        } else if (mCurrentInnerCloudFile != null) {
            String key = mCurrentInnerCloudFile.cloudFile.toString();
            if (!tempCloudFileMap.containsKey(key)) {
                tempCloudFileMap.put(key, mCurrentInnerCloudFile.cloudFile);
            }
        }

        synchronized (mFiles) {
            for (InnerCloudFile innerCloudFile : mFiles) {
                String key = innerCloudFile.toString();
                if (!tempCloudFileMap.containsKey(key)) {
                    tempCloudFileMap.put(key, innerCloudFile.cloudFile);
                }
            }

            mFiles.clear();
        }

        for (CloudFile cloudFile : tempCloudFileMap.values()) {
            cloudFiles.add(cloudFile);
        }

        // Goes IDLE without deleting temp files or map entries, so checkBreakPoint can find them
        // when continueTask restarts these files.
        mState = DownloadState.IDLE;
        return cloudFiles;
    }

    /**
     * Cancels the whole task. It stops the keep-alive and the access-open wait, drops whichever of
     * the downloading job, retry job or keep-alive-phase file is active, empties the queue and
     * reports every dropped file in a single onCanceled. When anything was dropped, scheduleTask
     * then finds an empty queue and finishes the run through onDownloadFinish.
     */
    private void cancelTask(final CancelCallback callback) {
        final List<CloudFile> cloudFiles = new ArrayList<>();

        // to stop keep alive and cancel keep alive timer task
        stopKeepAlive();
        cancelKeepAliveTimerJob();

        releaseAccessOpenObserver();
        cancelAccessOpenTimerJob();

        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            CloudFile downloadFile = mDownloadJob.getFile().cloudFile;
            if (cancelDownloadingFile(downloadFile)) {
                cloudFiles.add(downloadFile);
            }
        } else if (mDownloadRetryJob != null) {
            // A file waiting on its download retry is cancelled with the retry job.
            cloudFiles.add(mDownloadRetryJob.getFile().cloudFile);
            cancelDownloadRetryJob();
        } else if (mCurrentInnerCloudFile != null) {
            // A file in its keep-alive phase has no job yet: its keep-alive reply and retry are
            // dropped.
            cloudFiles.add(mCurrentInnerCloudFile.cloudFile);
            mCurrentInnerCloudFile = null;
            keepAliveResponseValidation = null;
            removeMessage(TOKEN_START_KEEP_ALIVE_RETRY);
        }

        synchronized (mFiles) {
            for (InnerCloudFile file : mFiles) {
                cloudFiles.add(file.cloudFile);
            }

            mFiles.clear();
        }

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onCanceled(cloudFiles);
                }
            }
        });

        if (!cloudFiles.isEmpty()) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    scheduleTask();
                }
            });
        }
    }

    /**
     * Returns true when the matching download or retry was stopped. In that case the keep-alive
     * stop is sent and its timer is dropped, because no file now needs the extra time. The
     * DownloadJob reference is cleared here, so cancelDownloadJob later has nothing to cancel.
     */
    private boolean cancelDownloadingFile(CloudFile cancelFile) {
        boolean doCancel = true;
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            LogUtils.d(TAG, FILTER_TAG + "prepare to cancel downloading file");
            CloudFile downloadingFile = mDownloadJob.getFile().cloudFile;
            LogUtils.d(TAG, FILTER_TAG + "downloading file=" + downloadingFile + "; cancel file=" + cancelFile);
            // Only a file with the same name as the running one (or the one waiting on its retry)
            // is cancelled. Any other name leaves the download untouched and returns false.
            if (downloadingFile.getName().equals(cancelFile.getName())) {
                mDownloadJob.cancel();
                mDownloadJob = null;
            } else {
                doCancel = false;
            }
        } else if (mDownloadRetryJob != null && mDownloadRetryJob.getFile().cloudFile.getName().equals(cancelFile.getName())) {
            LogUtils.d(TAG, FILTER_TAG + "cancel retry download file");
            cancelDownloadRetryJob();
        } else {
            doCancel = false;
            LogUtils.d(TAG, FILTER_TAG + "no downloading file to cancel");
        }

        if (doCancel) {
            stopKeepAlive();
            cancelKeepAliveTimerJob();
        }

        return doCancel;
    }

    /**
     * Looks for the file in three places in turn: the queue, then the downloading or retry-waiting
     * file, then the file in its keep-alive phase. A queued file is simply removed and reported. A
     * match in either of the other two reports onCanceled and moves the pipeline on. An empty name
     * fails with 1002, and no match fails with 1006.
     */
    private void internalCancel(final CloudFile cancelFile, final CancelCallback callback) {
        if (TextUtils.isEmpty(cancelFile.getName())) {
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onCancelFail(cancelFile, 1002, "The file name is null");
                    }
                }
            });
            return;
        }

        final List<CloudFile> cloudFile = new ArrayList<>();
        cloudFile.add(cancelFile);

        int index = -1;
        if (!mFiles.isEmpty()) {
            // from download files
            synchronized (mFiles) {
                int size = mFiles.size();
                for (int i = 0; i < size; i++) {
                    InnerCloudFile f = mFiles.get(i);
                    // A queue entry matches on name, and on path only when the request gives one.
                    // For example, a request for "a.mp4" with no path removes the first queued
                    // "a.mp4" in any save folder.
                    boolean isNameEqual = f.cloudFile.getName().equals(cancelFile.getName());
                    boolean isPathEqual = true;
                    if (!TextUtils.isEmpty(cancelFile.getPath())) {
                        isPathEqual = f.cloudFile.getPath().equals(cancelFile.getPath());
                    }

                    if (isNameEqual && isPathEqual) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    if (index < mFiles.size()) {
                        mFiles.remove(index);
                    } else {
                        index = -1;
                    }
                }
            }
        }

        if (index != -1) {
            // remove file from download files success
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onCanceled(cloudFile);
                    }
                }
            });
            return;
        }

        // Not found in the queue. If the active download does not match either, the request can
        // only match the keep-alive-phase file, using the same name and path rule as the queue.
        boolean onCancel = cancelDownloadingFile(cancelFile);
        if (!onCancel) {
            if (mCurrentInnerCloudFile == null) {
                dispatchMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onCancelFail(cancelFile, 1006, "The file is not exist");
                        }
                    }
                });
                return;
            }

            boolean isNameEqual = mCurrentInnerCloudFile.cloudFile.getName().equals(cancelFile.getName());
            boolean isPathEqual = true;
            if (!TextUtils.isEmpty(cancelFile.getPath())) {
                isPathEqual = mCurrentInnerCloudFile.cloudFile.getPath().equals(cancelFile.getPath());
            }

            if (!isNameEqual || !isPathEqual) {
                dispatchMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onCancelFail(cancelFile, 1006, "The file is not exist");
                        }
                    }
                });
                return;
            }
        }

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onCanceled(cloudFile);
                }
            }
        });

        // While the access socket is still being awaited, its open handler will run scheduleTask
        // for the remaining queue. So this method stops here unless the queue is now empty, in
        // which case the wait itself is dropped.
        if (mAccessOpenObserver != null && mAccessOpenTimerJob != null) {
            if (!mFiles.isEmpty()) {
                return;
            }

            releaseAccessOpenObserver();
            cancelAccessOpenTimerJob();
        }

        // Drops any delayed keep-alive retry, which would otherwise restart keep-alive for the
        // cancelled file.
        removeMessage(TOKEN_START_KEEP_ALIVE_RETRY);

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                scheduleTask();
            }
        });
    }

    /**
     * Makes sure the per-cid map file exists before any step reads it or appends to it, then waits
     * for the access socket before scheduling the first file. A failure here sets IDLE and reports
     * 1003 directly from the download thread.
     */
    private void createMapFile() {
        mTempMapFileName = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(mTempMapFileName)) {
            LogUtils.d(TAG, FILTER_TAG + "download map file name is null");
            CountlyUtil.recordEvent("12630", "download map file name is null");
            mState = DownloadState.IDLE;
            if (mCallbackToApp != null) {
                mCallbackToApp.onFail(mDownloadMode, 1003, "IO exception");
            }
            return;
        }

        File file = null;
        try {
            file = new File(mTempMapFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            file = null;
        }

        if (file == null) {
            LogUtils.d(TAG, FILTER_TAG + "download map file create fail");
            CountlyUtil.recordEvent("12630", "download map file create fail");
            mState = DownloadState.IDLE;
            if (mCallbackToApp != null) {
                mCallbackToApp.onFail(mDownloadMode, 1003, "IO exception");
            }
            return;
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                checkWebSocketState(new Runnable() {
                    @Override
                    public void run() {
                        scheduleTask();
                    }
                });
            }
        });
    }

    /**
     * The point where the pipeline moves forward. An empty queue finishes the run; otherwise the
     * head file becomes mCurrentInnerCloudFile and its preparation is posted. Moved, move-failed,
     * failed, cancelled and skipped files all come back here.
     */
    private void scheduleTask() {
        if (mFiles.isEmpty()) {
            // no file left to download
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFinish();
                }
            });
        } else {
            LogUtils.d(TAG, FILTER_TAG + "get download file from file list");
            final InnerCloudFile innerCloudFile = mFiles.remove(0);
            mCurrentInnerCloudFile = innerCloudFile;
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    prepareDownloadFile(innerCloudFile);
                }
            });
        }
    }

    /**
     * Checks a file before any network work. Each failure goes through the per-file
     * onDownloadFail, which reports it, clears its temp data and schedules the next file, so one
     * bad entry does not stop the queue.
     */
    private void prepareDownloadFile(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "prepare to download file: " + innerCloudFile);
        if (innerCloudFile == null) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(null, 1002, "The file is null");
                }
            });
            return;
        }

        final CloudFile cloudFile = innerCloudFile.cloudFile;
        if (TextUtils.isEmpty(cloudFile.getName())) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1002, "illegal argument error: name is null");
                }
            });
            return;
        }

        // The save folder must be writable. A missing folder is created, and a folder that cannot
        // be created counts as not writable.
        boolean pathCanWrite;
        File translatePath = new File(cloudFile.getPath());
        if (translatePath.exists()) {
            pathCanWrite = translatePath.canWrite();
        } else {
            pathCanWrite = translatePath.mkdirs();
        }

        if (!pathCanWrite) {
            LogUtils.d(TAG, FILTER_TAG + "illegal argument error: path can`t write, " + cloudFile.getPath());
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1002, "illegal argument error: path can`t write");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(cloudFile.getCloudPath())) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1002, "illegal argument error: cloudPath is null");
                }
            });
            return;
        }

        // A size of zero or less means the size is unknown. The space check and the map entry both
        // need it.
        if (cloudFile.getSize() <= 0) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1002, "illegal argument error: size is null");
                }
            });
            return;
        }

        boolean error = false;
        try {
            if (cloudFile.getSize() <= 0) {
                error = true;
            }
        } catch (NumberFormatException e) {
        }

        if (error) {
            final String msg = "illegal argument error: size=" + cloudFile.getSize();
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1002, msg);
                }
            });
            return;
        }

        // The requested keep-alive time is limited to the range 60 to 3600, and 0 means the config
        // default is used. For example, 30 becomes 60, 5000 becomes 3600, and 600 stays 600.
        long time = innerCloudFile.cloudFile.getDownloadTime();
        if (time != 0) {
            if (time < 60) {
                time = 60;
            } else if (time > 3600) {
                time = 3600;
            }
            innerCloudFile.cloudFile.setDownloadTime(time);

            final String msg = "reset keep alive time: " + innerCloudFile.cloudFile.getDownloadTime();
            LogUtils.d(TAG, FILTER_TAG + msg);
        } else {
            innerCloudFile.cloudFile.setDownloadTime(mConfig.keepAliveDefaultTime);
        }

        // A fresh temp name taken from the current time in milliseconds. checkBreakPoint replaces
        // it with the recorded name when this file was started before.
        innerCloudFile.tempFileName = System.currentTimeMillis() + ".tmp";
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                checkBreakPoint(innerCloudFile);
            }
        });
    }

    /**
     * Looks the file up by name in the map file. If an entry exists, its temp name is reused, and
     * the temp file's length, trimmed down to a whole multiple of FILE_WRITE_BUFFER, becomes the
     * resume offset. Any exception while reading fails the file with 1003.
     */
    private void checkBreakPoint(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "check file break-point, file name: " + innerCloudFile.cloudFile.getName());
        // Reset first so a retried file that finds no temp file starts from zero instead of
        // keeping an older offset.
        innerCloudFile.downloadedSize = 0L;
        Exception exception = null;
        try {
            CloudFile cloudFile = innerCloudFile.cloudFile;
            Map<String, InnerCloudFile> serialMap = getDownloadMaps(1);
            InnerCloudFile dcf = serialMap.get(cloudFile.getName());
            if (dcf != null) {
                LogUtils.d(TAG, FILTER_TAG + "check file break-point, the " + cloudFile.getName() + " find in file-map, tmp name: "
                        + dcf.tempFileName);
                innerCloudFile.tempFileName = dcf.tempFileName;

                final String tempName = innerCloudFile.tempFileName;
                if (!TextUtils.isEmpty(tempName)) {
                    File[] tempFiles = defaultDownloadFolder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.equals(tempName);
                        }
                    });

                    if (null != tempFiles && tempFiles.length > 0) {
                        LogUtils.d(TAG, FILTER_TAG + "find tmp file from sdcard");
                        long size = tempFiles[0].length();
                        // For example, a 20000-byte temp file resumes at 18432 (3 x 6144),
                        // dropping the 1568-byte partial block. A temp file of 6144 bytes or less
                        // restarts from 0.
                        innerCloudFile.downloadedSize = size > FILE_WRITE_BUFFER ? (size - size % FILE_WRITE_BUFFER) : 0L;
                        LogUtils.d(TAG, FILTER_TAG + "the tmp file break point: " + innerCloudFile.downloadedSize);
                    } else {
                        LogUtils.d(TAG, FILTER_TAG + "not find tmp file from sdcard");
                    }
                }
            } else {
                LogUtils.d(TAG, FILTER_TAG + "check file break-point, the " + cloudFile.getName() + " not find in file-map");
            }
        } catch (Exception e) {
            exception = e;
        }

        if (exception != null) {
            final String exceptionMsg = Log.getStackTraceString(exception);
            LogUtils.d(TAG, FILTER_TAG + "check file break-point exception： " + exceptionMsg);

            CountlyUtil.recordEvent("12630", exceptionMsg);

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1003, "IO error");
                }
            });

            return;
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                checkDiskStorage(innerCloudFile);
            }
        });
    }

    /**
     * Requires room for the rest of the download, plus one full copy of the file, plus a 20 MB
     * reserve (20 x 1024 x 1024 bytes), and this total must be strictly less than the available
     * bytes. For example, a 100 MB file with 40 MB already downloaded needs 60 + 100 + 20 = 180
     * MB; starting from zero it needs 200 + 20 = 220 MB.
     */
    private void checkDiskStorage(final InnerCloudFile innerCloudFile) {
        CloudFile cloudFile = innerCloudFile.cloudFile;
        final long fileTotalSize = cloudFile.getSize();
        long downloadNeedSize;
        if (innerCloudFile.downloadedSize > 0L) {
            // break point
            downloadNeedSize = fileTotalSize - innerCloudFile.downloadedSize + fileTotalSize;
        } else {
            // no break point
            downloadNeedSize = 2 * fileTotalSize;
        }

        // keep 20 MB in reserve
        downloadNeedSize += 20971520L;

        long avStateSize = getDiskAvailableStorage();
        // -1 means the storage could not be read or is not mounted. The file fails with 1003 and
        // the queue moves on.
        if (avStateSize == -1) {
            // storage state unknown
            String msg = "external storage state error, state: " + Environment.getExternalStorageState();
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1003, msg);
                }
            });
            return;
        }

        String msg = "check external storage: block available total=" + avStateSize + "; file size=" + fileTotalSize + "; download need storage=" + downloadNeedSize;
        LogUtils.d(TAG, FILTER_TAG + msg);
        CountlyUtil.recordEvent("12630", msg);

        boolean diskEnough = downloadNeedSize < avStateSize;
        if (!diskEnough) {
            msg = "is not enough storage to download file: " + innerCloudFile;
            LogUtils.d(TAG, FILTER_TAG + msg);

            // Unlike the other checks, lack of space fails the whole task (the task-level
            // onDownloadFail with 1005). That releases the queue instead of moving to the next
            // file.
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(1005, "Not enough external storage");
                }
            });
            return;
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                // Each file starts keep-alive with fresh retry and wait strategies, so attempt
                // counts do not carry over from the previous file.
                startKeepAlive(innerCloudFile, new KeepAliveRetryStrategy(mConfig), new KeepAliveWaitStrategy(mConfig));
            }
        });
    }

    /**
     * Builds the address as url + cloud path + name, adding a slash to the cloud path when it
     * lacks one. For example, cloud path "videos" and name "a.mp4" give url + "videos/a.mp4". Any
     * older job is cancelled first, and a job still downloading at that point is recorded as an
     * error event.
     */
    private void startDownloadJob(final InnerCloudFile innerCloudFile) {
        String cloudPath = innerCloudFile.cloudFile.getCloudPath();
        String fileName = innerCloudFile.cloudFile.getName();
        if (!cloudPath.endsWith("/")) {
            cloudPath = cloudPath + "/";
        }

        String httpUrl = url + cloudPath + fileName;
        String msg = "download url: " + httpUrl;
        LogUtils.d(TAG, FILTER_TAG + msg);

        CountlyUtil.recordEvent("12630", msg);

        if (mDownloadJob != null) {
            if (mDownloadJob.isDownloading()) {
                msg = mDownloadJob.getFile().cloudFile.getName() + " is downloading when the next file to download";

                LogUtils.e(TAG, "download-file:  " + msg);

                CountlyUtil.recordEvent("12630", msg);
            }

            mDownloadJob.cancel();
            mDownloadJob = null;
        }

        // From here on the file is tracked through mDownloadJob. Cancel, pause and queries check
        // the job first and fall back to this field only when no job is downloading.
        mCurrentInnerCloudFile = null;
        mDownloadJob = new DownloadJob(mContext, innerCloudFile, this);
        mDownloadJob.setUrl(httpUrl);
        mDownloadJob.setCid(mCid);
        mDownloadJob.setConfig(mConfig);
        // The job is a Runnable posted onto the download thread. It reports back through
        // onDownload, onProgress, onDownloaded, onRetry and onDownloadFail.
        nextStepPost(mDownloadJob);
    }

    /**
     * Besides cancelling, the job is removed from the handler, so a job that was posted but has
     * not started yet never runs.
     */
    private void cancelDownloadJob() {
        if (mDownloadJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel download job");
            mDownloadJob.cancel();

            if (null != mDownloadHandler) {
                mDownloadHandler.removeCallbacks(mDownloadJob);
            }

            mDownloadJob = null;
        }
    }

    /**
     * Removes a failed file's map entry and temp file so a later attempt starts from zero. Returns
     * early when the file or its temp file name is missing.
     */
    private void deleteTmpFile(InnerCloudFile innerCloudFile) {
        if (null == innerCloudFile)  {
            return;
        }

        String tmpFileName = innerCloudFile.getTempFileNameWithPath();
        if (TextUtils.isEmpty(tmpFileName)) {
            return;
        }

        String msg = "delete tmp file: " + tmpFileName;
        LogUtils.d(TAG, FILTER_TAG + msg);

        // delete file map
        deleteDownloadMap(innerCloudFile);

        File file = new File(tmpFileName);
        if (file.exists()) {
            LogUtils.d(TAG, FILTER_TAG + "delete tmp file: " + file.delete());
        } else {
            LogUtils.d(TAG, FILTER_TAG + "no tmp file to delete");
        }
    }

    /**
     * Lists the downloading file, or else the keep-alive-phase file, followed by the queue in
     * order. A file waiting on a retry job is not included.
     */
    private List<CloudFile> internalWorkingFiles() {
        List<CloudFile> cloudFiles = new ArrayList<>();

        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            LogUtils.d(TAG, FILTER_TAG + "get downloading file");
            cloudFiles.add(mDownloadJob.getFile().cloudFile);
        } else if (mCurrentInnerCloudFile != null) {
            cloudFiles.add(mCurrentInnerCloudFile.cloudFile);
        }

        synchronized (mFiles) {
            for (InnerCloudFile innerCloudFile : mFiles) {
                cloudFiles.add(innerCloudFile.cloudFile);
            }
        }

        return cloudFiles;
    }

    /**
     * Replaces the queue while keeping the file in progress. A list entry with the same cloud path
     * + name as that file only updates its save path; every other entry becomes the new queue. The
     * callback receives the in-progress file first, then the new queue. For example, with
     * "v/a.mp4" in progress and the list [v/a.mp4 to "/x", v/b.mp4], a's path becomes "/x/" and
     * the queue becomes [b].
     */
    private void internalUpdateFiles(final List<CloudFile> cloudFiles, final UpdateCallback callback) {
        if (cloudFiles == null || cloudFiles.isEmpty()) {
            LogUtils.d(TAG, "download-file:  update files callback is null");
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onUpdateFail(1002, "The file list is null or size is 0");
                    }
                }
            });

            return;
        }

        if (!isRunning()) {
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onUpdateFail(1001, "The download task is not running");
                    }
                }
            });
            return;
        }

        InnerCloudFile updateFile = null;
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            updateFile = mDownloadJob.getFile();
        } else {
            // With no active download, any pending retry is cancelled and the keep-alive-phase
            // file, if there is one, is treated as the file in progress.
            cancelDownloadRetryJob();
            updateFile = mCurrentInnerCloudFile;
        }

        String oldFilterKey = updateFile != null ? (updateFile.cloudFile.getCloudPath() + updateFile.cloudFile.getName()) : "";
        List<CloudFile> newCloudFilesList = new ArrayList<>();
        for (CloudFile cloudFile : cloudFiles) {
            String newFilterKey = cloudFile.getCloudPath() + cloudFile.getName();
            if (oldFilterKey.equals(newFilterKey)) {
                String oldPath = updateFile.cloudFile.getPath();
                String newPath = cloudFile.getPath();
                // An empty path on either side stands for DOWNLOAD_DEFAULT_PATH, so "empty"
                // against "default" counts as no change.
                if (TextUtils.isEmpty(oldPath)) {
                    oldPath = InnerCloudFile.DOWNLOAD_DEFAULT_PATH;
                    updateFile.cloudFile.setPath(oldPath);
                }

                if (TextUtils.isEmpty(newPath)) {
                    newPath = InnerCloudFile.DOWNLOAD_DEFAULT_PATH;
                    cloudFile.setPath(newPath);
                }

                String msg = "downloading path=" + oldPath + ", update path=" + newPath;
                LogUtils.d(TAG, FILTER_TAG + msg);

                // A changed path is stored with a trailing separator, the same form initFiles
                // gives, so a file name can be appended to it.
                if (!oldPath.equals(newPath)) {
                    if (!newPath.endsWith("/")) {
                        newPath = newPath + File.separator;
                    }
                    updateFile.cloudFile.setPath(newPath);
                    LogUtils.d(TAG, FILTER_TAG + "update downloading file path");
                } else {
                    if (!oldPath.endsWith("/")) {
                        oldPath = oldPath + File.separator;
                        updateFile.cloudFile.setPath(oldPath);
                        LogUtils.d(TAG, FILTER_TAG + "reset downloading file path");
                    }
                }
            } else {
                newCloudFilesList.add(cloudFile);
            }
        }

        // Every new queued entry gets a fresh retry strategy and a normalized path, the same as at
        // execute.
        synchronized (mFiles) {
            mFiles.clear();
            mFiles.addAll(initFiles(newCloudFilesList));
        }

        if (updateFile != null) {
            newCloudFilesList.add(0, updateFile.cloudFile);
        }

        final List<CloudFile> updateCloudFiles = newCloudFilesList;
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onUpdated(updateCloudFiles);
                }
            }
        });
    }

    /**
     * Sends the list request over the ws-server socket and waits for an answer through
     * onQuerySuccess, onQueryFail or onQueryTimeOut. The callback is kept in mQueryCallback for
     * that later answer. A query that is still waiting (an observer or ws-server open timer
     * exists) makes the new one fail with 1001. When the socket is down, this method runs again
     * after it opens.
     */
    private void internalQueryFiles(QueryCallback callback) {
        mQueryCallback = callback;

        if (mWebSocketManager == null) {
            LogUtils.e(TAG, "cloud-file: query cloud file error: "
                    + "WebSocketManager is null");

            CountlyUtil.recordEvent("12647",
                    "fail; " + "query cloud file error: WebSocketManager is null");

            if (callback != null) {
                callback.onQueryFail(1001, "web-socket is not init");
            }
            return;
        }

        if (mQueryObserver != null || mWsServerOpenTimerJob != null) {
            // wait for query order feedback
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mQueryCallback != null) {
                        mQueryCallback.onQueryFail(1001, "wait for query result");
                    }
                }
            });
            return;
        }

        if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    checkWsServerSocketState(new Runnable() {
                        @Override
                        public void run() {
                            internalQueryFiles(mQueryCallback);
                        }
                    });
                }
            });
            return;
        }

        String queryOrderMessage = null;
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("type", "download_file");
            object.put("event", "download_file_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object != null) {
            queryOrderMessage = object.toString();
        }

        LogUtils.d(TAG, FILTER_TAG + "query cloud file order: " + queryOrderMessage);

        // The 5000 ms timer is started before the observer is added and the message sent, so a
        // reply that never arrives still ends the query.
        startQueryTimerJob();

        mWebSocketManager.addObserver(
                WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                createQueryObserver());
        mWebSocketManager.sendTextMessage(
                WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                queryOrderMessage);
    }

    // return -1 if the storage can't be read, else return the available bytes
    private long getDiskAvailableStorage() {
        long availableStorage = -1;
        try {
            String externalStorageState = Environment.getExternalStorageState();

            // Measured on the app's external files folder. A null folder returns -1 at once.
            File sdcardPath = mContext.getExternalFilesDir(null);
            if (sdcardPath == null) {
                return -1;
            }

            StatFs statFs = new StatFs(sdcardPath.getPath());

            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                // Bytes = block size x available blocks. The cast to long keeps the product out of
                // int range trouble: for example, 4096 x 1,000,000 blocks = 4,096,000,000, which
                // is above the int maximum.
                availableStorage = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            } else {
                LogUtils.d(TAG, FILTER_TAG + "external storage state is not MEDIA_MOUNTED");
                CountlyUtil.recordEvent("12630", "external storage state is not MEDIA_MOUNTED");
            }
        } catch (Exception e) {
            String msg = "get external storage exception: " + e;
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
        }

        return availableStorage;
    }

    /**
     * Runs once the keep-alive start is confirmed. It appends one JSON line for the file (its temp
     * name, its name, and its CloudFile fields under "data") to the map file, so checkBreakPoint
     * can find the temp file on a later attempt. Then it posts startDownloadJob. A write error is
     * only printed, and the download still starts.
     */
    private void insertDownloadMap(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "insert map data: " + innerCloudFile.tempFileName);
        String mapFile = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(mapFile)) {
            LogUtils.d(TAG, FILTER_TAG + "insert download map data fail, cause: tmp map file name is null");
            CountlyUtil.recordEvent("12630", "insert download map data fail, cause: tmp map file name is null");
            onDownloadFail(innerCloudFile, 1003, "IO error");
            return;
        }

        String content = null;
        String errorMessage = "";
        try {
            CloudFile cloudFile = innerCloudFile.cloudFile;
            JSONObject dataObject = new JSONObject();
            dataObject.put("name", cloudFile.getName());
            dataObject.put("path", cloudFile.getPath());
            dataObject.put("cloudPath", cloudFile.getCloudPath());
            dataObject.put("size", cloudFile.getSize());
            dataObject.put("duration", cloudFile.getVideoDuration());
            dataObject.put("type", cloudFile.getFileType());

            JSONObject mapObject = new JSONObject();
            mapObject.put("tmp_file_name", innerCloudFile.tempFileName);
            mapObject.put("tmp_file_map_name", innerCloudFile.cloudFile.getName());
            mapObject.put("data", dataObject);
            content = mapObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

        // If the entry cannot be built, the file is skipped without a failure report and
        // scheduleTask takes the next one.
        if (TextUtils.isEmpty(content)) {
            String msg = "make map data error when insert download map data, cause " + errorMessage;
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    scheduleTask();
                }
            });
            return;
        }

        BufferedWriter mBufferedWriter = null;
        try {
            // The file is opened for appending, so a file started again under a new temp name adds
            // a second line with the same name. getDownloadMaps then keeps whichever of those
            // lines it reads last.
            mBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mapFile, true), "UTF-8"));
            mBufferedWriter.write(content);
            mBufferedWriter.newLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mBufferedWriter != null) {
                try {
                    mBufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                startDownloadJob(innerCloudFile);
            }
        });
    }

    /**
     * Removes the first map line whose name, cloud path, size and duration match the file; save
     * path and temp name are not compared. When no line matches, the list is cleared so nothing is
     * rewritten.
     */
    private void deleteDownloadMap(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "delete map data: " + innerCloudFile.tempFileName);
        String mapFile = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(mapFile)) {
            LogUtils.d(TAG, FILTER_TAG + "delete download map data fail, cause: tmp map file name is null");
            CountlyUtil.recordEvent("12630", "delete download map data fail, cause: tmp map file name is null");
            onDownloadFail(innerCloudFile, 1003, "IO error");
            return;
        }

        List<String> mappers = new ArrayList<>();

        BufferedReader mBufferedReader = null;
        try {
            mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(mapFile), "UTF-8"));
            String content = null;
            while ((content = mBufferedReader.readLine()) != null) {
                mappers.add(content);
            }
            mBufferedReader.close();

            int hitIndex = -1;
            int size = mappers.size();
            CloudFile cloudFile = innerCloudFile.cloudFile;
            for (int index = 0; index < size; index++) {
                content = mappers.get(index);
                JSONObject object = new JSONObject(content);
                String dataMessage = object.optString("data");
                JSONObject dataObject = new JSONObject(dataMessage);

                String cloudFileName = dataObject.optString("name", "");
                String cloudFileCloudPath = dataObject.optString("cloudPath", "");
                String cloudFileSize = dataObject.optString("size", "");
                double cloudFileDuration = dataObject.optDouble("duration", 0.000000);
                String cloudFileType = dataObject.optString("type", "");

                boolean isNameTheSame = cloudFileName.equals(cloudFile.getName());
                boolean isCloudPathTheSame = cloudFileCloudPath.equals(cloudFile.getCloudPath());
                boolean isSizeTheSame = (Long.parseLong(cloudFileSize) == cloudFile.getSize());
                boolean isDurationTheSame = (cloudFileDuration == cloudFile.getVideoDuration());
                if (isNameTheSame && isCloudPathTheSame && isSizeTheSame && isDurationTheSame) {
                    LogUtils.d(TAG, FILTER_TAG + "match delete mapping file, index: " + index);
                    hitIndex = index;
                    break;
                }
            }

            if (hitIndex > -1 && hitIndex < mappers.size()) {
                LogUtils.d(TAG, FILTER_TAG + "match mapping file and delete, index: " + hitIndex);
                mappers.remove(hitIndex);
            } else {
                LogUtils.d(TAG, FILTER_TAG + "no mapping file to delete");
                mappers.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mappers.isEmpty()) {
            return;
        }

        BufferedWriter mBufferedWriter = null;
        try {
            // Opened without the append flag, so the kept lines replace the whole file.
            mBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mapFile), "UTF-8"));
            for (String content : mappers) {
                mBufferedWriter.write(content);
                mBufferedWriter.newLine();
            }
            mBufferedWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mBufferedWriter != null) {
                try {
                    mBufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param type 1: the key is the name of the file on cloud,
     *             otherwise the key is the name of the temp file
     * @return the download map entries read from the map file
     */
    private Map<String, InnerCloudFile> getDownloadMaps(int type) {
        Map<String, InnerCloudFile> map = new HashMap<>();

        String mapFile = InnerCloudFile.getDownloadMapFile(mTempDownloadPath);
        if (TextUtils.isEmpty(mapFile)) {
            LogUtils.d(TAG, FILTER_TAG + "get download maps fail, cause: tmp map file name is null");
            CountlyUtil.recordEvent("12630", "get download maps fail, cause: tmp map file name is null");
            return map;
        }

        List<String> mappers = new ArrayList<>();

        BufferedReader mBufferedReader = null;
        try {
            mBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(mapFile), "UTF-8"));
            String content = null;
            while ((content = mBufferedReader.readLine()) != null) {
                mappers.add(content);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mappers.isEmpty()) {
            return map;
        }

        // Blank lines and entries without "data" are skipped, and a malformed line is skipped on
        // JSONException, so one bad line does not hide the rest.
        for (String content : mappers) {
            if (TextUtils.isEmpty(content)) {
                continue;
            }

            try {
                JSONObject object = new JSONObject(content);
                InnerCloudFile innerCloudFile = new InnerCloudFile();
                innerCloudFile.tempFileName = object.optString("tmp_file_name", "");
                // tempPath is rebuilt from the current cid rather than read from the file.
                innerCloudFile.tempPath = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH + mCid;

                CloudFile cloudFile = new CloudFile();
                String dataMessage = object.optString("data");
                if (TextUtils.isEmpty(dataMessage)) {
                    continue;
                }
                JSONObject dataObject = new JSONObject(dataMessage);
                cloudFile.setName(dataObject.optString("name", ""));
                cloudFile.setPath(dataObject.optString("path", ""));
                cloudFile.setCloudPath(dataObject.optString("cloudPath", ""));
                cloudFile.setSize(dataObject.optLong("size", 0L));
                // A missing or non-numeric duration leaves the CloudFile's default duration in
                // place.
                try {
                    String duration = dataObject.optString("duration", "");
                    cloudFile.setVideoDuration(Double.parseDouble(duration));
                } catch (NumberFormatException e) {
                }
                cloudFile.setFileType(dataObject.optString("type", ""));
                innerCloudFile.cloudFile = cloudFile;

                // When two lines give the same key, the later line overwrites the earlier one in
                // the map.
                if (type == 1) {
                    map.put(innerCloudFile.cloudFile.getName(), innerCloudFile);
                } else {
                    map.put(innerCloudFile.tempFileName, innerCloudFile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
        }

        mappers.clear();

        return map;
    }

    /**
     * Pauses the task. The unfinished files collected by internalPauseTask are saved with the
     * current cid so continueTask can restart them. The task is IDLE afterwards, but the mode and
     * callback are kept.
     */
    private void internalHangUp() {
        List<CloudFile> files = internalPauseTask();
        mHangUpData = new HangUpData();
        mHangUpData.mHangUpCid = mCid;
        mHangUpData.mHangUpFiles = new ArrayList<>(files);
        StringBuffer sb = new StringBuffer();
        sb.append("hang up files: ");
        for (CloudFile cloudFile : files) {
            sb.append("[");
            sb.append(cloudFile);
            sb.append("]");
            sb.append(", ");
        }
        LogUtils.d(TAG, FILTER_TAG + sb);
        CountlyUtil.recordEvent("12630", sb.toString());
    }

    /**
     * Hands out the paused files, cid and mode as DownloadTransferData. With no hang-up data or an
     * empty list, the callback receives null. The hang-up data itself is kept and copied, not
     * handed over.
     */
    private void internalTransferData(final TransferDataCallback callback) {
        if (mHangUpData == null) {
            LogUtils.d(TAG, FILTER_TAG + "not data to transfer");
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onData(null);
                    }
                }
            });

            return;
        }

        if (mHangUpData.mHangUpFiles == null || mHangUpData.mHangUpFiles.isEmpty()) {
            LogUtils.d(TAG, FILTER_TAG + "no file to transfer");
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onData(null);
                    }
                }
            });

            return;
        }

        final DownloadTransferData data = new DownloadTransferData();
        data.cid = mCid;
        data.files = new ArrayList<>(mHangUpData.mHangUpFiles);
        data.downloadMode = getMode();
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onData(data);
                }
            }
        });
    }

    /**
     * Runs the checks again on the download thread, then restarts the saved files through
     * checkStatus as a new run, using the current mCallbackToApp and mode.
     */
    private void internalContinueTask() {
        if (mHangUpData == null) {
            LogUtils.d(TAG, FILTER_TAG + "no paused task");
            return;
        }

        if (mHangUpData.mHangUpFiles.isEmpty()) {
            mHangUpData = null;
            LogUtils.d(TAG, FILTER_TAG + "no file to continue task");
            return;
        }

        if (!TextUtils.equals(mHangUpData.mHangUpCid, mCid)) {
            LogUtils.d(TAG, FILTER_TAG + "not match cid to continue task");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    mHangUpData = null;
                    onDownloadFail(1002, "cid not match for task");
                }
            });
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("check hang up files: ");
        for (CloudFile cloudFile : mHangUpData.mHangUpFiles) {
            sb.append("[");
            sb.append(cloudFile);
            sb.append("]");
            sb.append(", ");
        }
        LogUtils.d(TAG, FILTER_TAG + sb);
        CountlyUtil.recordEvent("12630", sb.toString());

        final List<CloudFile> newFiles = new ArrayList<>(mHangUpData.mHangUpFiles);
        // Cleared before the restart is posted, so from now on a firing retry job goes ahead with
        // its download instead of adding the file to a hang-up list.
        mHangUpData = null;
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                checkStatus(newFiles);
            }
        });
    }

    /**
     * Runs success once the access socket is connected: at once if it already is, otherwise when
     * the open observer fires, or at the 5000 ms timeout if the socket turns out to be connected
     * after all. A missing manager, or a timeout with the socket still down, fails the whole task
     * with 1001. Registering the observer and starting the timer are two separate posts, and each
     * first clears any earlier one.
     */
    private void checkWebSocketState(final Runnable success) {
        LogUtils.d(TAG, FILTER_TAG + "check web-socket state");
        if (mWebSocketManager == null) {
            LogUtils.d(TAG, FILTER_TAG + "WebSocketManager is null or is not connect");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(1001, "web-socket is not ready");
                }
            });
            return;
        }

        if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            LogUtils.d(TAG, FILTER_TAG + "access is not connect and wait access`s open");
            CountlyUtil.recordEvent("12630", "access is not connect and wait access`s open");

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    releaseAccessOpenObserver();
                    mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_ACCESS, createAccessOpenObserver(success));
                }
            });

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    cancelAccessOpenTimerJob();
                    startAccessOpenTimerJob(success);
                }
            });
            return;
        }

        nextStepPost(success);
    }

    /**
     * The same wait as checkWebSocketState, but for the ws-server socket. Its only caller is
     * internalQueryFiles, so failures go to mQueryCallback with 1004 and leave the download run
     * alone.
     */
    private void checkWsServerSocketState(final Runnable success) {
        LogUtils.d(TAG, FILTER_TAG + "check ws-server socket state");
        if (mWebSocketManager == null) {
            LogUtils.d(TAG, FILTER_TAG + "WebSocketManager is null");
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mQueryCallback != null) {
                        mQueryCallback.onQueryFail(1004, "web-socket is not init");
                    }
                }
            });
            return;
        }

        if (!mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            LogUtils.d(TAG, FILTER_TAG + "ws-server is not connect and wait ws-server`s open");
            CountlyUtil.recordEvent("12630", "ws-server is not connect and wait ws-server`s open");

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    releaseWsServerOpenObserver();
                    mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, createWsServerOpenObserver(success));
                }
            });

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    cancelWsServerOpenTimerJob();
                    startWsServerOpenTimerJob(success);
                }
            });
            return;
        }

        nextStepPost(success);
    }

    /**
     * Adds one more hop so each keep-alive attempt, including delayed retries, begins as its own
     * posted step.
     */
    private void startKeepAlive(final InnerCloudFile innerCloudFile, final KeepAliveRetryStrategy retryStrategy, final KeepAliveWaitStrategy waitStrategy) {
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                waitKeepAliveResult(innerCloudFile, retryStrategy, waitStrategy);
            }
        });
    }

    /**
     * Order matters here. The wait timer is armed first and may fail the file when the wait
     * strategy is used up. Next the keep-alive observer replaces any old one. Only then is the
     * request posted, so something is already listening when a start result arrives.
     */
    private void waitKeepAliveResult(final InnerCloudFile innerCloudFile, final KeepAliveRetryStrategy retryStrategy, final KeepAliveWaitStrategy waitStrategy) {
        if (mWebSocketManager == null || !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            LogUtils.d(TAG, FILTER_TAG + "WebSocketManager is null or is not connect");
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(innerCloudFile, 1001, "web-socket is not ready");
                }
            });
            return;
        }

        if (!startKeepAliveTimerJob(innerCloudFile, retryStrategy, waitStrategy)) {
            // fail
            return;
        }

        releaseKeepAliveObserver();
        mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_ACCESS, createKeepAliveObserver());

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                toRequestKeepAlive(innerCloudFile, retryStrategy, waitStrategy);
            }
        });
    }

    /**
     * Sends the forced keep-alive request for the file's download time. A missing or stopped
     * session drops the timer, observer and validation and fails the whole task with 1004. A
     * request for a file that is no longer the current one is dropped without a report; a null
     * current file does not block the request.
     */
    private void toRequestKeepAlive(final InnerCloudFile innerCloudFile, final KeepAliveRetryStrategy retryStrategy, final KeepAliveWaitStrategy waitStrategy) {
        if (mHmcpRequest == null || mHmcpRequest.isStopPlay) {
            LogUtils.d(TAG, "download-file: request keep alive, mHmcpRequest is null or mHmcpRequest.isStopPlay is true");

            CountlyUtil.recordEvent("12630",
                    "mHmcpRequest is null or mHmcpRequest.isStopPlay is true");

            cancelKeepAliveTimerJob();
            releaseKeepAliveObserver();

            keepAliveResponseValidation = null;

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    // keep alive fail
                    onDownloadFail(1004, "Network status error");
                }
            });

            return;
        }

        // to compare file
        boolean isSame = isSameFile(mCurrentInnerCloudFile, innerCloudFile);
        if (mCurrentInnerCloudFile != null && !isSame) {
            String msg = "before request keep alive, the file is check failed: " + innerCloudFile;
            LogUtils.d(TAG, FILTER_TAG + msg);
            CountlyUtil.recordEvent("12630", msg);
            return;
        }
        LogUtils.d(TAG, FILTER_TAG + "before request keep alive, check file is same");

        long time = innerCloudFile.cloudFile.getDownloadTime();
        String msg = "time: " + time + ", " + "strategy: " + retryStrategy + "; " + waitStrategy;
        LogUtils.d(TAG, FILTER_TAG + "request keep alive, " + msg);
        CountlyUtil.recordEvent("12634", msg);

        if (null != keepAliveResponseValidation) {
            keepAliveResponseValidation = null;
        }

        // A new validation replaces the old one, so only the reply to this latest request passes
        // checkResponseValidity.
        keepAliveResponseValidation = new KeepAliveResponseValidation();
        final long timeStamp = System.currentTimeMillis();
        keepAliveResponseValidation.setRequestTime(timeStamp);
        keepAliveResponseValidation.setCloudFile(innerCloudFile.cloudFile);

        // Whatever thread the listener is called on, the handling is posted back to the download
        // thread, where the shared fields are read in order.
        mHmcpRequest.requestStartForceKeepAlive(mCid, time, new OnForceKeepAliveListener() {
            @Override
            public void onKeepAlive(final boolean state, final String message) {
                LogUtils.d(TAG, FILTER_TAG + "success:" + state + "; message:" + message);
                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        handleKeepAliveResponse(timeStamp, state, message, innerCloudFile, retryStrategy, waitStrategy);
                    }
                });
            }
        });
    }

    /**
     * Sends the stop request for this cid without waiting. The reply is only logged and recorded.
     * With no HmcpRequest, an error event is recorded instead.
     */
    private void stopKeepAlive() {
        if (mHmcpRequest == null) {
            LogUtils.d(TAG, FILTER_TAG + "stop keep alive error: " + "mHmcpRequest is null");

            CountlyUtil.recordErrorEvent("stop keep alive error: mHmcpRequest is null");
            return;
        }

        LogUtils.d(TAG, FILTER_TAG + "request stop download keep alive");
        CountlyUtil.recordEvent("12635", "request");

        mHmcpRequest.requestStopForceKeepAlive(mCid, new OnForceKeepAliveListener() {
            @Override
            public void onKeepAlive(boolean success, String message) {
                CountlyUtil.recordEvent("12635", "response: " + success);

                LogUtils.d(TAG, FILTER_TAG + "request stop download keep alive response: success=" + success + "; message=" + message);
            }
        });
    }

    /**
     * Handles the reply to the keep-alive request itself, which is separate from the start result.
     * Stale or mismatched replies are ignored. On success the task just keeps waiting through the
     * observer and timer. On failure the retry strategy supplies a delay: -1 means no retries are
     * left and the file fails with 1004. Otherwise the timer and observer are torn down and
     * keep-alive restarts after the delay with a fresh wait strategy.
     */
    private void handleKeepAliveResponse(final long requestTime, final boolean success, final String message,
                                         final InnerCloudFile file, final KeepAliveRetryStrategy retryStrategy, final KeepAliveWaitStrategy waitStrategy) {
        if (keepAliveResponseValidation == null) {
            LogUtils.d(TAG, FILTER_TAG + "a invalid keep alive response");
            return;
        }

        boolean isValid = keepAliveResponseValidation.checkResponseValidity(requestTime, file.cloudFile);
        if (!isValid) {
            LogUtils.d(TAG, FILTER_TAG + "a invalid keep alive response");
            return;
        }

        CountlyUtil.recordEvent("12634", "response: " + success);

        if (success) {
            // request keep alive success
            LogUtils.d(TAG, FILTER_TAG + "request download keep alive success, request time-stamp: " + requestTime);
            return;
        }

        long interval = retryStrategy.getInterval();
        if (interval != -1L) {
            // to retry to request keep alive
            String msg = "request keep alive fail and retry; cause: " + message + "; retry interval: " + interval + " ms";
            LogUtils.d(TAG, FILTER_TAG + msg);

            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    cancelKeepAliveTimerJob();
                    releaseKeepAliveObserver();
                }
            });

            // Posted under the retry token so cancelTask and internalCancel can remove it before
            // it fires.
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    startKeepAlive(file, retryStrategy, new KeepAliveWaitStrategy(mConfig));
                }
            }, interval, TOKEN_START_KEEP_ALIVE_RETRY);

        } else {
            // retry strategy over limit
            LogUtils.d(TAG, FILTER_TAG + "request download keep alive retry over limit");
            cancelKeepAliveTimerJob();
            releaseKeepAliveObserver();
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    onDownloadFail(file, 1004, "Network request timeout");
                }
            });
        }
    }

    /**
     * Handles the start result passed in by onStartKeepAlive. The file and wait strategy come from
     * the pending timer job, which is cancelled. Without a timer the result cannot be tied to a
     * file, so keep-alive is stopped and the next file is scheduled. A failed start retries with a
     * new retry strategy but the same wait strategy until that strategy is invalid, then fails
     * with 1004. A successful start writes the map entry and begins the download.
     */
    private void handleStartKeepAliveOperationMessage(boolean success) {
        InnerCloudFile file = null;
        KeepAliveWaitStrategy waitStrategy = null;
        if (mKeepAliveTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "get file from keep alive timer job");
            file = mKeepAliveTimerJob.getInnerCloudFile();
            waitStrategy = mKeepAliveTimerJob.getStrategy();
            cancelKeepAliveTimerJob();
        }

        if (file == null || waitStrategy == null) {
            String msg;
            if (file == null) {
                msg = "file is null when start keep alive response";
            } else {
                msg = "strategy is null when start keep alive response";
            }

            CountlyUtil.recordEvent("12630", msg);
            LogUtils.d(TAG, FILTER_TAG + msg);
            stopKeepAlive();
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    scheduleTask();
                }
            });
            return;
        }

        final InnerCloudFile innerCloudFile = file;
        if (!success) {
            if (!waitStrategy.isValid()) {
                LogUtils.d(TAG, FILTER_TAG + "wait strategy invalid when op 41 is false");
                CountlyUtil.recordEvent("12630", "wait strategy invalid when op 41 is false");

                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFail(innerCloudFile, 1004, "Network error");
                    }
                });
                return;
            }

            final KeepAliveWaitStrategy ws = waitStrategy;
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    startKeepAlive(innerCloudFile, new KeepAliveRetryStrategy(mConfig), ws);
                }
            });
            return;
        }

        // keep alive is working and insert map to download
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                insertDownloadMap(innerCloudFile);
            }
        });
    }

    /**
     * Arms the timeout for the start result. A leftover timer is removed and recorded as an error
     * event. The wait strategy's interval is the timeout; -1 means the waits are used up, so the
     * file fails with 1004 and false stops the request from being sent. On timeout, keep-alive
     * restarts with the same retry strategy and the strategy the timer hands back.
     */
    private boolean startKeepAliveTimerJob(InnerCloudFile innerCloudFile, KeepAliveRetryStrategy retryStrategy, KeepAliveWaitStrategy waitStrategy) {
        if (null != mKeepAliveTimerJob) {
            InnerCloudFile file = mKeepAliveTimerJob.getInnerCloudFile();
            mKeepAliveTimerJob.cancel();
            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mKeepAliveTimerJob);
            }
            mKeepAliveTimerJob = null;

            String msg = "has a keep alive timer when wait keep alive result, file: " + file;
            LogUtils.e(TAG, FILTER_TAG + msg);
            CountlyUtil.recordErrorEvent(msg);
        }

        long interval = waitStrategy.getInterval();
        final String msg = "to start keep alive timer, timeout=" + interval + "; file=" + innerCloudFile;
        LogUtils.d(TAG, FILTER_TAG + msg);
        if (interval == -1L) {
            String error = "keep alive result strategy over limit: " + waitStrategy;
            LogUtils.e(TAG, FILTER_TAG + error);
            CountlyUtil.recordEvent("12630", error);
            keepAliveResponseValidation = null;
            onDownloadFail(innerCloudFile, 1004, "Keep alive over limit");
            return false;
        }

        mKeepAliveTimerJob = new KeepAliveTimerJob(innerCloudFile, new KeepAliveTimerJob.KeepAliveTimerCallback() {
            @Override
            public void onTimeOut(final InnerCloudFile file, final KeepAliveWaitStrategy strategy) {
                String msg = "start keep alive time out, strategy: " + strategy;
                LogUtils.d(TAG, FILTER_TAG + msg);
                CountlyUtil.recordEvent("12637", msg);
                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        cancelKeepAliveTimerJob();
                        startKeepAlive(file, retryStrategy, strategy);
                    }
                });
            }
        });

        mKeepAliveTimerJob.setStrategy(waitStrategy);
        nextStepPost(mKeepAliveTimerJob, interval);

        return true;
    }

    /**
     * Cancels the timer and also removes it from the handler, so a timer that has not fired yet
     * never runs.
     */
    private void cancelKeepAliveTimerJob() {
        if (mKeepAliveTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel keep alive timer job");

            mKeepAliveTimerJob.cancel();

            if (null != mDownloadHandler) {
                mDownloadHandler.removeCallbacks(mKeepAliveTimerJob);
            }

            mKeepAliveTimerJob = null;
        }
    }

    /**
     * Moves the finished temp file on the download thread. The job is built with this task as its
     * callback, and the result arrives as onMovedSuccess or onMovedFail.
     */
    private void startMoveFileJob(final InnerCloudFile innerCloudFile) {
        mMoveFileJob = new MoveFileJob(mContext, mCid, innerCloudFile, this);
        nextStepPost(mMoveFileJob);
    }

    private void cancelMoveFileJob() {
        if (mMoveFileJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel move file job");
            mMoveFileJob.cancel();

            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mMoveFileJob);
            }
            mMoveFileJob = null;
        }
    }

    /**
     * Scans the temp root folder for the given cid, passing in the downloading file if there is
     * one. When the job finishes it clears itself before the result is posted to the main thread,
     * so a new scan is allowed by the time the app hears back.
     */
    private void startScanFileJob(String cid, final SearchCallback callback) {
        InnerCloudFile file = null;
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            file = mDownloadJob.getFile();
        }

        LogUtils.d(TAG, FILTER_TAG + "start scan file job");
        mScanFileJob = new ScanFileJob(file, new ScanFileJob.ScanFileJobCallback() {
            @Override
            public void onDone(final List<CloudFile> cloudFiles) {
                cancelScanFileJob();

                dispatchMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onSearched(cloudFiles);
                        }
                    }
                });
            }
        });

        String tmpFolder = InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH;
        if (TextUtils.isEmpty(tmpFolder)) {
            LogUtils.d(TAG, FILTER_TAG + "scan file exception, cause tmp folder is null");
            CountlyUtil.recordEvent("12630", "scan file exception, cause tmp folder is null");
            dispatchMainThread(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onSearched(new ArrayList<CloudFile>());
                    }
                }
            });
            return;
        }

        mScanFileJob.setCid(cid);
        mScanFileJob.setScanPath(tmpFolder);

        nextStepPost(mScanFileJob);
    }

    private void cancelScanFileJob() {
        if (mScanFileJob != null) {
            mScanFileJob.cancel();

            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mScanFileJob);
            }
            mScanFileJob = null;
        }
    }

    /**
     * Restarts the 5000 ms query timeout. QueryTimerJob is built with this task as its callback
     * and ends in onQueryTimeOut.
     */
    private void startQueryTimerJob() {
        cancelQueryTimerJob();

        LogUtils.d(TAG, FILTER_TAG + "start query timer; time=5000");

        mQueryTimerJob = new QueryTimerJob(this);
        nextStepPost(mQueryTimerJob, 5000L);
    }

    private void cancelQueryTimerJob() {
        if (mQueryTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel query timer");
            mQueryTimerJob.cancel();

            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mQueryTimerJob);
            }
            mQueryTimerJob = null;
        }
    }

    /**
     * Kept in a field so releaseQueryObserver can remove it from the ws-server socket later. Its
     * presence also marks a query as pending.
     */
    private WebSocketObserver createQueryObserver() {
        mQueryObserver = new QueryObserver(this);
        return mQueryObserver;
    }

    private void releaseQueryObserver() {
        if (mQueryObserver != null) {
            LogUtils.d(TAG, FILTER_TAG + "release query observer");

            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mQueryObserver);
            }

            mQueryObserver.release();
            mQueryObserver = null;
        }
    }

    /**
     * Kept in a field so it can be removed from the access socket when the result arrives or the
     * attempt is retried.
     */
    private WebSocketObserver createKeepAliveObserver() {
        mKeepAliveObserver = new KeepAliveObserver(this);
        return mKeepAliveObserver;
    }

    private void releaseKeepAliveObserver() {
        if (mKeepAliveObserver != null) {
            LogUtils.d(TAG, FILTER_TAG + "release keep alive observer");

            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(WebSocketManager.WebSocketType.TYPE_ACCESS, mKeepAliveObserver);
            }

            mKeepAliveObserver.release();
            mKeepAliveObserver = null;
        }
    }

    /**
     * On open, the timer cancel, the observer release and the success runnable are posted in that
     * order, so cleanup runs before the pipeline continues. Close events are ignored and left to
     * the timeout.
     */
    private WebSocketObserver createAccessOpenObserver(final Runnable runnable) {
        LogUtils.d(TAG, FILTER_TAG + "create access link open observer");
        CountlyUtil.recordEvent("12630", "create access link open observer");
        mAccessOpenObserver = new WebSocketOpenObserver(new WebSocketOpenObserver.WebSocketStateCallback() {
            @Override
            public void onOpen() {
                LogUtils.d(TAG, FILTER_TAG + "access is open and task continue");
                CountlyUtil.recordEvent("12630", "access is open and task continue");
                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        cancelAccessOpenTimerJob();
                    }
                });

                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        releaseAccessOpenObserver();
                    }
                });

                nextStepPost(runnable);
            }

            @Override
            public void onClose() {
                // ignore
            }
        });

        return mAccessOpenObserver;
    }

    private void releaseAccessOpenObserver() {
        if (mAccessOpenObserver != null) {
            LogUtils.d(TAG, FILTER_TAG + "release access open observer");
            CountlyUtil.recordEvent("12630", "release access open observer");
            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(WebSocketManager.WebSocketType.TYPE_ACCESS, mAccessOpenObserver);
            }
            mAccessOpenObserver.release();
            mAccessOpenObserver = null;
        }
    }

    /**
     * After 5000 ms it posts cleanup of the observer and timer. Then it continues if the access
     * socket is connected anyway; otherwise it fails the task with 1001. The failure is posted two
     * levels deep, so it runs after both cleanup posts.
     */
    private void startAccessOpenTimerJob(final Runnable runnable) {
        LogUtils.d(TAG, FILTER_TAG + "start access open timer-out job, delay: 5000");
        CountlyUtil.recordEvent("12630",
                "start access open timer-out job, delay: 5000");
        mAccessOpenTimerJob = new WebSocketOpenTimerJob(
                new WebSocketOpenTimerJob.WebSocketOpenTimerCallback() {
                    @Override
                    public void onTimeOut() {
                        nextStepPost(new Runnable() {
                            @Override
                            public void run() {
                                releaseAccessOpenObserver();
                            }
                        });

                        nextStepPost(new Runnable() {
                            @Override
                            public void run() {
                                cancelAccessOpenTimerJob();
                            }
                        });

                        if (mWebSocketManager != null
                                && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                            LogUtils.d(TAG, FILTER_TAG + "wait access` open time out, but" +
                                    " access is connected and task continue");
                            nextStepPost(runnable);
                            return;
                        }

                        LogUtils.d(TAG, FILTER_TAG + "wait access open time out");
                        CountlyUtil.recordEvent("12630", "wait access open time out");
                        nextStepPost(new Runnable() {
                            @Override
                            public void run() {
                                nextStepPost(new Runnable() {
                                    @Override
                                    public void run() {
                                        onDownloadFail(1001, "web-socket is not ready");
                                    }
                                });
                            }
                        });
                    }
                });

        nextStepPost(mAccessOpenTimerJob, 5000L);
    }

    private void cancelAccessOpenTimerJob() {
        if (mAccessOpenTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel access open timer job");

            mAccessOpenTimerJob.cancel();

            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mAccessOpenTimerJob);
            }
            mAccessOpenTimerJob = null;
        }
    }

    /**
     * Same as createAccessOpenObserver, but for the ws-server socket, with its own fields so a
     * download wait and a query wait can run side by side.
     */
    private WebSocketObserver createWsServerOpenObserver(final Runnable runnable) {
        LogUtils.d(TAG, FILTER_TAG + "create ws-server open observer");
        CountlyUtil.recordEvent("12630", "create ws-server open observer");

        mWsServerOpenObserver = new WebSocketOpenObserver(new WebSocketOpenObserver.WebSocketStateCallback() {
            @Override
            public void onOpen() {
                LogUtils.d(TAG, FILTER_TAG + "ws-server is open and continue");
                CountlyUtil.recordEvent("12630", "ws-server is open and continue");

                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        cancelWsServerOpenTimerJob();
                    }
                });

                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        releaseWsServerOpenObserver();
                    }
                });

                nextStepPost(runnable);
            }

            @Override
            public void onClose() {
                // ignore
            }
        });

        return mWsServerOpenObserver;
    }

    private void releaseWsServerOpenObserver() {
        if (mWsServerOpenObserver != null) {
            LogUtils.d(TAG, FILTER_TAG + "release ws-server open observer");
            CountlyUtil.recordEvent("12630", "release ws-server open observer");

            if (mWebSocketManager != null) {
                mWebSocketManager.removeObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mWsServerOpenObserver);
            }
            mWsServerOpenObserver.release();
            mWsServerOpenObserver = null;
        }
    }

    /**
     * After 5000 ms it posts cleanup of the observer and timer. Then it continues if the ws-server
     * socket is connected anyway; otherwise the query fails with 1004 and the download run is not
     * affected.
     */
    private void startWsServerOpenTimerJob(final Runnable runnable) {
        LogUtils.d(TAG, FILTER_TAG + "start ws-server open timer-out job, delay: 5000");
        CountlyUtil.recordEvent("12630",
                "start ws-server open timer-out job, delay: 5000");
        mWsServerOpenTimerJob = new WebSocketOpenTimerJob(new WebSocketOpenTimerJob.WebSocketOpenTimerCallback() {
            @Override
            public void onTimeOut() {
                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        releaseWsServerOpenObserver();
                    }
                });

                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        cancelWsServerOpenTimerJob();
                    }
                });

                if (mWebSocketManager != null
                        && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
                    LogUtils.d(TAG, FILTER_TAG + "wait ws-server` open time out, but" +
                            " ws-server is connected and task continue");
                    nextStepPost(runnable);
                    return;
                }

                LogUtils.d(TAG, FILTER_TAG + "query cloud file error: wait ws-server open time out");

                CountlyUtil.recordEvent("12647",
                        "fail; " + "query cloud file error: wait ws-server open time out");

                dispatchMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mQueryCallback != null) {
                            mQueryCallback.onQueryFail(1004, "web-socket is not active");
                        }
                    }
                });
            }
        });

        nextStepPost(mWsServerOpenTimerJob, 5000L);
    }

    private void cancelWsServerOpenTimerJob() {
        if (mWsServerOpenTimerJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel ws-server open timer job");

            mWsServerOpenTimerJob.cancel();

            if (mDownloadHandler != null) {
                mDownloadHandler.removeCallbacks(mWsServerOpenTimerJob);
            }
            mWsServerOpenTimerJob = null;
        }
    }

    /**
     * Fallback for when a step cannot be posted. It reports a task-level 1006 failure from the
     * main thread, then releases the scan and query jobs and the queue.
     */
    private void handleExceptionStata(String reason) {
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                onDownloadFail(1006, "Download task error");
            }
        });
        releaseTask();

        LogUtils.d(TAG, FILTER_TAG + "download task is exception stata: " + reason);
        CountlyUtil.recordEvent("12630", reason);
    }

    /**
     * Starts the stall checker once the download reports that it has begun. onProgressCheck keeps
     * reposting it while the job is downloading.
     */
    private void startProgressChecker() {
        cancelProgressChecker();

        String msg = "start file download progress checker, interval: " + mConfig.progressCheckInterval;
        LogUtils.d(TAG, FILTER_TAG + msg);

        mCheckDownloadProgressJob = new CheckDownloadProgressJob(mConfig, this);
        nextStepPost(mCheckDownloadProgressJob, mConfig.progressCheckInterval);
    }

    private void cancelProgressChecker() {
        if (mCheckDownloadProgressJob != null) {
            LogUtils.d(TAG, FILTER_TAG + "cancel progress check job");

            mCheckDownloadProgressJob.cancel();

            if (null != mDownloadHandler) {
                mDownloadHandler.removeCallbacks(mCheckDownloadProgressJob);
            }
            mCheckDownloadProgressJob = null;
        }
    }

    /**
     * Waits delay ms, then restarts the file from checkBreakPoint so it resumes from its temp
     * file. Only one retry job exists at a time, because any earlier one is cancelled first.
     */
    private void startDownloadRetryJob(final InnerCloudFile innerCloudFile, long delay) {
        cancelDownloadRetryJob();

        String msg = "start download retry job, file=" + innerCloudFile + ", delay=" + delay;
        CountlyUtil.recordEvent("12630", msg);
        LogUtils.d(TAG, FILTER_TAG + msg);

        mDownloadRetryJob = new DownloadRetryJob(innerCloudFile, new DownloadRetryJob.DownloadRetryCallback() {
            @Override
            public void onDownloadRetry(final InnerCloudFile file) {
                final String msg = "to retry download retry, file=" + file;
                LogUtils.d(TAG, FILTER_TAG + msg);

                // download retry when hang up
                if (mHangUpData != null) {
                    LogUtils.d(TAG, FILTER_TAG + "the task is hang up, don`t to download retry");

                    if (mHangUpData.mHangUpFiles.isEmpty()) {
                        mHangUpData.mHangUpFiles.add(file.cloudFile);
                        LogUtils.d(TAG, FILTER_TAG + "no file in hang up task, add retry file into hang up task");
                    } else {
                        // Matching uses cloud path + name, so a file already saved by pause is not
                        // added twice whatever its save path.
                        boolean isOldRetryFile = false;
                        for (CloudFile temp : mHangUpData.mHangUpFiles) {
                            if ((temp.getCloudPath() + temp.getName()).equals(file.cloudFile.getCloudPath() + file.cloudFile.getName())) {
                                isOldRetryFile = true;
                            }
                        }

                        if (!isOldRetryFile) {
                            LogUtils.d(TAG, FILTER_TAG + "retry file is not in hang up task list, add retry file into hang up task");
                            mHangUpData.mHangUpFiles.add(file.cloudFile);
                        }
                    }

                    cancelDownloadRetryJob();
                    return;
                }

                // to start retry new job; the job has run, so the file is the current one again
                mDownloadRetryJob = null;
                mCurrentInnerCloudFile = file;
                nextStepPost(new Runnable() {
                    @Override
                    public void run() {
                        checkBreakPoint(file);
                    }
                });
            }
        });

        nextStepPost(mDownloadRetryJob, delay);
    }

    private void cancelDownloadRetryJob() {
        if (mDownloadRetryJob == null) {
            return;
        }

        LogUtils.d(TAG, FILTER_TAG + "cancel download retry job");
        CountlyUtil.recordEvent("12630", "cancel download retry job");
        mDownloadRetryJob.cancel();

        if (null != mDownloadHandler) {
            mDownloadHandler.removeCallbacks(mDownloadRetryJob);
        }

        mDownloadRetryJob = null;
    }

    /**
     * Two files are the same when their CloudFile string forms are equal. Any null file or
     * CloudFile gives false.
     */
    private boolean isSameFile(InnerCloudFile oldFile, InnerCloudFile newFile) {
        if (oldFile == null || newFile == null || oldFile.cloudFile == null || newFile.cloudFile == null) {
            return false;
        }

        String oldFileName = oldFile.cloudFile.toString();
        String newFileName = newFile.cloudFile.toString();

        return oldFileName.equals(newFileName);
    }

    /**
     * Every pipeline step goes through here. Posting fails only when the task or handler is null,
     * and then the whole task is ended through handleExceptionStata.
     */
    private void nextStepPost(Runnable task) {
        if (task != null && mDownloadHandler != null) {
            mDownloadHandler.post(task);
            return;
        }

        handleExceptionStata("download handler is null when post runnable");
    }

    /**
     * Delayed variant, used for timers and the progress checker. The delay is in milliseconds.
     */
    private void nextStepPost(Runnable task, long delay) {
        if (task != null && mDownloadHandler != null) {
            mDownloadHandler.postDelayed(task, delay);
            return;
        }

        handleExceptionStata("download handler is null when post runnable");
    }

    /**
     * Using the token as the message object lets removeCallbacksAndMessages(token) cancel these
     * delayed posts. The target time uses uptimeMillis, the clock Handler schedules by.
     */
    private void nextStepPost(Runnable task, long delay, String token) {
        if (task != null && mDownloadHandler != null) {
            mDownloadHandler.postAtTime(task, token, SystemClock.uptimeMillis() + delay);
            return;
        }

        handleExceptionStata("download handler is null when post runnable");
    }

    /**
     * Removes every pending post tagged with the token, both runnables and messages.
     */
    private void removeMessage(String token) {
        if (mDownloadHandler == null) {
            return;
        }

        LogUtils.d(TAG, FILTER_TAG + "remove job token: " + token);
        mDownloadHandler.removeCallbacksAndMessages(token);
    }

    @Override
    public void onDownload(final InnerCloudFile innerCloudFile) {
        startProgressChecker();

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallbackToApp) {
                    mCallbackToApp.onDownload(innerCloudFile.cloudFile);
                }
            }
        });
    }

    @Override
    public void onDownloaded(final InnerCloudFile innerCloudFile) {
        // stop keep alive
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                stopKeepAlive();
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                cancelProgressChecker();
            }
        });
        // release download job
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                cancelDownloadJob();
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                startMoveFileJob(innerCloudFile);
            }
        });
    }

    @Override
    public void onProgress(final InnerCloudFile innerCloudFile, final long totalSize, final long downloadedSize) {
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallbackToApp) {
                    mCallbackToApp.onProgress(innerCloudFile.cloudFile, totalSize, downloadedSize);
                }
            }
        });
    }

    @Override
    public void onDownloadFail(final InnerCloudFile innerCloudFile, final int errorCode, final String message) {
        LogUtils.d(TAG, "download-file:  download " + innerCloudFile.cloudFile.getName() + " fail: " + message);

        mCurrentInnerCloudFile = null;

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallbackToApp) {
                    mCallbackToApp.onDownloadFail(innerCloudFile.cloudFile, errorCode, message);
                }
            }
        });

        // release progress checker job and download job
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                cancelProgressChecker();

                if (mDownloadJob != null) {
                    mDownloadJob.cancel();
                    mDownloadJob = null;
                }
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                stopKeepAlive();
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                deleteTmpFile(innerCloudFile);
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                scheduleTask();
            }
        });
    }

    @Override
    public void onDownloadFail(final int errorCode, final String message) {
        LogUtils.d(TAG, "download-file:  download task fail: " + message);
        mCurrentInnerCloudFile = null;
        final DownloadMode downloadMode = mDownloadMode;
        releaseDownload();
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallbackToApp) {
                    mCallbackToApp.onFail(downloadMode, errorCode, message);
                }
            }
        });
    }

    @Override
    public void onDownloadFinish() {
        LogUtils.d(TAG, FILTER_TAG + "download task finish, DownloadMode: " + mDownloadMode);
        final DownloadMode downloadMode = mDownloadMode;
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallbackToApp) {
                    mCallbackToApp.onFinish(downloadMode);
                }
            }
        });

        releaseDownload();
    }

    @Override
    public void onMovedSuccess(final InnerCloudFile innerCloudFile) {
        LogUtils.d(TAG, FILTER_TAG + "move temp file success");
        if (MediaUtil.isSupportVideo(innerCloudFile.getFileSuffix()) || MediaUtil.isSupportPicture(innerCloudFile.getFileSuffix())) {
            nextStepPost(new Runnable() {
                @Override
                public void run() {
                    String fullPath = innerCloudFile.cloudFile.getPath() + innerCloudFile.cloudFile.getDownloadedName();
                    LogUtils.d(TAG, FILTER_TAG + "scan move success file: " + fullPath);
                    MediaUtil.scanMedia(mContext, fullPath);
                }
            });
        }

        nextStepPost(
                new Runnable() {
                    @Override
                    public void run() {
                        cancelMoveFileJob();
                    }
                });

        nextStepPost(
                new Runnable() {
                    @Override
                    public void run() {
                        deleteDownloadMap(innerCloudFile);
                    }
                });

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCallbackToApp != null) {
                    mCallbackToApp.onDownloaded(innerCloudFile.cloudFile);
                }
            }
        });

        // schedule task
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                scheduleTask();
            }
        });
    }

    @Override
    public void onMovedFail(final InnerCloudFile innerCloudFile, int errorCode, String message) {
        LogUtils.e(TAG, FILTER_TAG + "move temp file fail: " + message);
        CountlyUtil.recordEvent("12630", message);

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                cancelMoveFileJob();
            }
        });

        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCallbackToApp != null) {
                    mCallbackToApp.onDownloadFail(innerCloudFile.cloudFile, errorCode, "I/O error");
                }
            }
        });

        // schedule task
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                scheduleTask();
            }
        });
    }

    @Override
    public void onRunning(List<CloudFile> cloudFiles) {
        // callback to app
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallbackToApp) {
                    mCallbackToApp.onDownloading();
                }
            }
        });
    }

    @Override
    public void onProgressFreeze() {
        LogUtils.d(TAG, FILTER_TAG + "file download progress freeze");
        final InnerCloudFile innerCloudFile = mDownloadJob.getFile();
        mDownloadJob.cancel();

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                onDownloadFail(innerCloudFile, 1004, "Network error");
            }
        });
    }

    @Override
    public long onProgressCheck() {
        long downloadedSize = -1;
        if (mDownloadJob != null && mDownloadJob.isDownloading()) {
            downloadedSize = mDownloadJob.getProgress();
            nextStepPost(mCheckDownloadProgressJob, mConfig.progressCheckInterval);
        }
        return downloadedSize;
    }

    @Override
    public void onQuerySuccess(final List<CloudFile> cloudFiles) {
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (mQueryCallback != null) {
                    mQueryCallback.onQuery(cloudFiles);
                }
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                cancelQueryTimerJob();
                releaseQueryObserver();
            }
        });
    }

    @Override
    public void onQueryFail(final int queryFailReason, final String queryFailReasonMessage) {
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (mQueryCallback != null) {
                    mQueryCallback.onQueryFail(queryFailReason, queryFailReasonMessage);
                }
            }
        });

        nextStepPost(new Runnable() {
            @Override
            public void run() {
                cancelQueryTimerJob();
                releaseQueryObserver();
            }
        });
    }

    @Override
    public void onQueryTimeOut() {
        dispatchMainThread(new Runnable() {
            @Override
            public void run() {
                if (mQueryCallback != null) {
                    mQueryCallback.onQueryFail(1004, "Query time out");
                }
            }
        });

        cancelQueryTimerJob();
        releaseQueryObserver();
    }

    @Override
    public void onStartKeepAlive(final boolean result) {
        LogUtils.d(TAG, FILTER_TAG + "start keep alive result: " + result);
        releaseKeepAliveObserver();
        nextStepPost(new Runnable() {
            @Override
            public void run() {
                handleStartKeepAliveOperationMessage(result);
            }
        });
    }

    @Override
    public void onStopKeepAlive(boolean result) {
        // no need to handle stop keep alive response
    }

    @Override
    public void onRetry(InnerCloudFile innerCloudFile, final long delay) {
        if (mDownloadJob == null) {
            return;
        }

        // to record the retry event
        String msg = "download retry, file=" + innerCloudFile + ", delay=" + delay;
        CountlyUtil.recordEvent("12630", msg);

        // to release download job
        cancelProgressChecker();
        cancelDownloadJob();

        // to retry download
        startDownloadRetryJob(innerCloudFile, delay);
    }

    /**
     * Posts app-facing callbacks to the main looper. A null task or handler is only logged.
     */
    private void dispatchMainThread(Runnable task) {
        if (task == null) {
            LogUtils.d(TAG, FILTER_TAG + "dispatchMainThread fail, cause: runnable is null");
            return;
        }

        if (mainHandler == null) {
            LogUtils.d(TAG, FILTER_TAG + "dispatchMainThread fail, cause: mainHandler is null");
            return;
        }

        mainHandler.post(task);
    }

    /**
     * WORKING from a successful start until release, pause or init failure. IDLE otherwise.
     */
    enum DownloadState {
        IDLE, WORKING
    }

    /**
     * Plain Handler bound to the download thread's looper. It adds no behaviour of its own.
     */
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }
    }
}
