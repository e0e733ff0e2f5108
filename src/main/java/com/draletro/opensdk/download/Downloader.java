package com.draletro.opensdk.download;

import android.os.Bundle;

/**
 * One download task with its state, speed figures and listeners.
 */
public interface Downloader {
    /**
     * Callbacks for the lifecycle of a download; onProgress passes the length read as an int, and
     * onDownloadInfo passes the total length as an int too.
     */
    interface Listener {
        void onStart();
        void onSuccess();
        void onFailed(int code, String errorMessage);
        void onProgress(int currentLen, long connectMs);
        void onCanceled();
        void onPaused();
        void onDownloadInfo(int totalLength, long totalTakeTimeMs);
    }

    /**
     * 获取资源路径
     *
     * @return 下载资源路径
     */
    String getPath();

    /**
     * 获取下载链接地址
     *
     * @return 下载链接
     */
    String getFileUrl();

    /**
     * 获取md5
     *
     * @return 文件md5
     */
    String getMd5();

    /**
     * 文件名
     * @return 文件名
     */
    String getName();

    /**
     * 获取文件下载id
     *
     * @return 文件id
     */
    String getId();

    /**
     * 获取额外标志
     *
     * @return 额外标志位
     */
    Bundle getExtend();

    /**
     * 设置额外标志位
     *
     * @param bundle 额外标志位
     */
    void setExtend(Bundle bundle);

    /**
     * 设置下载成功后额外动作
     *
     * @param action 额外动作
     */
    void setDownloaderAdditionalAction(DownloaderAdditionalAction action);

    /**
     * 重试起始位置下载最大次数
     *
     * @param maxCount 最大重试次数
     */
    void setRetryStartMaxCount(int maxCount);

    /**
     * 开启后缀模式
     *
     * 在下载完成，校验完成后，修改后缀名
     *
     * @param isOpen 是否启动后缀模式
     * @param suffix 后缀名, isOpen为true生效
     */
    void openSuffixMode(boolean isOpen, String suffix);

    /**
     * 开始下载
     */
    void start();

    /**
     * 是否强制下载
     *
     * @param isForce 是否强制下载
     */
    void start(boolean isForce);

    /**
     * 取消下载
     */
    void cancel();

    /**
     * 开启md5校验
     *
     * @param isOpen 是否打开
     */
    void openCheckMd5(boolean isOpen);

    /**
     * 暂停下载
     */
    void pause();

    /**
     * 增加监听者
     *
     * @param l 监听者
     */
    void addListener(Listener l);

    /**
     * 删除监听者
     *
     * @param l 监听者
     */
    void removeListener(Listener l);

    /**
     * 清除所有监听者
     */
    void clearAllListener();

    /**
     * 获取下载进度
     *
     * @return 下载进度
     */
    int getProgress();

    /**
     * 获取当前已下载长度
     *
     * @return 下载长度，单位byte
     */
    long getCurrentSize();

    /**
     * 获取文件总长度
     *
     * @return 长度， 单位byte
     */
    long getTotalSize();

    /**
     * 获取实时下载速度
     *
     * @return 实时下载速度，单位kbps
     */
    int getRealSpeedKbps();

    /**
     * 获取平均下载速度
     *
     * @return 当前总的平均下载速度，单位kbps
     */
    int getAverageSpeedKbps();

    /**
     * @return 是否已下载完成
     */
    boolean isDownloadFinished();

    /**
     * @return 当前是否在运行
     */
    boolean isRunning();

    /**
     * @return 获取已占用时间，单位ms
     */
    long getTakeTimeMs();
}
