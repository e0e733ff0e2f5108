/*
 * Guards and instruments a download task whose real work is done by an inner DownloadTask created
 * in the constructor. The larger operations first check their arguments and the service state, and
 * report a rejection through the caller's callback with one of the error codes below without
 * touching the inner task. Accepted calls give the inner task a wrapping callback that logs the
 * outcome, records an event through CountlyUtil and then forwards it to the caller's callback if
 * one was given. The cid and HmcpRequest are kept here for these checks and also forwarded to the
 * inner task. setCid and setHmcpRequest must therefore be called before execute can start
 * anything.
 */
package com.privilin.hmcp.cloud.video;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务代理类
 */
public class DownloadTaskProxy implements IDownloadTask {
    /**
     * Every LogUtils.d call in this class also prefixes its message with FILTER_TAG, so all
     * download log lines share one searchable marker.
     */
    public static final String TAG = DownloadTaskProxy.class.getSimpleName();
    public static final String FILTER_TAG = "download-file: ";

    /**
     * 闲置状态标识
     */
    public static final int IDLE = 0;

    /**
     * 错误码-非法操作--非服务状态下执行操作
     */
    public static final int ERROR_CODE_ILLEGAL_SERVICE_STATA = 1001;

    /**
     * 错误码-非法参数
     */
    public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 1002;

    /**
     * 错误码-IO Error
     */
    public static final int ERROR_CODE_IO = 1003;

    /**
     * 错误码-网络异常
     */
    public static final int ERROR_CODE_NETWORK = 1004;

    /**
     * 错误码-磁盘空间不足
     */
    public static final int ERROR_CODE_NOT_ENOUGH_DISK = 1005;

    /**
     * 错误码-其他异常
     */
    public static final int ERROR_CODE_OTHER = 1006;

    /**
     * Holds the application context rather than the caller's Context, so the proxy does not keep a
     * shorter-lived context such as an Activity alive; release clears it.
     */
    private Context mContext;

    /**
     * HmcpRequest对象
     */
    private HmcpRequest mHmcpRequest;

    /**
     * 当前场景唯一id
     */
    private String cid;

    /**
     * 下载任务
     */
    private IDownloadTask mDownloadTask;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DownloadTaskProxy(Context context) {
        // getApplicationContext is taken before building the inner task, so the inner task shares
        // the same long-lived context.
        this.mContext = context.getApplicationContext();
        // The single inner task created here is the target of every delegated call for the life of
        // the proxy; release does not replace or clear it.
        this.mDownloadTask = new DownloadTask(mContext);
    }

    /**
     * 执行下载任务
     *
     * @param fileList 下载文件对象
     * @param mode     下载模式
     */
    @Override
    public void execute(List<CloudFile> fileList, DownloadMode mode, DownloadLifeCycleCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "start to download");
        // Recorded before any check, so rejected attempts are counted too, and the mode in the
        // event text may still be null at this point.
        CountlyUtil.recordEvent("12631", "mode=" + mode);

