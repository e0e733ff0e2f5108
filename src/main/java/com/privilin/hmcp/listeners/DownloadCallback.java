package com.privilin.hmcp.listeners;

/**
 * The app-facing name of the download task's callbacks (DownloadLifeCycleCallback).
 */
public interface DownloadCallback extends com.privilin.hmcp.cloud.video.DownloadLifeCycleCallback {
}
