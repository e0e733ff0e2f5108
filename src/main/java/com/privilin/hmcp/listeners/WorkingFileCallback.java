package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * Gives the working files, or an error code and a message.
 */
public interface WorkingFileCallback {
    void onWorking(List<CloudFile> fileList);

    void onWorkingFail(int errorCode, String errorMsg);
}
