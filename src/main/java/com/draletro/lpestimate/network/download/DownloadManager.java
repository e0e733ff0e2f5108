package com.draletro.lpestimate.network.download;

/**
 * Creates download tasks, each with its own speed monitor.
 */
public class DownloadManager {
    /**
     * Created eagerly. Tasks share only this factory; each task gets its own monitor.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private DownloadManager() {
    }

    /**
     * @param dir      folder the file is written to, created when missing
     * @param fileName name of the file in that folder
     * @param name     task name used in logs and the ticker thread name
     */
    public DownloadTask newTask(String url, String dir, String fileName, String name) {
        HttpDownloadTask task = new HttpDownloadTask(name, url, dir, fileName);
        // A fresh monitor per task keeps each download's byte total and start time apart from the
        // others.
        task.setSpeedMonitor(new SpeedMonitor(name));
        return task;
    }
}
