package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;

import java.util.List;

/**
 * Success gives the image list; failure gives a code and a message.
 */
public interface OnCloudImageListListener {
    void onCloudImageList(List<CloudFile> images);

    void onCloudImageListFail(int errorCode, String errorMsg);
}
