package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;

import java.util.List;

/**
 * Files left when a task is hung up, and the instance they belong to.
 */
public class HangUpData {
    public String mHangUpCid;
    /**
     * Files left at hang-up; they belong to instance mHangUpCid.
     */
    public List<CloudFile> mHangUpFiles;
}