        // The checks run in a fixed order: cid, then request state, then an already running task,
        // then the file list. The first failing check decides which callback fires.
        if (TextUtils.isEmpty(cid)) {
            String errorMessage = "cid is null";
            LogUtils.d(TAG, FILTER_TAG + errorMessage);
            CountlyUtil.recordEvent("12630", errorMessage);

            if (null != callback) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_ARGUMENT, "Not in service");
            }
            return;
        }

        // A request that is missing or marked isStopPlay means the play session is not active, so
        // nothing is started.
        if (null == mHmcpRequest || mHmcpRequest.isStopPlay) {
            String errorMessage = null == mHmcpRequest ? "mHmcpRequest is null" : "mHmcpRequest.isStopPlay is true";
            LogUtils.d(TAG, FILTER_TAG + errorMessage);
            CountlyUtil.recordEvent("12630", errorMessage);

            if (null != callback) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_SERVICE_STATA, "Not in service");
            }
            return;
        }

        // Only one download run at a time: a second execute while one runs reports onDownloading
        // to the new callback and leaves the running task untouched.
        if (isRunning()) {
            String errorMessage = "Download task already running";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMessage);

            if (null != callback) {
                callback.onDownloading();
            }
            return;
        }

        // Defaulting happens only after the earlier checks pass, so the inner task never receives
        // a null mode.
        if (null == mode) {
            mode = DownloadMode.NORMAL;
        }

        if (null == fileList || fileList.isEmpty()) {
            String errorMessage = "Download file list is null or length is 0";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMessage);
            if (null != callback) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_ARGUMENT, "File list is null");
            }
            return;
        }

        // Only HTTP files are passed on. For example, with three files of which one uses another
        // protocol, that one gets onDownloadFail with ERROR_CODE_ILLEGAL_ARGUMENT and the other
        // two are downloaded.
        List<CloudFile> supportList = new ArrayList<>();

        for (CloudFile file : fileList) {
            if (file.getOperationMode() == CloudFileProtocol.HTTP) {
                supportList.add(file);
            } else {
                //只支持HTTP方式下载
                String errorMessage = "The file operation mode: " + file.getOperationMode() + " is not support";
                LogUtils.d(TAG, FILTER_TAG + " " + errorMessage);

                if (null != callback) {
                    callback.onDownloadFail(file, ERROR_CODE_ILLEGAL_ARGUMENT, errorMessage);
                }
            }
        }

        // If every file was rejected above, each has already had its own onDownloadFail;
        // onFinish(null) then closes the run without starting the inner task.
        if (supportList.isEmpty()) {
            String errorMessage = "Download task is finish";
            LogUtils.d(TAG, FILTER_TAG + " " + errorMessage);
            if (null != callback) {
                callback.onFinish(null);
            }
            return;
        }

        // The filtered list, not the caller's list, goes to the inner task, and the caller's
        // callback is passed through unwrapped.
        mDownloadTask.execute(supportList, mode, callback);
    }

    /**
     * 取消下载任务,file为空时取消整个下载任务
     */
    @Override
    public void cancelDownload(final CloudFile file, final CancelCallback callback) {
        // When nothing is running, cancel counts as done: onCanceled gets a list holding just the
        // given file, or an empty list when file is null.
        if (null == mDownloadTask || !mDownloadTask.isRunning()) {
            LogUtils.d(TAG, FILTER_TAG + "download task is not running, nothing to cancel");
            if (null != callback) {
                List<CloudFile> cancelFiles = new ArrayList<>();
                if (null != file) {
                    cancelFiles.add(file);
                }
                callback.onCanceled(cancelFiles);
            }
            return;
        }

        String fileInfo;
        // A null file means the whole task is cancelled, and only then are the per-file checks
        // below skipped.
        if (null == file) {
            fileInfo = "cancel video download" + " task";
        } else {
            fileInfo = " file=" + file;
        }

        LogUtils.d(TAG, FILTER_TAG + fileInfo);
        //统计访问
        CountlyUtil.recordEvent("12642", fileInfo);

        // The same HTTP-only rule as execute applies, and a name is required, so a file that could
        // never have been queued fails fast with ERROR_CODE_ILLEGAL_ARGUMENT.
        if (null != file) {
            if (file.getOperationMode() != CloudFileProtocol.HTTP) {
                String errorMessage = file.getOperationMode() + " is not support";
                LogUtils.d(TAG, FILTER_TAG + "cancel fail: " + errorMessage);
                if (null != callback) {
                    callback.onCancelFail(file, ERROR_CODE_ILLEGAL_ARGUMENT, errorMessage);
                }
                return;
            }

            if (TextUtils.isEmpty(file.getName())) {
                String errorMessage = "name is null";
                LogUtils.d(TAG, FILTER_TAG + "cancel fail: " + errorMessage);
                if (null != callback) {
                    callback.onCancelFail(file, ERROR_CODE_ILLEGAL_ARGUMENT, errorMessage);
                }
                return;
            }
        }

        // The wrapper only logs and records the result; the list and error it receives are
        // forwarded unchanged.
        mDownloadTask.cancelDownload(file, new CancelCallback() {
            @Override
            public void onCanceled(List<CloudFile> fileList) {
                // Builds text such as "a, b, " from each file's toString, trailing separator
                // included, for the log line only.
                StringBuffer sb = new StringBuffer();
                for (CloudFile file : fileList) {
                    sb.append(file).append(", ");
                }
                String msg = "cancel success: " + sb;
                LogUtils.d(TAG, FILTER_TAG + msg);

                //统计访问
                CountlyUtil.recordEvent("12643", "cancel success");

                if (null != callback) {
                    callback.onCanceled(fileList);
                }
            }

            @Override
            public void onCancelFail(CloudFile file, int errorCode, String fileInfo) {

                String msg = "cancel fail" + ", file=" + file + "; message=" + fileInfo;
                LogUtils.d(TAG, FILTER_TAG + msg);
                //统计访问
                CountlyUtil.recordEvent("12643", msg);

                if (null != callback) {
                    callback.onCancelFail(file, errorCode, fileInfo);
                }
            }
        });
    }

    /**
     * 更新下载文件列表
     *
     * @param operation 操作模式
     * @param fileList  下载文件列表对象
     */
    @Override
    public void updateFiles(CloudOperation operation, final List<CloudFile> fileList, final UpdateCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "update video download files");

        //统计访问
        CountlyUtil.recordEvent("12644");

        // Only the DOWNLOAD operation is accepted here; any other value, null included, fails
        // before the inner task is reached.
        if (operation != CloudOperation.DOWNLOAD) {
            if (null != callback) {
                callback.onUpdateFail(ERROR_CODE_ILLEGAL_ARGUMENT, operation + " is not support");
            }
            return;
        }

        // An empty update is rejected here rather than forwarded, so the inner task is only asked
        // to update with at least one file.
        if (null == fileList || fileList.isEmpty()) {
            if (null != callback) {
                callback.onUpdateFail(ERROR_CODE_ILLEGAL_ARGUMENT, "Update file list is null or length is 0");
            }
            return;
        }

        // The wrapper only logs and records the result, then forwards the updated list or the
        // failure unchanged.
        mDownloadTask.updateFiles(operation, fileList, new UpdateCallback() {
            @Override
            public void onUpdated(List<CloudFile> fileList) {
                StringBuffer sb = new StringBuffer();
                for (CloudFile file : fileList) {
                    sb.append(" {").append(file).append("} ");
                }

                String msg = "list updated: " + sb;
                LogUtils.d(TAG, FILTER_TAG + msg);
                //统计访问
                CountlyUtil.recordEvent("12645", "success" + "; " + sb);

                if (null != callback) {
                    callback.onUpdated(fileList);
                }
            }

            @Override
            public void onUpdateFail(int errorCode, String errorMsg) {
                String msg = "list updated fail: " + errorCode + "-" + errorMsg;
                LogUtils.d(TAG, FILTER_TAG + msg);
                //统计访问
                CountlyUtil.recordEvent("12645", "fail" + "; message=" + errorMsg);

                if (null != callback) {
                    callback.onUpdateFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 查询下载队列中的任务文件
     *
     * @param callback 查询结果回调
     */
    @Override
    public void queryFiles(final QueryCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "query video files");
        //统计访问
        CountlyUtil.recordEvent("12646");

        // Querying has no state checks here and is delegated even without a cid; the wrapper only
        // logs, records and forwards.
        mDownloadTask.queryFiles(new QueryCallback() {
            @Override
            public void onQuery(List<CloudFile> fileList) {
                StringBuffer sb = new StringBuffer();
                for (CloudFile file : fileList) {
                    sb.append(" {").append(file).append("} ");
                }

                LogUtils.d(TAG, FILTER_TAG + "query video files result: " + sb);
                //统计访问
                CountlyUtil.recordEvent("12647", "success" + "; " + sb.toString());

                if (null != callback) {
                    callback.onQuery(fileList);
                }
            }

            @Override
            public void onQueryFail(int errorCode, String errorMsg) {
                String msg = errorCode + "-" + errorMsg;
                LogUtils.d(TAG, FILTER_TAG + "query video files result: " + msg);
                //统计访问
                CountlyUtil.recordEvent("12647", "false"+ "; " +msg);

                if (null != callback) {
                    callback.onQueryFail(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void getWorkingFiles(CloudOperation operation, final WorkingFileCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "get files in video download");

        //统计访问
        CountlyUtil.recordEvent("12648");

        // Same operation gate as updateFiles, followed by the cid check, so a bad operation is
        // reported before a missing cid.
        if (operation != CloudOperation.DOWNLOAD) {
            String msg = operation + " is not support";
            LogUtils.d(TAG, FILTER_TAG + msg);
            if (null != callback) {
                callback.onWorkingFail(ERROR_CODE_ILLEGAL_ARGUMENT, msg);
            }
            return;
        }

        if (TextUtils.isEmpty(cid)) {
            if (null != callback) {
                callback.onWorkingFail(ERROR_CODE_ILLEGAL_SERVICE_STATA, "Cid is null");
            }
            return;
        }

        mDownloadTask.getWorkingFiles(operation, new WorkingFileCallback() {
            @Override
            public void onWorking(List<CloudFile> fileList) {
                // An empty result is logged with a fixed message instead of an empty string, and
                // the list itself is forwarded as is.
                String resultInfo = null;
                if (fileList.isEmpty()) {
                    resultInfo = "on file is working";
                } else {
                    StringBuffer sb = new StringBuffer();
                    for (CloudFile file : fileList) {
                        sb.append(" {").append(file).append("} ");
                    }
                    resultInfo = sb.toString();
                }
                LogUtils.d(TAG, FILTER_TAG + "working files: " + resultInfo);

                //统计访问
                CountlyUtil.recordEvent("12649", "success" + "; " + resultInfo);

                if (null != callback) {
                    callback.onWorking(fileList);
                }
            }

            @Override
            public void onWorkingFail(int errorCode, String errorMsg) {
                String msg = "get files in video download fail: message=" + errorMsg;
                LogUtils.d(TAG, FILTER_TAG + msg);

                //统计访问
                CountlyUtil.recordEvent("12649", "fail" + "; " + msg);

                if (null != callback) {
                    callback.onWorkingFail(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void scanFile(String cid, SearchCallback callback) {
        // Uses the cid parameter, which shadows the field, so scanning does not depend on setCid
        // having been called.
        if (TextUtils.isEmpty(cid)) {
            String msg = "Scan file fail cause: cid is null";
            LogUtils.d(TAG, FILTER_TAG + " " + msg);
            CountlyUtil.recordEvent("12630", msg);

            if (null != callback) {
                callback.onSearchFail(ERROR_CODE_ILLEGAL_SERVICE_STATA, "Cid is null");
            }
            return;
        }

        mDownloadTask.scanFile(cid, new SearchCallback() {
            @Override
            public void onSearched(List<CloudFile> fileList) {
                // Here the caller's callback is invoked before the result is logged and recorded,
                // and both steps happen only when a callback was supplied.
                if (null != callback) {
                    callback.onSearched(fileList);

                    StringBuffer sb = new StringBuffer();
                    for (CloudFile file : fileList) {
                        sb.append(file).append("; ");
                    }
                    // Each file is appended as "file; ", so an empty string here means the search
                    // returned no files.
                    String msg = "search result: " + (TextUtils.isEmpty(sb.toString()) ? "no file" : sb.toString());
                    LogUtils.d(TAG, FILTER_TAG + " " + msg);
                    CountlyUtil.recordEvent("12651", "success" + "; " + msg);
                }
            }

            @Override
            public void onSearchFail(int errorCode, String errorMessage) {
                String msg = "Scan file fail cause: " + errorCode + "-" + errorMessage;
                LogUtils.d(TAG, FILTER_TAG + " " + msg);
                CountlyUtil.recordEvent("12651", "fail" + "; " + msg);
                if (null != callback) {
                    callback.onSearchFail(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 保活时间到
     */
    @Override
    public void keepAliveTimeUp() {
        // Pure pass-through; the proxy keeps no keep-alive state of its own.
        mDownloadTask.keepAliveTimeUp();
    }

    /**
     * 设置播放地址
     *
     * @param url 播放地址
     */
    @Override
    public void setUrl(String url) {
        // The URL is stored only by the inner task; the proxy does not check it.
        mDownloadTask.setUrl(url);
    }

    /**
     * 设置当前场景的cid
     *
     * @param cid cid
     */
    @Override
    public void setCid(String cid) {
        // Stored here first so execute and getWorkingFiles can check it, then forwarded so the
        // inner task sees the same value.
        this.cid = cid;

        mDownloadTask.setCid(cid);
    }

    /**
     * 设置下载配置
     *
     * @param config 下载配置对象
     */
    @Override
    public void setConfig(DownloadConfig config) {
        mDownloadTask.setConfig(config);
    }

    /**
     * 设置HmcpRequest
     *
     * @param hmcpRequest hmcpRequest对象
     */
    @Override
    public void setHmcpRequest(HmcpRequest hmcpRequest) {
        // Kept for execute's isStopPlay check and forwarded to the inner task; release later drops
        // only this proxy's reference.
        this.mHmcpRequest = hmcpRequest;

        mDownloadTask.setHmcpRequest(hmcpRequest);
    }

    @Override
    public void setWebSocketManager(IWebSocket webSocketManager) {
        mDownloadTask.setWebSocketManager(webSocketManager);
    }

    /**
     * 下载任务是否在执行
     *
     * @return true-在执行,false-不在执行
     */
    @Override
    public boolean isRunning() {
        // Reflects the inner task's state; execute and cancelDownload both branch on it.
        return mDownloadTask.isRunning();
    }

    @Override
    public void pauseTask() {
        LogUtils.d(TAG, FILTER_TAG + "pause task");
        mDownloadTask.pauseTask();
    }

    @Override
    public boolean continueTask() {
        LogUtils.d(TAG, FILTER_TAG + "continue task");
        // The inner task's boolean result is returned unchanged to the caller.
        return mDownloadTask.continueTask();
    }

    @Override
    public void getTransferData(TransferDataCallback callback) {
        // The data is only delivered through the callback, so without one the inner task is not
        // asked at all.
        if (null == callback) {
            return;
        }

        mDownloadTask.getTransferData(callback);
    }

    @Override
    public DownloadMode getMode() {
        return mDownloadTask.getMode();
    }

    @Override
    public boolean checkHangUpData() {
        return mDownloadTask.checkHangUpData();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cancels the whole task with no callback; if nothing is running this just logs and
        // returns.
        cancelDownload(null, null);

        // Only the proxy's references are dropped; the inner task keeps whatever context and
        // request it was given.
        if (null != mContext) {
            this.mContext = null;
        }

        if (null != this.mHmcpRequest) {
            this.mHmcpRequest = null;
        }
    }
}
