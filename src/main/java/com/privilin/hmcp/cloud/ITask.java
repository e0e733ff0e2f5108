package com.privilin.hmcp.cloud;

import java.util.List;

/**
 * Runs work over a file list and reports each file and the end to the listener.
 */
public interface ITask {
    void start(List<InternalCloudFile> files, IWorkListener listener);

    void stop();

    WorkStatus getStatus();
}
