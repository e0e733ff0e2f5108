package com.privilin.hmcp.cloud;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;

import java.util.List;

/**
 * A cloud-file work: check files, run the operation over a websocket, stop, and tell its state.
 */
public interface ICloudFile {
    /**
     * check takes the app's CloudFile list. execute takes InternalCloudFile items and reports
     * through the work listener.
     */
    void execute(IWebSocket webSocket, List<InternalCloudFile> files, CloudFileConfig cloudFileConfig, IWorkListener workListener);

    void check(List<CloudFile> files, IBaseCheckListener listener);

    void interrupt();

    WorkStatus getStatus();
}
