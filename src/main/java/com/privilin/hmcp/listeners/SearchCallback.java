package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * A search gives a CloudFile list, or an error code and a message.
 */
public interface SearchCallback {
    void onSearchFail(int errorCode, String errorMessage);

    void onSearched(List<CloudFile> fileList);
}
