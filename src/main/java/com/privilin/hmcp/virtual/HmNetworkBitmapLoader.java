/*
 * Downloads images by URL through a Volley ImageLoader and keeps them as PNG files under the app's
 * internal files directory, each named by the MD5 of its URL. Requests come in through
 * preloadBitmapsFromLayoutBean, preloadBitmaps or addDownloadListener and pass through
 * startPreload and loadBitmap to the ImageLoader, whose ImageCache adapter reads and writes the
 * disk files. Writes run on a small disk executor, and getBitmapSync reads the files directly. A
 * separate low-priority thread trims stale, expired and excess files. Download components and the
 * cache directory must be initialized before loadBitmap or any disk read can succeed.
 */
package com.privilin.hmcp.virtual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络图片加载器，使用独立的线程池。
 * 负责基于URL的网络图片加载，提供虚拟控件使用。
 * 带磁盘缓存
 */
public class HmNetworkBitmapLoader {
    private static final String TAG = "HmNetworkBitmapLoader";

    // 单例模式
    private static volatile HmNetworkBitmapLoader sInstance;

    // 磁盘缓存线程池：任务队列128，核心2线程，最大3线程
    private static final int CORE_POOL_SIZE = 2;
    /**
     * ThreadPoolExecutor adds threads beyond the 2 core ones only when the bounded queue is full.
     * A third writer thread therefore starts only once 128 writes are waiting, and a further write
     * with 3 busy threads and a full queue goes to the rejection handler.
     */
    private static final int MAX_POOL_SIZE = 3;
    private static final int QUEUE_CAPACITY = 128;

    // 正在写入的URL集合：利用ConcurrentHashMap的原子操作避免重复写入
    private ConcurrentHashMap<String, Object> mWritingUrls = new ConcurrentHashMap<>();

    // 磁盘缓存写入线程池
    private ThreadPoolExecutor mDiskCacheExecutor;

    // Volley请求队列
    private RequestQueue mRequestQueue;

    // Volley图片加载器
    private ImageLoader mImageLoader;

    // 缓存文件目录
    private File mCacheDir;

    // 缓存目录名称
    private static final String CACHE_DIR_NAME = "hmcp_network_bitmap_cache";
    // 缓存保留时间：7天（604800000毫秒）
    private static final int CACHE_EXPIRE_DAYS = 7;
    // 默认缓存大小：100MB（可动态配置）
    private static final int DEFAULT_CACHE_MAX_SIZE_MB = 100;
    // 临时文件过期时间：1小时
    private static final int TEMP_FILE_EXPIRE_HOURS = 1;
    // 缓存大小限制（动态配置，按MB存储）
    private int mCacheMaxSizeMB = DEFAULT_CACHE_MAX_SIZE_MB;

    // 缓存清理状态标记（防止并发执行多个清理任务）
    private AtomicBoolean mIsCleaningCache = new AtomicBoolean(false);
    // 缓存清理线程池（独立，单线程，低优先级）
    private ThreadPoolExecutor mCacheCleanupExecutor;

    /**
     * 下载监听器接口：支持添加多个监听器
     */
    public interface DownloadListener {
        /**
         * 下载完成回调
         *
         * @param url 图片URL
         * @param bitmap 图片Bitmap
         */
        void onDownloadComplete(String url, Bitmap bitmap);

        /**
         * 下载失败回调
         *
         * @param url 图片URL
         * @param error 错误信息
         */
        void onDownloadFailed(String url, String error);
    }

    /**
     * 正在下载的URL集合：防止重复提交相同URL的下载任务
     */
    private Set<String> mDownloadingUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * 下载完成监听器映射表：URL -> 监听器列表（支持多个监听器）
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<DownloadListener>> mDownloadListeners =
            new ConcurrentHashMap<>();

    /**
     * 私有构造函数
     */
    private HmNetworkBitmapLoader() {
    }

