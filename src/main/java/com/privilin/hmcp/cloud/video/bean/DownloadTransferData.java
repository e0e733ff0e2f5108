package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.DownloadMode;

import java.util.List;

/**
 * The hang-up state handed over to a new task: the instance, the mode and the files left.
 */
public class DownloadTransferData {
    public String cid;
    public DownloadMode downloadMode;
    /**
     * Files not yet downloaded when the task was hung up.
     */
    public List<CloudFile> files;
}
