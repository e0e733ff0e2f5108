package com.privilin.hmcp.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets a success or an error per file, then onFinish with the result files, or onStop.
 */
public interface IWorkListener {
    void onSuccess(InternalCloudFile file);

    void onError(InternalCloudFile file, String detailInfo);

    void onFinish(ArrayList<InternalCloudFile> files);

    void onStop(int code, String detailInfo, List<InternalCloudFile> files);

    boolean onHangUp();
}
