package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * An update gives a CloudFile list, or an error code and a message.
 */
public interface UpdateCallback {
    void onUpdateFail(int errorCode, String errorMsg);

    void onUpdated(List<CloudFile> fileList);
}
