/*
 * Runs a batch in two phases: check and upload. check() wraps each CloudFile as an
 * InternalCloudFile and gives them to a PictureFileCheckTask. The task's callbacks gather failures
 * one at a time and successes as a single list, then report both lists to an
 * IBatchFileCheckListener. batchUploadTaskExecute() then starts a BatchUploadTask on the chosen
 * files. When that upload completes, the check failures are added to the upload failures before
 * the caller's listener is called. Starting either phase replaces the previous task of that kind,
 * and mWorkStatus moves to RUNNING on start and back to IDLE on finish, error or interrupt().
 */
package com.privilin.hmcp.cloud;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.listeners.BatchCloudOperationListener;
import com.privilin.hmcp.listeners.OrderListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BatchUploadWork implements ICloudFile , OrderListener {
    private static final String TAG = BatchUploadWork.class.getSimpleName();
    /**
     * Inputs of the current check, rebuilt on every check() call.
     */
    private List<InternalCloudFile> mCheckFiles;
    /**
     * These two lists are the same objects handed to onCheckComplete, so the next check() clears
     * what an earlier listener received.
     */
    private List<InternalCloudFile> mCheckFailedFiles;
    private List<InternalCloudFile> mCheckSuccessFiles;
    /**
     * The active check task, or null. The stop callback compares against it to ignore tasks that
     * have been replaced.
     */
    private ITask mCheckTask;
    private BatchUploadTask mBatchUploadTask;
    private WorkStatus mWorkStatus;

    public BatchUploadWork() {
        mWorkStatus = WorkStatus.IDLE;
        mCheckFiles = new ArrayList<>();
        mCheckFailedFiles = new ArrayList<>();
        mCheckSuccessFiles = new ArrayList<>();
    }

    @Override
    public void execute(IWebSocket webSocket, List<InternalCloudFile> files, CloudFileConfig cloudFileConfig, IWorkListener workListener) {

    }


    @Override
    public void check(List<CloudFile> files, IBaseCheckListener listener) {
        setWorkStatus(WorkStatus.RUNNING);
        LogUtils.d(TAG, "cloud-file: source files size: " + files.size());
        // Results of an earlier check are dropped so they do not mix with this run.
        mCheckFiles.clear();
        mCheckFailedFiles.clear();
        mCheckSuccessFiles.clear();
        for (CloudFile cloudFile : files) {
            mCheckFiles.add(new InternalCloudFile(cloudFile));
        }
        // mCheckTask is nulled before stop() so that if the old task's onStop fires, its identity
        // test fails and it reports nothing.
        if (mCheckTask != null) {
            ITask oldTask = mCheckTask;
            mCheckTask = null;
            oldTask.stop();
        }
        // Kept as a final local so each listener instance can tell whether its own task is still
        // the current one.
        final ITask checkTask = new PictureFileCheckTask();
        mCheckTask = checkTask;
        mCheckTask.start(mCheckFiles, new IWorkListener() {
            @Override
            public void onSuccess(InternalCloudFile file) {
            }


            @Override
            public void onError(InternalCloudFile file, String detailInfo) {
                // Only failures are gathered one at a time; successes arrive all at once in
                // onFinish.
                mCheckFailedFiles.add(file);
            }

            @Override
            public void onFinish(ArrayList<InternalCloudFile> files) {
                setWorkStatus(WorkStatus.IDLE);
                // The list given to onFinish becomes the success list, alongside the failures
                // gathered so far.
                mCheckSuccessFiles.addAll(files);

                // A listener that is not an IBatchFileCheckListener gets no result at all.
                if (listener != null  && listener instanceof IBatchFileCheckListener) {
                    ((IBatchFileCheckListener) listener).onCheckComplete(mCheckSuccessFiles,mCheckFailedFiles);
                }
            }

            @Override
            public void onStop(int code, String detailInfo, List<InternalCloudFile> files) {
                // Stops caused by check() or interrupt() replacing the task land here and are
                // silently ignored.
                if (mCheckTask != checkTask) {
                    return;
                }
                LogUtils.d(TAG, "cloud-file: check stopped, code: " + code + ", info: " + detailInfo);
                setWorkStatus(WorkStatus.IDLE);
                // A stop before onFinish reports an empty success list, because successes are
                // filled only in onFinish.
                if (listener instanceof IBatchFileCheckListener) {
                    ((IBatchFileCheckListener) listener).onCheckComplete(mCheckSuccessFiles, mCheckFailedFiles);
                }
            }

            @Override
            public boolean onHangUp() {
                return false;
            }

        });
    }
    @Override
    public void onMessage(String message) {

    }

    /**
     * checkFailedFiles are the files rejected in the check phase; they are reported as failures of
     * this upload.
     */
    public void batchUploadTaskExecute(IWebSocket webSocket, CloudFileConfig cloudFileConfig, List<InternalCloudFile> files, List<InternalCloudFile>checkFailedFiles,IUploadSummaryListener _listener) {
        // Only a task that is still running is stopped; a finished one is just replaced.
        if (mBatchUploadTask != null && mBatchUploadTask.isRunning()) {
            mBatchUploadTask.stopTask();
            mBatchUploadTask = null;
        }
        setWorkStatus(WorkStatus.RUNNING);
        mBatchUploadTask = new BatchUploadTask(webSocket, cloudFileConfig);
        IUploadSummaryListener listener = new IUploadSummaryListener() {

            @Override
            public void onUploadComplete(List<BatchCloudOperationListener.FileStatus> successFiles, List<BatchCloudOperationListener.FileStatus> failedFiles) {

                // The incoming list is copied before it is extended. For example, 3 upload
                // failures plus 2 check failures gives the caller 5 entries, with the check
                // failures last.
                List<BatchCloudOperationListener.FileStatus> allFailedFiles = new ArrayList<>(failedFiles);
                if (checkFailedFiles != null && !checkFailedFiles.isEmpty()) {
                    allFailedFiles.addAll(convertToFileStatus(checkFailedFiles,"File check failed"));
                }

                setWorkStatus(WorkStatus.IDLE);
                if (_listener != null) {
                    _listener.onUploadComplete(successFiles, allFailedFiles);
                }
            }

            @Override
            public void onUploadError(int errorCode, String message) {
                setWorkStatus(WorkStatus.IDLE);
                if (_listener != null) {
                    _listener.onUploadError(errorCode, message);
                }
            }

            @Override
            public boolean onHangUp() {
                if (_listener != null) {
                    return _listener.onHangUp();
                }
                return false;
            }

        };
        mBatchUploadTask.start(files, listener);
    }

    /**
     * Each file gets the fixed code 19 and the given message. A null or empty input gives an empty
     * list.
     */
    private List<BatchCloudOperationListener.FileStatus> convertToFileStatus(List<InternalCloudFile> internalFiles, String errorMessage) {
        List<BatchCloudOperationListener.FileStatus> fileStatusList = new ArrayList<>();
        if (internalFiles != null) {
            for (InternalCloudFile internalFile : internalFiles) {

                fileStatusList.add(new BatchCloudOperationListener.FileStatus(
                        internalFile.makeCloudFile(),
                        19,
                        errorMessage
                ));
            }
        }
        return fileStatusList;
    }

    @Override
    public void interrupt() {
        // Status goes IDLE first. mCheckTask is cleared before stop(), so the check listener sends
        // no onCheckComplete for an interrupted check.
        setWorkStatus(WorkStatus.IDLE);
        if (mBatchUploadTask != null) {
            mBatchUploadTask.stopTask();
            mBatchUploadTask = null;
        }
        if (mCheckTask != null) {
            ITask oldTask = mCheckTask;
            mCheckTask = null;
            oldTask.stop();
        }
    }


    @Override
    public WorkStatus getStatus() {
        if (mCheckTask != null) {
            mCheckTask.getStatus();
        }

        if (mBatchUploadTask != null) {
            mBatchUploadTask.getStatus();
        }
        return mWorkStatus;
    }

    private void setWorkStatus(WorkStatus workStatus) {
        // Every status change passes through here and is logged.
        LogUtils.d(TAG, "cloud-file: setWorkStatus: " + workStatus);
        mWorkStatus = workStatus;
    }

}
