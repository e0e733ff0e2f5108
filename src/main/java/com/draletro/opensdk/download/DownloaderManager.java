/*
 * A process-wide registry that builds DownloaderImpl instances and gives every one the same
 * SpeedLimit, so one setMaxSpeed call throttles all of them together. Two separate maps cache
 * downloaders by id, one for regular tasks and one for external ones. Each map has its own
 * listing, bulk start and bulk pause methods. The createDownloader overloads build uncached
 * instances that the bulk methods never reach.
 */
package com.draletro.opensdk.download;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloaderManager {
    private final Map<String, Downloader> mDownloaderMap = new LinkedHashMap<>();
    private final Map<String, Downloader> mExternalMap = new LinkedHashMap<>();
    private final SpeedLimit mSpeedLimit = new SpeedLimit();

    /**
     * volatile lets the double-checked locking in get hand other threads a fully constructed
     * instance.
     */
    private static volatile DownloaderManager sInstance;

    private DownloaderManager() {
    }

    public static DownloaderManager get() {
        if (sInstance == null) {
            synchronized (DownloaderManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloaderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the cached downloader for this id if one exists and ignores the other arguments; for
     * example, a second call with the same id and a new url still returns the first instance with
     * its first url.
     */
    public Downloader getOrCreateDownloader(Context context, String id, String url, String md5, String path, String name) {
        Downloader downloader = mDownloaderMap.get(id);
        if (downloader == null) {
            downloader = new DownloaderImpl(context, path, id, url, md5, name);
            ((DownloaderImpl) downloader).setSpeedLimit(mSpeedLimit);
            mDownloaderMap.put(id, downloader);
        }
        return mDownloaderMap.get(id);
    }

    public Downloader getExternalDownloader(Context context, String id, String url, String md5, String path, String name) {
        Downloader downloader = mExternalMap.get(id);
        if (downloader == null) {
            downloader = new DownloaderImpl(context, path, id, url, md5, name);
            ((DownloaderImpl) downloader).setSpeedLimit(mSpeedLimit);
            mExternalMap.put(id, downloader);
        }
        return mExternalMap.get(id);
    }

    /**
     * Builds a fresh downloader on each call, even for an id already held in a map, and keeps no
     * reference to it.
     */
    public Downloader createDownloader(Context context, String id, String url, String md5, String path, String name, long totalLength) {
        Downloader downloader = new DownloaderImpl(context, path, id, url, md5, name, totalLength);
        ((DownloaderImpl) downloader).setSpeedLimit(mSpeedLimit);
        return downloader;
    }

    public Downloader createDownloader(Context context, String id, String url, String md5, String path, String name) {
        Downloader downloader = new DownloaderImpl(context, path, id, url, md5, name);
        ((DownloaderImpl) downloader).setSpeedLimit(mSpeedLimit);
        return downloader;
    }

    public void setMaxSpeed(int speedKbps) {
        mSpeedLimit.setMaxLimit(speedKbps);
    }

    /**
     * Returns the live values view of the map, so it reflects later additions and iterates in
     * insertion order.
     */
    public Collection<Downloader> getAll() {
        return mDownloaderMap.values();
    }

    public void stopAll() {
        for (Downloader downloader : mDownloaderMap.values()) {
            downloader.pause();
        }
    }

    public void startAll() {
        for (Downloader downloader : mDownloaderMap.values()) {
            downloader.start();
        }
    }

    public Collection<Downloader> getExternalAll() {
        return mExternalMap.values();
    }

    public void stopExternalAll() {
        for (Downloader downloader : mExternalMap.values()) {
            downloader.pause();
        }
    }

    public void startExternalAll() {
        for (Downloader downloader : mExternalMap.values()) {
            downloader.start();
        }
    }
}
