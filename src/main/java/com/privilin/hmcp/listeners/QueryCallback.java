package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import java.util.List;

/**
 * A query gives a CloudFile list, or an error code and a message.
 */
public interface QueryCallback {
    void onQuery(List<CloudFile> fileList);

    void onQueryFail(int errorCode, String errorMsg);
}
