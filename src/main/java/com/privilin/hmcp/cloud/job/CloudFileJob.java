/*
 * Mutable pair of a CloudFile and the CloudOperationListener to notify about it. Both can be
 * swapped through the setters, which do no null checks.
 */
package com.privilin.hmcp.cloud.job;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.listeners.CloudOperationListener;

public class CloudFileJob {
    private CloudFile mCloudFile;
    private CloudOperationListener mListener;

    public CloudFileJob(CloudFile cloudFile, CloudOperationListener listener) {
        mCloudFile = cloudFile;
        mListener = listener;
    }

    public CloudFile getmCloudFile() {
        return mCloudFile;
    }

    public void setmCloudFile(CloudFile cloudFile) {
        this.mCloudFile = cloudFile;
    }

    public CloudOperationListener getmListener() {
        return mListener;
    }

    public void setmListener(CloudOperationListener listener) {
        this.mListener = listener;
    }
}