    /**
     * 获取单例实例
     *
     * @return NetworkBitmapLoader实例
     */
    public static HmNetworkBitmapLoader getInstance() {
        // Double-checked locking keeps the common path free of the lock, and the volatile
        // sInstance ensures a thread that sees it non-null also sees the constructed object.
        // release() sets it back to null, so the next call builds a fresh instance with nothing
        // initialized.
        if (sInstance == null) {
            synchronized (HmNetworkBitmapLoader.class) {
                if (sInstance == null) {
                    sInstance = new HmNetworkBitmapLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置缓存大小上限（MB）
     * 默认100MB，可根据实际需求调整
     *
     * @param maxSizeMB 缓存大小限制（MB），必须大于0
     */
    public void setCacheMaxSize(int maxSizeMB) {
        // Any value of zero or below resets the limit to 100 MB rather than keeping the previous
        // value. checkCacheSize reads the limit on the cleanup thread, so a change takes effect on
        // the next cleanup pass.
        if (maxSizeMB > 0) {
            mCacheMaxSizeMB = maxSizeMB;
            LogUtils.d(TAG, "setCacheMaxSize: cache max size set to " + maxSizeMB + "MB");
        } else {
            mCacheMaxSizeMB = DEFAULT_CACHE_MAX_SIZE_MB;
            LogUtils.d(TAG, "setCacheMaxSize: invalid size (" + maxSizeMB + "), using default " + DEFAULT_CACHE_MAX_SIZE_MB + "MB");
        }
    }

    /**
     * 获取当前缓存大小上限（MB）
     *
     * @return 缓存大小上限（MB）
     */
    public int getCacheMaxSize() {
        return mCacheMaxSizeMB;
    }

    /**
     * 初始化缓存目录（独立功能）
     * 创建缓存目录路径并确保目录存在
     *
     * @param context Context
     */
    private void initCacheDir(Context context) {
        // A null context leaves mCacheDir as it was. If it was never set, every later disk read
        // and write finds the directory invalid and does nothing.
        if (context == null) {
            LogUtils.e(TAG, "initCacheDir: context is null");
            return;
        }

        // 使用应用Context，避免Activity泄漏
        Context appContext = context.getApplicationContext();

        // 创建缓存目录对象（仅创建File对象，不立即执行IO）
        if (mCacheDir == null) {
            // The path is resolved once under the app's internal files directory; later calls only
            // re-check that the directory exists.
            mCacheDir = new File(appContext.getFilesDir(), CACHE_DIR_NAME);
            LogUtils.d(TAG, "initCacheDir: cache dir = " + mCacheDir.getAbsolutePath());
        }

        // 确保目录存在
        if (!mCacheDir.exists()) {
            // mkdirs returns false when creation fails and also when the directory already exists.
            // Either way the path is kept, and ensureCacheDirExists tries again before each write.
            boolean created = mCacheDir.mkdirs();
            if (created) {
                LogUtils.w(TAG, "initCacheDir: cache dir was deleted, recreated");
            } else {
                LogUtils.e(TAG, "initCacheDir: failed to create cache dir");
            }
        }
    }

    /**
     * 校验缓存目录是否可用
     *
     * @return true表示目录可用，false表示目录不可用
     */
    private boolean isCacheDirValid() {
        // Only checks presence and never creates the directory. The read paths
        // (getBitmapFromDiskCache, isCachedOnDisk, getBitmapSync, checkCacheSize) simply miss when
        // it is gone, and creation is left to the write path.
        if (mCacheDir == null) {
            return false;
        }
        return mCacheDir.exists();
    }

    /**
     * 确保缓存目录存在，如果被删除则重建（防御性编程）
     * 避免缓存目录被外部删除时出现FileNotFoundException
     *
     * @return true表示目录可用，false表示目录创建失败
     */
    private boolean ensureCacheDirExists() {
        // Used by putBitmapToDiskCache before queueing a write. A directory removed from outside
        // is rebuilt on the next write, and reads start hitting again once files land in it.
        if (mCacheDir == null) {
            LogUtils.e(TAG, "ensureCacheDirExists: mCacheDir is null, not initialized");
            return false;
        }

        if (!mCacheDir.exists()) {
            LogUtils.w(TAG, "ensureCacheDirExists: cache dir was deleted externally, recreating...");
            boolean created = mCacheDir.mkdirs();
            if (created) {
                LogUtils.d(TAG, "ensureCacheDirExists: cache dir recreated successfully");
                return true;
            } else {
                LogUtils.e(TAG, "ensureCacheDirExists: failed to recreate cache dir");
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化清理线程池（轻量级，应用启动时调用）
     * 仅初始化清理所需的线程池，不初始化Volley
     * 避免不必要的初始化开销
     *
     * @param context Context，用于获取缓存目录
     */
    public void initCleanup(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "initCleanup: context is null");
            return;
        }

        try {
            // 初始化缓存目录（仅创建目录，不初始化Volley）
            initCacheDir(context.getApplicationContext());

            // 创建缓存清理线程池（单线程、低优先级）
            if (mCacheCleanupExecutor == null) {
                // One core thread, one maximum thread and a queue of one allow at most one cleanup
                // to run while one waits. The 60-second keep-alive applies only to threads above
                // the core count, so the single thread stays alive until shutdown. The flag in
                // startCacheCleanup normally keeps even the one queue slot empty.
                mCacheCleanupExecutor = new ThreadPoolExecutor(
                        1,  // 核心线程数1
                        1,  // 最大线程数1
                        60L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(1),  // 任务队列容量1
                        new ThreadFactory() {
                            private final AtomicInteger mCount = new AtomicInteger(1);

                            @Override
                            public Thread newThread(Runnable r) {
                                Thread thread = new Thread(r, "HmcpBitmapCacheCleanup-" + mCount.getAndIncrement());
                                // Minimum priority is a scheduling hint, so the directory scan and
                                // the deletes yield to UI and download threads.
                                thread.setPriority(Thread.MIN_PRIORITY);
                                return thread;
                            }
                        },
                        new RejectedExecutionHandler() {
                            @Override
                            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                                // 被拒绝的清理任务只记录日志
                                LogUtils.w(TAG, "Cache cleanup task rejected! Already has a pending cleanup task.");
                            }
                        }
                );

                LogUtils.d(TAG, "initCleanup: cache cleanup executor created (single thread, low priority)");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "initCleanup failed: " + e.getMessage());
        }
    }

    /**
     * 初始化下载组件（重量级，首次下载所需）
     * 初始化磁盘缓存线程池和Volley请求队列
     *
     * @param context Context，用于获取应用Context
     */
    private void initDownloadComponents(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "initDownloadComponents: context is null");
            return;
        }

        try {
            // The cache directory is set before the ImageLoader is built because the ImageCache
            // adapter below reads and writes through mCacheDir.
            Context appContext = context.getApplicationContext();

            // 初始化缓存目录
            initCacheDir(appContext);

            // 创建缓存线程池（懒加载，只创建一次）
            if (mDiskCacheExecutor == null) {
                // Each component is created only while still null. Repeated calls are cheap, and a
                // call after a partial failure (the catch below only logs) fills in only what is
                // missing.
                mDiskCacheExecutor = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,  // 核心线程数
                        MAX_POOL_SIZE,   // 最大线程数
                        60L,             // 空闲线程存活时间
                        java.util.concurrent.TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(QUEUE_CAPACITY),  // 任务队列容量128
                        new ThreadFactory() {
                            private final AtomicInteger mCount = new AtomicInteger(1);

                            @Override
                            public Thread newThread(Runnable r) {
                                return new Thread(r, "HmcpDiskCache-" + mCount.getAndIncrement());
                            }
                        },
                        new RejectedExecutionHandler() {
                            // 队列满时：只记录日志，任务被丢弃
                            @Override
                            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                                // A rejected write is dropped. The bitmap still reaches the caller
                                // through Volley, but no file is written, so a later request
                                // misses the disk cache and downloads again.
                                LogUtils.w(TAG, "Disk cache task rejected! Queue is full. " +
                                        "Active=" + executor.getActiveCount() + ", " +
                                        "Queue=" + executor.getQueue().size() + ", " +
                                        "Completed=" + executor.getCompletedTaskCount());
                            }
                        }
                );

                LogUtils.d(TAG, "initDownloadComponents: disk cache executor created (core=" + CORE_POOL_SIZE +
                        ", max=" + MAX_POOL_SIZE + ", queue=" + QUEUE_CAPACITY + ")");
            }

            // 初始化Volley请求队列和ImageLoader（仅在首次下载时）
            // 初始化 RequestQueue（网络请求队列）
            if (mRequestQueue == null) {
                // The RequestQueue must exist before the ImageLoader, which takes it as a
                // constructor argument.
                mRequestQueue = Volley.newRequestQueue(appContext);
                LogUtils.d(TAG, "initDownloadComponents: RequestQueue created");
            }

            //初始化 ImageLoader（图片加载器，带磁盘缓存）
            if (mImageLoader == null) {
                // The adapter makes the disk directory the only cache layer. Volley passes its own
                // cache key, which puts a size prefix before the URL, so the prefix is stripped
                // first. Files are then named by the MD5 of the bare URL, the same name that
                // isCachedOnDisk and getBitmapSync compute; without the strip, those two would
                // never find files written here.
                mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                    @Override
                    public android.graphics.Bitmap getBitmap(String url) {
                        // 从磁盘缓存获取
                        return getBitmapFromDiskCache(stripCacheKeyPrefix(url));
                    }

                    @Override
                    public void putBitmap(String url, android.graphics.Bitmap bitmap) {
                        // 保存到磁盘缓存
                        putBitmapToDiskCache(stripCacheKeyPrefix(url), bitmap);
                    }
                });
                LogUtils.d(TAG, "initDownloadComponents: ImageLoader initialized with disk cache");
            }

        } catch (Exception e) {
            // A failure here can leave some fields null. loadBitmap then reports an error and
            // preloadBitmaps returns early until a later call fills them in.
            LogUtils.e(TAG, "initDownloadComponents failed: " + e.getMessage());
        }
    }

    /**
     * 启动缓存清理任务（自动管理线程池和标志位）
     * 创建独立线程池，不与图片下载共用
     * 使用低优先级（Thread.MIN_PRIORITY），不干扰图片下载
     * 防护：防止并发执行多个清理任务
     * 自动初始化：清理组件未初始化时使用context初始化
     * 标记位在finally中重置，确保异常时也能重置
     *
     * @param context Context用于初始化（可选，若组件已初始化可为null）
     */
    public void startCacheCleanup(Context context) {
        // 防护1：若已在执行清理，跳过新的清理请求
        if (!mIsCleaningCache.compareAndSet(false, true)) {
            LogUtils.d(TAG, "startCacheCleanup: skip, cleanup task is already running");
            return;
        }

        // 防护2：若组件未初始化，使用提供的context进行轻量级初始化
        if (mCacheCleanupExecutor == null) {
            // Every early return from this point clears the flag set by compareAndSet above;
            // leaving it true would make every later call skip.
            if (context != null) {
                LogUtils.d(TAG, "startCacheCleanup: auto initializing cache cleanup components...");
                initCleanup(context.getApplicationContext());
                // 若初始化仍然失败，重置标记位并返回
                if (mCacheCleanupExecutor == null) {
                    LogUtils.e(TAG, "startCacheCleanup: cleanup executor init failed");
                    mIsCleaningCache.set(false);
                    return;
                }
            } else {
                LogUtils.e(TAG, "startCacheCleanup: context is null, required for initialization");
                mIsCleaningCache.set(false);
                return;
            }
        }

        // 提交清理任务到专用线程池（完全隔离，不影响下载）
        mCacheCleanupExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared in finally on the cleanup thread, so it stays true for the
                // whole scan. A second startCacheCleanup during the scan is skipped rather than
                // queued. The flag is also cleared if checkCacheSize throws an Error, which its
                // own catch does not handle.
                try {
                    checkCacheSize();
                } finally {
                    // 始终重置标记位（无论成功失败）
                    mIsCleaningCache.set(false);
                    LogUtils.d(TAG, "startCacheCleanup: cleanup task completed, flag reset");
                }
            }
        });

        LogUtils.d(TAG, "startCacheCleanup: scheduled cache cleanup task (low priority, independent)");
    }

    /**
     * 释放下载组件（内存释放）
     * 释放Volley线程池和请求队列，不删除磁盘缓存
     */
    public void releaseDownload() {
        try {
            LogUtils.d(TAG, "releaseDownload: starting...");

            // 关闭磁盘缓存线程池
            if (mDiskCacheExecutor != null) {
                // shutdownNow discards queued disk writes and interrupts running ones.
                // mWritingUrls is cleared below, so a later write of the same URL is not skipped
                // as a duplicate.
                mDiskCacheExecutor.shutdownNow();
                mDiskCacheExecutor = null;
                LogUtils.d(TAG, "releaseDownload: disk cache executor stopped");
            }

            // 停止Volley请求队列
            if (mRequestQueue != null) {
                // Stopping the queue halts Volley's dispatcher threads. Nulling the ImageLoader
                // afterwards makes loadBitmap report an error until download components are
                // initialized again.
                mRequestQueue.stop();
                mRequestQueue = null;
                LogUtils.d(TAG, "releaseDownload: request queue stopped");
            }

            // 清理ImageLoader
            if (mImageLoader != null) {
                mImageLoader = null;
                LogUtils.d(TAG, "releaseDownload: image loader cleared");
            }

            // 清理相关数据结构
            if (mWritingUrls != null) {
                mWritingUrls.clear();
                LogUtils.d(TAG, "releaseDownload: writing urls map cleared");
            }

            // Clearing the in-flight set and the listener map means pending listeners are never
            // notified, and the next request for any URL starts a fresh download.
            if (mDownloadingUrls != null) {
                mDownloadingUrls.clear();
                LogUtils.d(TAG, "releaseDownload: downloading urls cleared");
            }

            if (mDownloadListeners != null) {
                mDownloadListeners.clear();
                LogUtils.d(TAG, "releaseDownload: download listeners cleared");
            }

            LogUtils.d(TAG, "releaseDownload: completed");
        } catch (Exception e) {
            LogUtils.e(TAG, "releaseDownload error: " + e.getMessage());
        }
    }

    /**
     * 释放缓存清理线程池（内存释放）
     * 停止缓存清理任务，不删除磁盘缓存
     */
    public void releaseCleanup() {
        try {
            LogUtils.d(TAG, "releaseCleanup: starting...");

            // 停止缓存清理线程池
            if (mCacheCleanupExecutor != null) {
                // The flag is reset even if a scan was cut off mid-run, so startCacheCleanup can
                // schedule again after re-initialization.
                mCacheCleanupExecutor.shutdownNow();
                mCacheCleanupExecutor = null;
                LogUtils.d(TAG, "releaseCleanup: cache cleanup executor stopped");
            }

            // 重置清理标志位
            mIsCleaningCache.set(false);
            LogUtils.d(TAG, "releaseCleanup: cleanup flag reset");

            LogUtils.d(TAG, "releaseCleanup: completed");
        } catch (Exception e) {
            LogUtils.e(TAG, "releaseCleanup error: " + e.getMessage());
        }
    }

    /**
     * 释放所有资源（内存释放）
     * 同时释放下载组件和清理组件，不删除磁盘缓存
     * 用于完全关闭NetworkBitmapLoader，但可快速重新初始化
     */
    public void release() {
        try {
            LogUtils.d(TAG, "release: starting...");

            // 释放下载组件
            releaseDownload();

            // 释放清理组件
            releaseCleanup();

            // 清理缓存目录引用（不删除磁盘文件）
            if (mCacheDir != null) {
                // With mCacheDir null every read path misses until an init method sets it again;
                // the files themselves stay on disk.
                mCacheDir = null;
                LogUtils.d(TAG, "release: cache dir reference cleared");
            }

            // The next getInstance returns a new object. Code still holding this one keeps an
            // object whose components are all null.
            sInstance = null;
            LogUtils.d(TAG, "release: completed");
        } catch (Exception e) {
            LogUtils.e(TAG, "release error: " + e.getMessage());
        }
    }

    // 回调接口
    public interface BitmapLoadCallback {
        /**
         * isFromCache carries Volley's isImmediate flag, which is true when the bitmap came from
         * the ImageCache adapter inside get.
         */
        void onSuccess(Bitmap bitmap, boolean isFromCache);

        void onError(String error);
    }

    /**
     * Initializes nothing itself and fails through onError while the ImageLoader is null. A caller
     * must first get the download components built through preloadBitmapsFromLayoutBean or
     * addDownloadListener. With bad parameters and a null callback it only logs.
     */
    public void loadBitmap(Context context, String url, BitmapLoadCallback callback) {
        // 参数校验
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "loadBitmap: invalid params");
            if (callback != null) {
                callback.onError("Invalid parameters: context or url is null");
            }
            return;
        }

        if (callback == null) {
            LogUtils.e(TAG, "loadBitmap: callback is null");
            return;
        }

        // 检查ImageLoader是否已初始化
        if (mImageLoader == null) {
            LogUtils.e(TAG, "loadBitmap: ImageLoader not initialized");
            callback.onError("ImageLoader initialization failed");
            return;
        }

        LogUtils.d(TAG, "loadBitmap: start download task, url=" + url + ", md5=" + getMD5(url));

        // 使用ImageLoader加载图片：通过ImageCache处理磁盘缓存
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // On a cache miss Volley first answers immediately with a null bitmap, then
                // answers again with the decoded image when the network response arrives. The null
                // check drops that first answer, so onSuccess fires once with a real image. On a
                // hit, getBitmap has already decoded the file on the calling thread and the single
                // answer has isImmediate true.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    LogUtils.d(TAG, "loadBitmap success: " + url
                            + ", size=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                            + ", from cache: " + isImmediate);
                    callback.onSuccess(bitmap, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The null check keeps onError's argument non-null.
                String errorMsg = error != null ? error.toString() : "Unknown error";
                LogUtils.e(TAG, "loadBitmap failed: " + url + ", error: " + errorMsg);
                callback.onError(errorMsg);
            }
        }, 0, 0);  // 参数：maxWidth, maxHeight（0表示不限制）
    }

    /**
     * 从磁盘缓存读取Bitmap
     *
     * @param url 图片URL
     * @return bitmap，不存在返回null
     */
    private Bitmap getBitmapFromDiskCache(String url) {
        // Called by the ImageLoader adapter on the thread that called get, so the file is decoded
        // on that thread.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (!isCacheDirValid()) {
            return null;
        }

        try {
            // 生成缓存文件名（使用URL的MD5）
            String cacheKey = getMD5(url);
            File cacheFile = new File(mCacheDir, cacheKey);

            if (!cacheFile.exists()) {
                return null;
            }

            // 解码Bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            // A file that fails to decode is left in place and reported as a miss. Volley then
            // downloads the image again, and putBitmapToDiskCache replaces the file.
            if (bitmap != null) {
                // 更新文件的访问时间（实现LRU）
                updateFileAccessTime(cacheFile);
                LogUtils.d(TAG, "getBitmapFromDiskCache: hit cache for " + url
                        + ", size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                return bitmap;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getBitmapFromDiskCache error: " + e.getMessage());
        }

        return null;
    }

    /**
     * 将Bitmap保存到磁盘缓存
     * 在磁盘缓存线程池中异步执行（不阻塞主线程和图片下载）
     * 避免重复写入：使用原子操作防止磁盘缓存线程池重复写入同一URL
     *
     * @param url 图片URL
     * @param bitmap 图片Bitmap
     */
    private void putBitmapToDiskCache(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }

        // 确保缓存目录存在（防御性编程）
        if (!ensureCacheDirExists()) {
            return;
        }

        // Without the executor the image is not persisted, though the bitmap still reaches the
        // caller through Volley.
        if (mDiskCacheExecutor == null) {
            LogUtils.e(TAG, "putBitmapToDiskCache: executor not initialized");
            return;
        }

        // 防止重复写入：使用原子操作putIfAbsent确保同一URL不会被多次提交
        if (mWritingUrls.putIfAbsent(url, url) != null) {
            // 已经有线程在写入该URL，跳过重复提交
            LogUtils.d(TAG, "putBitmapToDiskCache: skip, already writing " + url);
            return;
        }

        // 在磁盘缓存线程池中异步执行
        mDiskCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The writing-set entry added above belongs to this task and is removed in finally
                // whether the write succeeds or fails. At most one write per URL therefore runs at
                // a time, and later writes of that URL are accepted again.
                FileOutputStream fos = null;
                File tempFile = null;
                try {
                    // 生成缓存文件名（使用URL的MD5）
                    String cacheKey = getMD5(url);
                    LogUtils.d(TAG, "putBitmapToDiskCache: start caching, url=" + url
                            + ", fileName=" + cacheKey
                            + ", tempFile=" + cacheKey + ".tmp");

                    // The final name is the bare MD5 with no extension, and the in-progress copy
                    // adds .tmp. checkCacheSize relies on that suffix to find abandoned writes.
                    File cacheFile = new File(mCacheDir, cacheKey);

                    // 先写入临时文件，完成后重命名
                    tempFile = new File(mCacheDir, cacheKey + ".tmp");

                    // 残留的临时文件直接删除
                    if (tempFile.exists()) {
                        // Only one task writes a given URL at a time, so a leftover .tmp here
                        // comes from an earlier write that never reached its rename. It is
                        // discarded, not resumed.
                        long age = System.currentTimeMillis() - tempFile.lastModified();
                        long ageInMinutes = age / 60000;
                        LogUtils.w(TAG, "putBitmapToDiskCache: found stale temp file " +
                                tempFile.getName() + ", age=" + ageInMinutes + " minutes, deleting...");
                        tempFile.delete();
                    }

                    // 以PNG格式保存到临时文件
                    fos = new FileOutputStream(tempFile);
                    // PNG is lossless, so the quality argument of 100 has no effect and the file
                    // keeps every pixel of the decoded bitmap.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // fos is set to null after a successful close so the finally block does not
                    // close it a second time.
                    fos = null;

                    // 重命名：如果目标文件已存在，先删除
                    if (cacheFile.exists()) {
                        // The old file is removed first so the rename does not have to replace an
                        // existing file. A reader in between sees a miss rather than a partial
                        // image.
                        cacheFile.delete();
                    }

                    // Because data is written to .tmp and then renamed, readers only ever find a
                    // complete file under the final name.
                    if (tempFile.renameTo(cacheFile)) {
                        long fileSizeKB = cacheFile.length() / 1024;
                        LogUtils.d(TAG, "putBitmapToDiskCache: cached successfully, url=" + url
                                + ", fileName=" + cacheKey
                                + ", size=" + fileSizeKB + " KB");
                    } else {
                        LogUtils.e(TAG, "putBitmapToDiskCache: rename failed for " + url);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "putBitmapToDiskCache error: " + e.getMessage());
                    // 删除临时文件
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // 从正在写入集合中移除（无论成功失败都要移除）
                    mWritingUrls.remove(url);
                }
            }
        });
    }

    /**
     * 去掉ImageLoader缓存键中的尺寸前缀（#W..#H..[#S..]），得到原始URL
     */
    private String stripCacheKeyPrefix(String key) {
        // Volley keys look like #W0#H0#S7 followed by the URL, with the #S part optional. The
        // regex removes only that leading segment, so #W0#H0 plus a URL becomes the URL. A key
        // without the prefix comes back unchanged, and -? also accepts negative sizes.
        return key == null ? null : key.replaceFirst("^#W-?\\d*#H-?\\d*(#S-?\\d*)?", "");
    }

    /**
     * 计算URL的MD5值（用作缓存文件名）
     *
     * @param str URL字符串
     * @return MD5值
     */
    private String getMD5(String str) {
        // Produces 32 lowercase hex digits. Each of the 16 digest bytes is masked to 0..255 and
        // printed with two digits, so byte -1 gives ff and 10 gives 0a. If MD5 is unavailable, the
        // decimal hashCode is used instead, which can start with a minus sign. The input bytes use
        // the platform default charset.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "getMD5 error: " + e.getMessage());
            return String.valueOf(str.hashCode());
        }
    }

    /**
     * 更新文件访问时间（LRU实现）
     * 最近访问的文件，最后修改时间会更新
     * 清理时删除修改时间最旧的文件
     *
     * @param file 要更新访问时间的文件对象
     */
    private void updateFileAccessTime(File file) {
        // If setLastModified returns false, the file keeps its write time, so the cleanup ranks it
        // by when it was cached rather than when it was last read.
        try {
            if (file == null || !file.exists()) {
                LogUtils.w(TAG, "updateFileAccessTime: file not exists");
                return;
            }

            // 只修改文件的最后修改时间，不修改内容
            if (!file.setLastModified(System.currentTimeMillis())) {
                LogUtils.w(TAG, "updateFileAccessTime failed: " + file.getName());
            } else {
                LogUtils.d(TAG, "updateFileAccessTime success: " + file.getName());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "updateFileAccessTime error: " + e.getMessage());
        }
    }

    /**
     * 检查缓存大小和过期文件，进行清理
     * 清理步骤：
     * 1. 删除过期的临时文件
     * 2. 删除超过保留时间的缓存文件
     * 3. 超过大小上限时按修改时间从旧到新删除
     */
    private void checkCacheSize() {
        // Runs on the cleanup thread as three passes over one directory listing: drop abandoned
        // .tmp files, drop anything older than the retention period, then delete oldest-first
        // until the total fits the limit.
        if (!isCacheDirValid()) {
            return;
        }

        try {
            File[] files = mCacheDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            // 清理过期临时文件（作为清理步骤的一部分）
            int deletedTempFiles = 0;
            long tempFreeSize = 0;
            // One hour in milliseconds is 1 * 60 * 60 * 1000L = 3,600,000. A .tmp file modified
            // more than an hour ago counts as abandoned; younger ones may still be in use by a
            // writer and are kept.
            long tempExpireTime = System.currentTimeMillis() - (TEMP_FILE_EXPIRE_HOURS * 60 * 60 * 1000L);

            for (File file : files) {
                if (file.getName().endsWith(".tmp") && file.lastModified() < tempExpireTime) {
                    long fileSize = file.length();
                    long lastModified = file.lastModified();
                    if (file.delete()) {
                        deletedTempFiles++;
                        tempFreeSize += fileSize;
                        long age = System.currentTimeMillis() - lastModified;
                        long ageInHours = age / (60 * 60 * 1000);
                        LogUtils.d(TAG, "checkCacheSize: deleted stale temp file " + file.getName() +
                                ", age=" + ageInHours + " hours, size=" + (fileSize / 1024) + "KB");
                    }
                }
            }

            // The directory is listed again only when temp files were removed, so the later passes
            // do not see deleted entries.
            if (deletedTempFiles > 0) {
                LogUtils.d(TAG, String.format("checkCacheSize: [Temp cleanup] deleted %d stale temp files, freed %.2fMB",
                        deletedTempFiles, tempFreeSize / 1024.0 / 1024.0));
                // 清理完临时文件后重新获取文件列表
                files = mCacheDir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
            }

            // 时间过期检查（一次遍历）
            long expireTime = System.currentTimeMillis() - (CACHE_EXPIRE_DAYS * 24 * 60 * 60 * 1000L);
            // Seven days is 7 * 24 * 60 * 60 = 604,800, computed as int, then * 1000L widens it to
            // long for 604,800,000 ms. Each entry, including a .tmp younger than an hour, is
            // either deleted as expired or added to validFiles. An expired file whose delete fails
            // is left out of the size total.
            List<File> validFiles = new ArrayList<>();
            int deletedCount = 0;
            long freeSize = 0;

            for (File file : files) {
                if (file.lastModified() < expireTime) {
                    long fileSize = file.length();
                    long lastModified = file.lastModified();
                    if (file.delete()) {
                        deletedCount++;
                        long age = System.currentTimeMillis() - lastModified;
                        long ageInDays = age / (24 * 60 * 60 * 1000);
                        LogUtils.d(TAG, "checkCacheSize: time-based deleted " + file.getName() +
                                ", age=" + ageInDays + " days, size=" + (fileSize / 1024) + "KB");
                        freeSize += fileSize;
                    }
                } else {
                    validFiles.add(file);
                }
            }

            if (deletedCount > 0) {
                LogUtils.d(TAG, String.format("checkCacheSize: [Time-based] cleaned %d expired files, freed %.2fMB",
                        deletedCount, freeSize / 1024.0 / 1024.0));
            }

            if (validFiles.isEmpty()) {
                return;
            }

            // 第二阶段：大小检查
            long totalSize = 0;
            for (File file : validFiles) {
                totalSize += file.length();
            }

            // The comparison is in megabytes and strict. With a 100 MB limit, 104,857,600 bytes is
            // exactly 100.00 MB and passes, while one byte more exceeds the limit and starts the
            // size pass.
            double currentSizeMB = totalSize / 1024.0 / 1024.0;
            LogUtils.d(TAG, String.format("checkCacheSize: current cache size = %.2fMB, files count = %d",
                    currentSizeMB, validFiles.size()));

            // 严格使用 > 判断，不使用容差率
            if (currentSizeMB <= mCacheMaxSizeMB) {
                LogUtils.d(TAG, "checkCacheSize: cache size within limit, no size-based cleanup needed");
                return;
            }

            LogUtils.d(TAG, String.format("checkCacheSize: cache size (%.2fMB) exceeds limit (%dMB), starting size-based cleanup...",
                    currentSizeMB, mCacheMaxSizeMB));

            // 按修改时间排序（最旧的在前）
            Collections.sort(validFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Ascending lastModified puts the least recently written or read file first,
                    // because reads refresh the time through updateFileAccessTime.
                    long time1 = f1.lastModified();
                    long time2 = f2.lastModified();
                    return Long.compare(time1, time2);
                }
            });

            // 目标：清理到正好 mCacheMaxSizeMB（不预留空间）
            long targetSize = mCacheMaxSizeMB * 1024L * 1024L;
            // The target is the limit itself, with no headroom. Take a 100 MB limit and files of
            // 60, 30 and 20 MB from oldest to newest: the total is 110 MB, and deleting the 60 MB
            // file leaves 50 MB, which is within 104,857,600 bytes, so the loop stops.
            long currentSize = totalSize;

            // 删除修改时间最旧的文件，直到缓存大小不超过mCacheMaxSizeMB
            deletedCount = 0;
            freeSize = 0;
            for (File file : validFiles) {
                if (currentSize <= targetSize) {
                    break;
                }
                long fileSize = file.length();
                long lastModified = file.lastModified();
                // A failed delete leaves currentSize unchanged, so the loop moves on to the next
                // newer file.
                if (file.delete()) {
                    deletedCount++;
                    freeSize += fileSize;
                    long age = System.currentTimeMillis() - lastModified;
                    long ageInDays = age / (24 * 60 * 60 * 1000);
                    LogUtils.d(TAG, "checkCacheSize: size-based deleted " + file.getName() +
                            ", age=" + ageInDays + " days, size=" + (fileSize / 1024) + "KB");
                    currentSize -= fileSize;
                }
            }

            if (deletedCount > 0) {
                LogUtils.d(TAG, String.format("checkCacheSize: [Size-based] cleaned %d files, freed %.2fMB, new cache size = %.2fMB",
                        deletedCount, freeSize / 1024.0 / 1024.0, currentSize / 1024.0 / 1024.0));
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "checkCacheSize error: " + e.getMessage());
        }
    }

    /**
     * 从虚拟控件布局Bean中提取所有网络图片URL
     * 优先级：根据config中的default_layout字段判断
     * - default_layout为"xbox"：先xbox，再keyboard
     * - default_layout为"keyboard"：先keyboard，再xbox
     * - 其他情况：默认xbox第一
     *
     * @param context Context
     */
    public void preloadBitmapsFromLayoutBean(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "preloadBitmapsFromLayoutBean: invalid params");
            return;
        }

        List<HmVirtualViewBean> beanList = HmVirtualDeviceManager.get().getKeyboardLayout();
        List<HmVirtualViewBean> xboxBeanList = HmVirtualDeviceManager.get().getXboxLayout();

        // Unlike preloadBitmaps, this method builds the download components itself when any of the
        // three is missing, so it can be the first download call.
        try {
            // 检查下载组件是否已初始化，若未初始化则自动初始化
            if (mImageLoader == null || mRequestQueue == null || mDiskCacheExecutor == null) {
                LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: auto initializing download components...");
                initDownloadComponents(context);
            }

            LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: extracting URLs from layoutBean...");
            List<String> allUrls = new ArrayList<>();

            // 提取HmVirtualLayoutBean.config中的所有图片URL
            String defaultLayout=null;
            // Images from the layout config are always collected first, whatever default_layout
            // says.
            HmVirtualLayoutBean layoutBean = HmVirtualDeviceManager.get().getLayoutBean();
            if (layoutBean != null) {
                HmVirtualLayoutBean.ConfigDTO config = layoutBean.getConfig();
                if (config != null) {
                    addUrlIfNotEmpty(allUrls, config.getPic_rocker_center_url());
                    addUrlIfNotEmpty(allUrls, config.getPic_rocker_direction_url());
                    addUrlIfNotEmpty(allUrls, config.getPic_common_drawer_bg_selected_url());
                    addUrlIfNotEmpty(allUrls, config.getPic_common_drawer_bg_unselected_url());
                    addUrlIfNotEmpty(allUrls, config.getPic_common_drawer_icon_url());
                    addUrlIfNotEmpty(allUrls, config.getPic_common_bg_selected_url());
                    addUrlIfNotEmpty(allUrls, config.getPic_common_bg_unselected_url());

                    if(layoutBean.getConfig()!=null){
                        defaultLayout = layoutBean.getConfig().getDefault_layout();
                    }

                    LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: default_layout=" + defaultLayout);
                }
            }

            // 根据default_layout确定提取URL的优先级
            if ("xbox".equals(defaultLayout)) {
                // default_layout为xbox：先xbox，再keyboard
                LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: prioritizing xbox layout");
                extractUrlsFromViewBeanList(xboxBeanList, allUrls);
                extractUrlsFromViewBeanList(beanList, allUrls);
            } else if ("keyboard".equals(defaultLayout)) {
                // default_layout为keyboard：先keyboard，再xbox
                LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: prioritizing keyboard layout");
                // addUrlIfNotEmpty keeps only the first occurrence of a URL, so a URL shared by
                // both layouts keeps its place in the preferred layout. With default_layout
                // keyboard, the order is config URLs, then keyboard controls, then xbox controls.
                extractUrlsFromViewBeanList(beanList, allUrls);
                extractUrlsFromViewBeanList(xboxBeanList, allUrls);
            } else {
                // default_layout无效或未设置：默认xbox第一
                LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: using default order,xbox first");
                // A null default_layout (no layout bean or config) or any unknown value takes the
                // xbox-first order. Calling equals on the literal keeps a null value from
                // throwing.
                extractUrlsFromViewBeanList(xboxBeanList, allUrls);
                extractUrlsFromViewBeanList(beanList, allUrls);
            }


            if (allUrls.isEmpty()) {
                LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: no URLs found");
                return;
            }

            LogUtils.d(TAG, "preloadBitmapsFromLayoutBean: extracted " + allUrls.size() + " URLs, starting preload...");
            // preloadBitmaps only starts the requests. Results go to the disk cache and to any
            // listeners registered for each URL through addDownloadListener.
            preloadBitmaps(context, allUrls);
        } catch (Exception e) {
            LogUtils.e(TAG, "preloadBitmapsFromLayoutBean error: " + e.getMessage());
        }
    }

    /**
     * 从虚拟控件列表中提取URL
     *
     * @param viewBeanList 虚拟控件列表
     * @param allUrls URL列表
     */
    private void extractUrlsFromViewBeanList(List<HmVirtualViewBean> viewBeanList, List<String> allUrls) {
        if (viewBeanList == null || allUrls == null) {
            return;
        }
        for (HmVirtualViewBean bean : viewBeanList) {
            extractUrlsFromViewBean(bean, allUrls);
        }
    }

    /**
     * 从单个ViewBean中提取所有URL字段
     *
     * @param bean 虚拟控件bean
     * @param urls URL列表
     */
    private void extractUrlsFromViewBean(HmVirtualViewBean bean, List<String> urls) {
        if (bean == null || urls == null) {
            return;
        }

        // Each bean adds up to four image URLs in this fixed order, then its drawer children
        // depth-first, so a parent's images come before its children's. The recursion keeps no
        // visited set, so drawer lists are expected to form a tree.
        addUrlIfNotEmpty(urls, bean.getPicUnselectedUrl());
        addUrlIfNotEmpty(urls, bean.getPicSelectedUrl());
        addUrlIfNotEmpty(urls, bean.getPicCenterUrl());
        addUrlIfNotEmpty(urls, bean.getCrossPicRockerDirectionUrl());

        if (bean.getDrawerList() != null) {
            for (HmVirtualViewBean child : bean.getDrawerList()) {
                extractUrlsFromViewBean(child, urls);
            }
        }
    }

    /**
     * 如果URL不为空且不重复，则添加到列表
     */
    private void addUrlIfNotEmpty(List<String> urls, String url) {
        // contains is a linear scan that keeps the list ordered by first appearance; empty and
        // null URLs are dropped.
        if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
            urls.add(url);
            LogUtils.d(TAG, "extractUrls: found URL: " + url);
        }
    }

    /**
     * 预加载网络图片列表到磁盘缓存
     * 只预加载不存在的URL，跳过已缓存的URL
     *
     * @param context Context
     * @param urlList 图片URL列表
     */
    public void preloadBitmaps(Context context, List<String> urlList) {
        if (context == null || urlList == null || urlList.isEmpty()) {
            LogUtils.w(TAG, "preloadBitmaps: invalid params");
            return;
        }

        // Unlike preloadBitmapsFromLayoutBean, this does not initialize anything, so calling it
        // first does nothing.
        if (mImageLoader == null) {
            LogUtils.e(TAG, "preloadBitmaps: ImageLoader not initialized");
            return;
        }

        // totalCount includes empty entries, which fall into none of the counters. For the list a,
        // empty, b with a cached and b new, the summary reads total=3, started=1,
        // skipped_cached=1, skipped_downloading=0.
        int totalCount = urlList.size();
        LogUtils.d(TAG, "preloadBitmaps: received " + totalCount + " URLs");

        int startedCount = 0;
        int skippedCachedCount = 0;
        int skippedDownloadingCount = 0;

        // A URL counts as cached when its file exists with nonzero length. The file is not decoded
        // here, so a damaged file still counts as cached.
        for (String url : urlList) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            // 检查磁盘缓存是否存在，如果存在则跳过
            if (isCachedOnDisk(url)) {
                skippedCachedCount++;
                LogUtils.d(TAG, "preloadBitmaps: skip cached URL: " + url);
                continue;
            }

            // 检查是否正在下载中，防止重复提交
            if (mDownloadingUrls.contains(url)) {
                skippedDownloadingCount++;
                LogUtils.d(TAG, "preloadBitmaps: skip downloading URL: " + url);
                continue;
            }

            // 标记为正在下载，然后触发异步下载
            mDownloadingUrls.add(url);
            // The URL is marked in flight before the request. addDownloadListener calls for it
            // during the download then only register and wait, and startPreload removes the mark
            // on success or error.
            startedCount++;
            // Passing -1 for both sizes means listeners receive the unscaled image.
            startPreload(context, url, -1, -1);
        }

        LogUtils.d(TAG, String.format("preloadBitmaps: total=%d, started=%d, skipped_cached=%d, skipped_downloading=%d",
                totalCount, startedCount, skippedCachedCount, skippedDownloadingCount));
    }

    /**
     * 启动单张图片预加载（内部方法）
     * 总是将原始图片存储到缓存中（不进行任何缩放）
     * 缩放只作用于回调给监听器的Bitmap
     *
     * @param context Context
     * @param url 图片URL
     * @param targetWidth 目标宽度（用于触发按需缩放回调）
     * @param targetHeight 目标高度（用于触发按需缩放回调）
     */
    private void startPreload(Context context, String url, int targetWidth, int targetHeight) {
        // Only the call that starts a URL's download chooses the size, because addDownloadListener
        // returns early for a URL already in flight. Every listener of that download therefore
        // gets the bitmap scaled to the first caller's size, or unscaled when the download came
        // from preloadBitmaps.
        final int width = targetWidth;
        final int height = targetHeight;

        LogUtils.d(TAG, "startPreload: starting download for " + url);

        // 调用loadBitmap下载原始图片（自动存储到缓存）
        // 缩放操作在onSuccess回调中进行，用于获取缩放后的Bitmap返回给用户
        loadBitmap(context, url, new BitmapLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, boolean isFromCache) {
                // When the file is on disk, ImageLoader answers inside get, so this callback and
                // the listener notifications can run before startPreload returns.
                LogUtils.d(TAG, "startPreload: download success for " + url + ", from cache: " + isFromCache);

                // 从下载中移除URL
                mDownloadingUrls.remove(url);

                // 在回调中进行缩放（不存储，仅用于返回给用户）
                Bitmap finalBitmap = bitmap;
                // Scaling happens only when both sizes are positive. createScaledBitmap with
                // filtering returns a new bitmap, while the bitmap Volley passed to putBitmap, and
                // therefore the disk file, keeps the original size.
                if (width > 0 && height > 0) {
                    // 需要缩放
                    finalBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    LogUtils.d(TAG, "startPreload: scaled from " + bitmap.getWidth() + "x" + bitmap.getHeight()
                            + " to " + width + "x" + height + ", isFromCache=" + isFromCache);
                } else {
                    // 不需要缩放
                    LogUtils.d(TAG, "startPreload: success without scaling, size=" + bitmap.getWidth()
                            + "x" + bitmap.getHeight() + ", isFromCache=" + isFromCache);
                }

                // 回调所有监听器
                notifyDownloadSuccess(url, finalBitmap);
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "startPreload: download failed for " + url + ", error: " + error);

                // 从下载中移除URL
                mDownloadingUrls.remove(url);

                // 回调所有监听器
                notifyDownloadFailed(url, error);
            }
        });
    }

    /**
     * 检查图片是否已在磁盘缓存中
     *
     * @param url 图片URL
     * @return true表示已缓存（且有效），false表示未缓存或缓存无效
     */
    private boolean isCachedOnDisk(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (!isCacheDirValid()) {
            return false;
        }

        // Only existence and nonzero length are checked; a zero-length file is treated as missing
        // and downloaded again.
        try {
            // 生成缓存文件名（与putBitmapToDiskCache一致，都只使用URL的MD5）
            String cacheKey = getMD5(url);
            File cacheFile = new File(mCacheDir, cacheKey);

            // 检查文件是否存在且大小大于0（有效的缓存）
            return cacheFile.exists() && cacheFile.length() > 0;
        } catch (Exception e) {
            LogUtils.e(TAG, "isCachedOnDisk error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 从缓存同步获取Bitmap（不受网络影响，可用于无网络环境）
     * 仅从本地缓存读取，不发起网络请求
     *
     * @param url 图片URL
     * @param width 目标宽度（0表示不调整大小）
     * @param height 目标高度（0表示不调整大小）
     * @return 缓存中的Bitmap，未命中返回null
     */
    public Bitmap getBitmapSync(String url, int width, int height) {
        // Reads straight from disk without Volley, so it works with no network and without the
        // download components, as long as an init method has set the cache directory. The file is
        // decoded on the calling thread.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (!isCacheDirValid()) {
            return null;
        }

        try {
            // 生成缓存文件名（与putBitmapToDiskCache一致，都只使用URL的MD5）
            String cacheKey = getMD5(url);
            File cacheFile = new File(mCacheDir, cacheKey);

            if (!cacheFile.exists()) {
                return null;
            }

            // 解码Bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            // An undecodable file stays on disk and null is returned; the next download through
            // ImageLoader replaces the file.
            if (bitmap == null) {
                LogUtils.w(TAG, "getBitmapSync: failed to decode " + url);
                return null;
            }

            // 如果需要调整大小
            if (width > 0 && height > 0) {
                // Scaling needs both sizes positive and a size different from the decoded image. A
                // 200x100 image with a 128x64 request is scaled, while a 128x64 image comes back
                // as decoded. The scaled result is never written back to disk.
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
            }

            // 更新文件访问时间（实现LRU）
            updateFileAccessTime(cacheFile);

            LogUtils.d(TAG, "getBitmapSync: hit cache for " + url
                    + ", size=" + bitmap.getWidth() + "x" + bitmap.getHeight() + " fileName " + cacheKey);
            return bitmap;
        } catch (Exception e) {
            // Only Exception is caught; an Error such as OutOfMemoryError during decoding reaches
            // the caller.
            LogUtils.e(TAG, "getBitmapSync error: " + e.getMessage());
        }

        return null;
    }

    /**
     * 添加下载完成监听器（支持多个监听器）
     * 如果图片已在下载中，多个调用者可以共享下载结果
     * 如果图片未下载，自动触发下载
     *
     * @param context Context
     * @param url 图片URL
     * @param listener 下载完成监听器
     * @param targetWidth 目标宽度（0表示不调整）
     * @param targetHeight 目标高度（0表示不调整）
     */
    public void addDownloadListener(Context context, String url, DownloadListener listener,
                                     int targetWidth, int targetHeight) {
        if (TextUtils.isEmpty(url) || listener == null) {
            return;
        }

        // 注册监听器（支持多个监听器）
        CopyOnWriteArrayList<DownloadListener> listeners = mDownloadListeners.get(url);
        // The get followed by putIfAbsent means two first-time callers for the same URL end up
        // sharing one list. The caller whose insert loses adopts the existing list, so neither
        // listener is lost to an overwritten entry.
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<DownloadListener> old = mDownloadListeners.putIfAbsent(url, listeners);
            if (old != null) {
                listeners = old;
            }
        }

        // Adding the same listener twice has no effect, so it is notified once per download.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            LogUtils.d(TAG, "addDownloadListener: added listener for " + url + ", total listeners: " + listeners.size());
        }

        // 检查是否已在下载中，如果未下载则触发下载
        if (!mDownloadingUrls.add(url)) {
            // URL已在下载队列中
            LogUtils.d(TAG, "addDownloadListener: URL already downloading, waiting: " + url);
            // Reached when Set.add above returned false. Set.add tests and marks in one atomic
            // step, so of several callers for a new URL only one starts the download, and the
            // others wait for the notification their registered listeners will receive.
            return;
        }

        // 触发下载
        LogUtils.d(TAG, "addDownloadListener: download triggered for " + url);

        // 确保下载组件已初始化
        if (context != null) {
            // The disk cache is not checked first. If the file exists, ImageLoader serves it
            // synchronously, and the listener can be called before this method returns.
            if (mImageLoader == null || mRequestQueue == null || mDiskCacheExecutor == null) {
                LogUtils.d(TAG, "addDownloadListener: auto initializing download components");
                initDownloadComponents(context);
            }
            // 开始下载
            startPreload(context, url, targetWidth, targetHeight);
        } else {
            LogUtils.w(TAG, "addDownloadListener: cannot trigger download without Context for " + url);
            // Without a context no download starts, so the in-flight mark is undone for a later
            // caller. The listener stays registered and is notified when some other call downloads
            // this URL.
            mDownloadingUrls.remove(url);
        }
    }

    /**
     * 移除下载完成监听器
     * 该URL的所有监听器都移除后，才会清理该URL的映射
     *
     * @param url 图片URL
     * @param listener 下载完成监听器
     */
    public void removeDownloadListener(String url, DownloadListener listener) {
        if (TextUtils.isEmpty(url) || listener == null) {
            return;
        }

        CopyOnWriteArrayList<DownloadListener> listeners = mDownloadListeners.get(url);
        if (listeners != null) {
            // Removing a listener does not cancel the download. If it was the last one, the entry
            // goes away and the finished download notifies no one.
            listeners.remove(listener);
            LogUtils.d(TAG, "removeDownloadListener: removed listener for " + url + ", remaining listeners: " + listeners.size());

            // 如果监听器列表为空，清理该URL的映射
            if (listeners.isEmpty()) {
                mDownloadListeners.remove(url);
            }
        }
    }

    /**
     * 回调所有监听器下载成功
     *
     * @param url 图片URL
     * @param bitmap 图片Bitmap
     */
    private void notifyDownloadSuccess(String url, Bitmap bitmap) {
        // Iterating the CopyOnWriteArrayList works on a snapshot, so a listener may remove itself
        // during its callback. A listener that throws is logged, and the rest are still called.
        CopyOnWriteArrayList<DownloadListener> listeners = mDownloadListeners.get(url);
        // Listeners are one-shot: the whole entry is removed after notifying, so a caller that
        // wants a later download of the same URL must add its listener again.
        if (listeners != null && !listeners.isEmpty()) {
            LogUtils.d(TAG, "notifyDownloadSuccess: notifying " + listeners.size() + " listeners for " + url);
            for (DownloadListener listener : listeners) {
                try {
                    listener.onDownloadComplete(url, bitmap);
                } catch (Exception e) {
                    LogUtils.e(TAG, "notifyDownloadSuccess: listener error: " + e.getMessage());
                }
            }
            // 清理该URL的所有监听器
            mDownloadListeners.remove(url);
        }
    }

    /**
     * 回调所有监听器下载失败
     *
     * @param url 图片URL
     * @param error 错误信息
     */
    private void notifyDownloadFailed(String url, String error) {
        // Follows the same one-shot pattern as the success path: every listener receives the error
        // text from loadBitmap, and then the entry is removed.
        CopyOnWriteArrayList<DownloadListener> listeners = mDownloadListeners.get(url);
        if (listeners != null && !listeners.isEmpty()) {
            LogUtils.d(TAG, "notifyDownloadFailed: notifying " + listeners.size() + " listeners for " + url);
            for (DownloadListener listener : listeners) {
                try {
                    listener.onDownloadFailed(url, error);
                } catch (Exception e) {
                    LogUtils.e(TAG, "notifyDownloadFailed: listener error: " + e.getMessage());
                }
            }
            // 清理该URL的所有监听器
            mDownloadListeners.remove(url);
        }
    }
}
