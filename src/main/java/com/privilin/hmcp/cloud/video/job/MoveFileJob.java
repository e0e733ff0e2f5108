package com.privilin.hmcp.cloud.video.job;

import android.content.Context;

import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.utils.LogUtils;

import java.io.File;

/**
 * Moves a finished temp file to the file's download folder under its own name.
 */
public class MoveFileJob implements Runnable {

    private final static String TAG = MoveFileJob.class.getSimpleName();

    private final String mCid;
    private final InnerCloudFile mFile;
    private InnerDownloadCallback mTask;
    private boolean cancel;

    public MoveFileJob(Context context, String cid, InnerCloudFile file, InnerDownloadCallback task) {
        mCid = cid;
        mFile = file;
        mTask = task;
    }

    @Override
    public void run() {
        if (cancel) {
            return;
        }
        // Local copy, so a cancel() that clears mTask mid-run cannot null it between the null
        // check and the call.
        InnerDownloadCallback task = mTask;
        File temp = new File(mFile.getTempFileNameWithPath());
        File folder = new File(mFile.cloudFile.getPath());
        File target = new File(folder, mFile.cloudFile.getDownloadedName());
        LogUtils.d(TAG, "download-file: move " + temp + " to " + target + ", cid=" + mCid);
        if (!temp.exists()) {
            if (task != null) {
                task.onMovedFail(mFile, 1003, "temp file not exists");
            }
            return;
        }
        if (!folder.exists() && !folder.mkdirs()) {
            if (task != null) {
                task.onMovedFail(mFile, 1003, "can not create folder " + folder);
            }
            return;
        }
        // Any existing file of the same name is deleted first, so the new download replaces it.
        if (target.exists()) {
            target.delete();
        }
        // renameTo moves the file without copying it. A false result is reported as code 1003.
        boolean moved = temp.renameTo(target);
        // A cancel during the move suppresses the result, even though the file may already be
        // moved.
        if (task == null || cancel) {
            return;
        }
        if (moved) {
            task.onMovedSuccess(mFile);
        } else {
            task.onMovedFail(mFile, 1003, "move temp file fail");
        }
    }

    public void cancel() {
        cancel = true;
        mTask = null;
    }
}
