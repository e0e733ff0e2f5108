/*
 * Downloads one file over HTTP with resume support, keeping progress in a database row keyed by
 * URL. start() moves work to the network executor, where the mIsRunning guard lets only one pass
 * run at a time. downloadInBackground reads the row, measures the partial file, sends a Range
 * request from that offset, writes the body into the file, and posts listener callbacks to the
 * main thread. Pause and cancel are flags checked after each written chunk, and failed passes
 * schedule a delayed restart through mRestartRunnable. When the byte count matches, an optional
 * MD5 check and suffix rename run, the row is marked finished, and an optional extra action
 * decides between success and failure.
 */
package com.draletro.opensdk.download;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.lpestimate.util.FileUtil;
import com.draletro.opensdk.utils.PhoneUtil;
import com.draletro.play.utils.AppExecutors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderImpl implements Downloader {

    private static final String TAG = "DownloaderImpl";
    /**
     * Both timeouts are in milliseconds (6 seconds) and are applied once, when the shared client
     * is built.
     */
    private static final int CONNECTION_TIMEOUT = 6 * 1000;
    private static final int READ_TIMEOUT = 6 * 1000;

    /**
     * Filled lazily by ensureDaoReady. downloadInBackground and isDownloadFinished dereference it,
     * so ensureDaoReady must run first; start does this before every pass.
     */
    private DownloadDao mDownloadDao;

    /**
     * Held weakly so the downloader does not keep the context alive; if it has been collected,
     * getContext returns null and the DAO stays unset.
     */
    private final WeakReference<Context> mWeakContext;

    private String mId;
    private String mUrl;
    /**
     * Final destination, mDir + "/" + fileName. In suffix mode the bytes go to this path plus
     * mSuffixStr and are renamed here only after the download completes.
     */
    private String mPath;
    private String mFileName;
    private String mDir;
    /**
     * Expected digest, compared with TextUtils.equals against the computed MD5 string.
     */
    private String md5;
    /**
     * Expected size in bytes. Zero, the value the shorter constructor passes, disables the
     * size-match shortcut in downloadInBackground.
     */
    private long mSize;

    private Bundle mExtend;

    /**
     * Set to bytes already on disk plus this response's body length, so a resumed pass reports the
     * whole file size.
     */
    private long mTotalSize;
    /**
     * Absolute file offset after the last written chunk, updated only when the chunk was not
     * followed by a pause or cancel.
     */
    private long mCurrentSize;
    /**
     * Absolute length written so far, updated on every chunk; getAverageSpeedKbps divides it by
     * elapsed time.
     */
    private long mFileLength;

    /**
     * Both flags are set from the caller's thread and read in the download loop after each chunk.
     * mIsCanceled is cleared in the finally block of each pass; mIsPaused is cleared by start.
     */
    private boolean mIsCanceled;
    private boolean mIsPaused;

    /**
     * When on, the file is written to a path ending in mSuffixStr and renamed to mPath on success.
     */
    private boolean isSuffixMode;
    private String mSuffixStr;

    /**
     * Shared by every instance and created lazily in getOkHttpClient.
     */
    private static OkHttpClient sOkHttpClient;
    /**
     * Static, so the once-per-second throttle in postDownloadInfo is shared by all downloaders,
     * not kept per download.
     */
    private static AtomicLong mCurrentTimeMillis = new AtomicLong();
    private DownloaderAdditionalAction mDownloaderAdditionalAction;

    /**
     * Listeners are called only from runnables posted to the main thread.
     */
    private List<Listener> mListeners = new ArrayList<>();
    /**
     * Set by the compareAndSet in start and reset on every exit from a pass, including the finally
     * block, so a second start during a pass is dropped.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    //是否校验MD5
    private boolean mCheckMd5Enable;

    /**
     * Counts restarts caused by unsuccessful HTTP responses only; restarts after an IOException do
     * not increase it.
     */
    private int mCurrentRetryStart;
    private int mRetryStartMaxCount = 3;

    /**
     * Called with each chunk's byte count inside the read loop, so it must be set before a
     * download starts.
     */
    private SpeedLimit mSpeedLimit;
    /**
     * Gets each chunk's size with an elapsedRealtime timestamp; supplies current speed and elapsed
     * time.
     */
    private SpeedStat mSpeedStat;
    /**
     * -1 means no pass has started; start raises it to at least 0. postReStart schedules a restart
     * only while it is below 100.
     */
    private int mProgress = -1;

    // 下载异常，内部重启，延迟方式
    private final Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with a 10 second delay by postReStart and removed by pause. Because it calls
            // start, a restart that fires while a pass is still running is dropped by the
            // mIsRunning guard.
            start();
        }
    };

    //使用系统默认的证书校验
    private static TrustManager[] trustManager = defaultTrustManagers();

    /**
     * Initialising with a null KeyStore gives the platform's default trust store. On failure the
     * empty array makes trustManager[0] in performAndroidTlsHack throw, and that method then
     * returns its client unchanged.
     */
    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return new TrustManager[0];
        }
    }

    /**
     * Builds mPath from dir and fileName. The speed statistics object is created here, so speed
     * and time getters work before the first start.
     */
    DownloaderImpl(Context context, String id, String url, String dir, String fileName, String md5, long size) {
        VIULogger.water(Log.DEBUG, TAG, "id=" + id + ", url=" + url + ", dir=" + dir + ", fileName=" + fileName + ", md5=" + md5 + ", size=" + size);
        mWeakContext = new WeakReference<>(context);
        mId = id;
        mUrl = url;
        mDir = dir;
        mPath = mDir + "/" + fileName;
        mFileName = fileName;
        this.md5 = md5;
        mSize = size;
        mSpeedStat = new SpeedStat(context, 1000);
    }

    /**
     * Passes size 0, so only the database row or an MD5 match can mark the file as already
     * downloaded.
     */
    DownloaderImpl(Context context, String id, String url, String dir, String fileName, String md5) {
        this(context, id, url, dir, fileName, md5, 0);
    }

    public void setSpeedLimit(SpeedLimit speedLimit) {
        mSpeedLimit = speedLimit;
    }

    @Override
    public void start() {
        start(false);
    }

    @Override
    public void start(boolean isDelFile) {
        VIULogger.water(Log.DEBUG, TAG, "start.");
        // Cleared before scheduling so a paused download can resume; otherwise the loop would stop
        // again after its first chunk.
        mIsPaused = false;
        // Returns at once; the work below runs on the network executor thread.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Only the caller that flips the flag from false to true runs a pass; a start
                // while one is active does nothing.
                if (mIsRunning.compareAndSet(false, true)) {
                    File dirFile = new File(mDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    // Deletes only mPath. The database row is kept, so the next pass finds a known
                    // row with nothing on disk and resets its totals.
                    if (isDelFile) {
                        if (!TextUtils.isEmpty(mPath)) {
                            File file = new File(mPath);
                            file.delete();
                        }
                    }

                    ensureDaoReady();
                    // Raises the initial -1 to 0 and keeps any higher value, such as 100 after
                    // completion.
                    mProgress = Math.max(0, mProgress);
                    downloadInBackground();
                }
            }
        });
    }

    @Override
    public void openCheckMd5(boolean should) {
        mCheckMd5Enable = should;
    }

    @Override
    public void setRetryStartMaxCount(int count) {
        mRetryStartMaxCount = count;
    }

    @Override
    public void setDownloaderAdditionalAction(DownloaderAdditionalAction downloaderAdditionalAction) {
        mDownloaderAdditionalAction = downloaderAdditionalAction;
    }

    @Override
    public String getPath() {
        return mPath;
    }


    @Override
    public void addListener(Listener downloadListener) {
        mListeners.add(downloadListener);
    }

    @Override
    public void removeListener(Listener downloadListener) {
        mListeners.remove(downloadListener);
    }

    @Override
    public void pause() {
        VIULogger.water(Log.DEBUG, TAG, "pause");
        mIsPaused = true;
        // Stops a pending delayed restart. A running loop sees the flag after its next chunk,
        // posts onPaused and keeps the partial file for resuming.
        AppExecutors.mainThread().cancel(mRestartRunnable);
    }

    @Override
    public void cancel() {
        // Takes effect only after the loop writes its next chunk: onCanceled is posted and the
        // finally block deletes the partial file.
        mIsCanceled = true;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning.get();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * A registered extra action runs before success is reported; if it returns false, listeners
     * get failure 1004 and no success.
     */
    private void onDownloadComplete() {
        if (mDownloaderAdditionalAction == null) {
            postSuccess();
        } else {
            if (mDownloaderAdditionalAction.onEndAction()) {
                postSuccess();
            } else {
                postFailed(1004, "Additional Action Fail");
            }
        }
    }

    private void ensureDaoReady() {
        if (mDownloadDao == null && getContext() != null) {
            // Reached only when the context is still alive; otherwise the DAO stays null.
            mDownloadDao = YiKeDatabase.getInstance(getContext()).downloadDao();
        }
    }

    private void postOnStart() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Every post method follows this pattern: capture the values, then iterate the
                // listeners on the main thread.
                for (Listener listener : mListeners) {
                    listener.onStart();
                }
            }
        });
    }

    private void postProgress(final int progress, final long downSize) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onProgress(progress, downSize);
                }
            }
        });
    }

    private void postDownloadInfo(final long downSize) {
        long currTimeMills = System.currentTimeMillis();
        // Compares whole-second buckets, not elapsed time. For example, a last post at 12.9 s and
        // a call at 13.1 s give 13 - 12 = 1, which is not below 1, so two posts can be only 0.2 s
        // apart.
        if (currTimeMills / 1000 - mCurrentTimeMillis.get() / 1000 < 1) {
            return;
        }
        mCurrentTimeMillis.set(currTimeMills);

        // Taken only after passing the throttle; returns 0 when no pass is running.
        int kbps = getRealSpeedKbps();
        VIULogger.water(Log.DEBUG, TAG, Thread.currentThread().getName() + " speed: " + kbps);
        AppExecutors.mainThread().execute(() -> {
            for (Listener listener : mListeners) {
                listener.onDownloadInfo(kbps, downSize);
            }
        });
    }

    private void postSuccess() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSuccess();
                }
            }
        });
    }

    private void postFailed(final int failCode, final String msg) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFailed(failCode, msg);
                }
            }
        });
    }

    private void postPaused() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPaused();
                }
            }
        });
    }

    private void postCanceled() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCanceled();
                }
            }
        });
    }

    @Override
    public boolean isDownloadFinished() {
        if (mCheckMd5Enable) {
            // Hashes the file at mPath, so in suffix mode this matches only after the rename has
            // happened.
            return TextUtils.equals(FileUtil.getFileMD5(mPath), this.md5);
        } else {
            ensureDaoReady();
            DownloadBean progressBean = mDownloadDao.get(mUrl);
            String path;
            // A path stored in the row wins over mPath, matching how downloadInBackground picks
            // its file.
            if (progressBean != null && !TextUtils.isEmpty(progressBean.data1)) {
                path = progressBean.data1;
            } else {
                path = mPath;
            }
            File file = new File(path);
            VIULogger.water(Log.DEBUG, TAG, "isDownloadFinished, bean=" + progressBean + ", file[" + path + "] is exist=" + file.exists());
            // Requires both a finished flag in the row and the file on disk; a missing row means
            // not finished.
            return progressBean != null && progressBean.finished > 0 && file.exists();
        }
    }

    @Override
    public int getRealSpeedKbps() {
        // Reports 0 between passes rather than a stale rate.
        if (!mIsRunning.get()) {
            return 0;
        }
        return mSpeedStat.getKbps();
    }

    @Override
    public long getTakeTimeMs() {
        return mSpeedStat.getTakeTimeMs();
    }

    @Override
    public int getAverageSpeedKbps() {
        long takeTimeMs = getTakeTimeMs();
        if (takeTimeMs == 0) {
            return 0;
        }

        // Bytes times 8 divided by milliseconds gives kilobits per second. Example: 5,000,000
        // bytes in 4000 ms gives 40,000,000 / 4000 = 10,000.
        long fileLengthBits = mFileLength * 8;
        return (int) (fileLengthBits / takeTimeMs);
    }

    @Override
    public String getFileUrl() {
        return mUrl;
    }

    @Override
    public long getTotalSize() {
        return mTotalSize;
    }

    @Override
    public long getCurrentSize() {
        return mCurrentSize;
    }

    @Override
    public void openSuffixMode(boolean openSuffix, String suffixStr) {
        isSuffixMode = openSuffix;
        mSuffixStr = suffixStr;
    }

    private Context getContext() {
        if (mWeakContext != null) {
            return mWeakContext.get();
        } else {
            return null;
        }
    }

    /**
     * Runs on the network thread with mIsRunning already set and the DAO ready. Every return path
     * leaves mIsRunning false, if not earlier then in the finally block.
     */
    private void downloadInBackground() {
        DownloadBean progressBean = mDownloadDao.get(mUrl);
        if (progressBean == null) {
            // The new row is not stored yet; it is inserted only after a successful response with
            // a usable length.
            progressBean = new DownloadBean();
            progressBean.url = mUrl;
            progressBean.isNewCreate = true;
            progressBean.data1 = mPath;
        }
        VIULogger.water(Log.DEBUG, TAG, "downloadInBackground: DBBean=" + progressBean);

        String path;
        if (!TextUtils.isEmpty(progressBean.data1)) {
            path = progressBean.data1;
        } else {
            path = mPath;
        }
        // The suffix is added after choosing the base path, so a stored path also gets the
        // temporary suffix.
        if (isSuffixMode) {
            path = path + mSuffixStr;
        }

        File file = new File(path);

        VIULogger.water(Log.DEBUG, TAG, "downloadInBackground: mPath = " + path + ", mUrl=" + mUrl);

        long downloadLength = 0;
        if (file.exists()) {
            downloadLength = FileUtil.getFileLength(path);
        }
        VIULogger.water(Log.DEBUG, TAG, mId + " has downloadLength: " + downloadLength);

        long contentLength = 0;
        // Skips the network when the file already has the expected size, or when
        // isDownloadFinished says so. Example: mSize 1000 and a 1000-byte file end the pass here.
        if ((mSize != 0 && downloadLength == mSize) || isDownloadFinished()) {
            VIULogger.water(Log.DEBUG, TAG, "Resource has downloaded, do not need to download 1..");
            mProgress = 100;
            postProgress(100, downloadLength);

            // Reads the row again instead of reusing progressBean; if no row exists yet the
            // update is skipped.
            DownloadBean dBBean = mDownloadDao.get(mUrl);
            if (dBBean != null) {
                dBBean.finished = 1;
                mDownloadDao.update(dBBean);
            }

            onDownloadComplete();
            mIsRunning.set(false);
            return;
        }
        // A new row means no recorded download owns these bytes, so any existing file is discarded
        // and the transfer starts at zero.
        if (downloadLength < 0 || (progressBean.isNewCreate && downloadLength != 0)) {
            VIULogger.water(Log.DEBUG, TAG, "New download task and the file already exists, delete the file and start");
            file.delete();
            downloadLength = 0;
        }

        OkHttpClient okHttpClient = getOkHttpClient();
        // Asks for bytes from the current file length onward. For example, 4096 bytes on disk
        // sends "bytes=4096-", and the body length is then the remaining count, not the whole
        // file.
        Request request = new Request.Builder()
                // 确定下载的范围,从后面的数据开始下载
                .addHeader("RANGE", "bytes=" + downloadLength + "-")
                .url(mUrl)
                .build();
        VIULogger.water(Log.DEBUG, TAG, "Request: " + request.toString());

        Response response = null;
        InputStream is = null;
        RandomAccessFile savedFile = null;
        try {
            // Blocks this network thread until the response headers arrive or the timeouts expire.
            response = okHttpClient.newCall(request).execute();
            if (response != null) {

                VIULogger.water(Log.DEBUG, TAG, "response.success:" + response.isSuccessful() + ", response header: " + response.headers());
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String eTag = response.headers().get("eTag");
                    contentLength = body == null ? 0 : body.contentLength();
                    VIULogger.water(Log.DEBUG, TAG, "response eTag=" + eTag + ", length=" + contentLength + ", DB.eTag=" + progressBean.eTag);

                    // A missing body, zero length, or an unknown length (-1, chunked) when the total
                    // would be taken from it (nothing on disk yet) is reported as 1005 without
                    // clearing mIsRunning here; the finally block resets it. A resumed download
                    // keeps the total recorded in the database.
                    if (contentLength == 0 || (contentLength < 0 && downloadLength == 0)) {
                        postFailed(1005, "http response file length is 0");
                        return;
                    }


                    // A new row always reaches this point with nothing on disk, so the body length
                    // here is the full file size.
                    if (progressBean.isNewCreate) {
                        progressBean.eTag = eTag;
                        progressBean.totalLength = contentLength;
                        mDownloadDao.insert(progressBean);
                    } else {
                        // A changed ETag means the server file differs. The partial file is
                        // deleted, the new tag is stored, and a restart is scheduled; that pass
                        // finds an empty file and resets the totals.
                        if (eTag != null && !eTag.equalsIgnoreCase(progressBean.eTag)) {
                            file.delete();
                            progressBean.eTag = eTag;
                            mDownloadDao.update(progressBean);
                            VIULogger.water(Log.DEBUG, TAG, "Resource has changed, ReStart download..");
                            postReStart();
                            return;
                        }

                        // Known row but nothing on disk: refresh the recorded total, elapsed time
                        // and finished flag before writing from zero.
                        if (downloadLength == 0) {
                            progressBean.totalLength = contentLength;
                            progressBean.takeTimeMs = 0;
                            progressBean.finished = 0;
                            mDownloadDao.update(progressBean);
                            mSpeedStat.resetStat();
                        } else {
                            // The recorded total already matches the bytes on disk; the pass
                            // completes without setting the row's finished flag, and the finally
                            // block clears mIsRunning.
                            if (downloadLength == progressBean.totalLength) {
                                VIULogger.water(Log.DEBUG, TAG, "Resource has downloaded, do not need to download..");

                                mProgress = 100;
                                postProgress(100, downloadLength);

                                onDownloadComplete();
                                return;
                            }
                        }
                    }
                    // Combines the bytes on disk with the remaining length, since a Range response
                    // covers only the rest of the file.
                    mTotalSize = downloadLength + contentLength;
                    // 本次剩余需要下载长度, 外加 200MB 余量
                    long needLength = contentLength + 200 * 1024 * 1024;
                    long[] storageInfo = PhoneUtil.getStorageInfo();
                    VIULogger.water(Log.DEBUG, TAG, "storageInfo=" + Arrays.toString(storageInfo));
                    // Index 1 is the available space, per the labels below. The margin is
                    // 209,715,200 bytes, so 50 MB still to fetch needs about 250 MB free, or
                    // failure 1003 is posted.
                    if (storageInfo != null && storageInfo[1] < needLength) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // 总容量
                            jsonObject.put("totalStorage", storageInfo[0]);
                            // 剩余的可用容量
                            jsonObject.put("availableStorage", storageInfo[1]);
                            // 需要下载的大小
                            jsonObject.put("contentLength", contentLength);
                            // 已经下载的长度
                            jsonObject.put("downloadedLength", downloadLength);
                            // 还需要的空间大小
                            jsonObject.put("needLength", needLength);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        VIULogger.water(Log.DEBUG, TAG, "Storage Failed: " + jsonObject);
                        postFailed(1003, jsonObject.toString());
                        mIsRunning.set(false);
                        return;
                    }

                    MessageDigest messageDigest = null;
                    // Digesting while streaming is only possible from byte zero; resumed downloads
                    // hash the whole file once writing ends.
                    if (mCheckMd5Enable && downloadLength == 0) {
                        messageDigest = FileUtil.getMessageDigest();
                    }

                    // Progress uses the total stored in the row, which for a resume is the
                    // original file size, not the remaining length.
                    long totalLength = progressBean.totalLength;
                    is = response.body().byteStream();
                    savedFile = new RandomAccessFile(file, "rw");
                    // Resumes writing at the existing end of the partial file.
                    savedFile.seek(downloadLength);
                    byte[] b = new byte[1024];
                    int len;
                    long total = 0;

                    mSpeedStat.markStart();
                    postOnStart();
                    // Percentage already on disk, posted before any new bytes arrive. For example,
                    // 250 of 1000 bytes gives 25.
                    final int finalContentLength = (int) (downloadLength * 100 / totalLength);
                    postProgress(finalContentLength, downloadLength);
                    VIULogger.water(Log.DEBUG, TAG, "start download from position: " + downloadLength);

                    while ((len = is.read(b)) != -1) {
                        total += len;
                        long currentLength = total + downloadLength;
                        mFileLength = currentLength;
                        savedFile.write(b, 0, len);

                        if (messageDigest != null) {
                            messageDigest.update(b, 0, len);
                        }

                        long time = SystemClock.elapsedRealtime();
                        mSpeedStat.submit(time, len);
                        // Passes each chunk's size to the speed limiter inside the read loop.
                        mSpeedLimit.adjustSpeed(len);

                        // The flags are checked after the chunk is written, so the bytes on disk
                        // always match the count a later resume will measure.
                        if (mIsCanceled) {
                            postCanceled();
                            mIsRunning.set(false);
                            return;
                        }

                        if (mIsPaused) {
                            postPaused();
                            mIsRunning.set(false);
                            return;
                        }

                        mCurrentSize = currentLength;
                        // Integer percentage of the stored total. For example, 333 of 1000 bytes
                        // gives 33. A full listener update is sent only when the value changes;
                        // otherwise the throttled speed info is sent.
                        int progress = (int) (currentLength * 100 / totalLength);
                        if (progress != mProgress) {
                            mProgress = progress;
                            VIULogger.water(Log.DEBUG, TAG, mId + ", download progress: " + progress);
                            postProgress(progress, currentLength);
                        } else {
                            postDownloadInfo(currentLength);
                        }
                    }
                    VIULogger.water(Log.DEBUG, TAG, mId + " download bytes this time: " + total + ", total bytes Length: " + totalLength);
                    long finishedLength = downloadLength + total;
                    // Success needs the bytes written to match the stored total exactly; a short
                    // or long result falls to failure 1002.
                    if (finishedLength == totalLength) {
                        if (mCheckMd5Enable) {
                            String fileMD5 = null;
                            // A fresh download uses the streamed digest; a resumed one rereads the
                            // whole file.
                            if (downloadLength == 0) {
                                fileMD5 = FileUtil.digest(messageDigest);
                            } else {
                                fileMD5 = FileUtil.getFileMD5(file);
                            }
                            if (TextUtils.equals(fileMD5, this.md5)) {
                                VIULogger.water(Log.DEBUG, TAG, mId + " download success");
                                onCompatibilitySuffixMode(file);
                            } else {
                                String msg = "URL: " + mUrl + " Expected MD5: " + this.md5 + " Actual MD5: " + fileMD5;
                                VIULogger.water(Log.DEBUG, TAG, msg);
                                postFailed(1001, "File MD5 verification failed " + msg);
                                // Deleting the file makes the next pass start from zero, with the
                                // row's totals reset.
                                file.delete();
                                mIsRunning.set(false);
                            }
                        } else {
                            VIULogger.water(Log.DEBUG, TAG, mId + " download success");
                            onCompatibilitySuffixMode(file);
                        }
                    } else {
                        VIULogger.water(Log.DEBUG, TAG, "FailText : total download length = " + finishedLength + ", contentLength = " + totalLength);
                        // The partial file is kept, so a later start resumes from its current
                        // length.
                        postFailed(1002, "APK file MD5 verification failed");
                        mIsRunning.set(false);
                    }
                } else {
                    // A non-success HTTP status counts against mRetryStartMaxCount before a
                    // delayed restart.
                    postReStartOrFail();
                }
            }
        } catch (IOException e) {
            VIULogger.water(Log.DEBUG, TAG, mId + " IOException: " + e.getMessage());
            e.printStackTrace();
            // Transport errors schedule a restart with no limit unless the user paused or
            // canceled; they do not change the retry counter.
            if (!mIsCanceled && !mIsPaused) {
                postReStart();
            }
        } finally {
            // Runs on every exit from the try block, including the early returns, so streams and
            // the response are always closed.
            try {
                if (is != null) {
                    is.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
                // A canceled pass removes its partial file so a later start cannot resume from it.
                if (mIsCanceled) {
                    file.delete();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsRunning.set(false);
            // Clears the cancel flag so the next pass starts without it.
            mIsCanceled = false;
        }
    }

    /**
     * Completes a verified download. The suffix temp file is renamed onto mPath after removing any
     * old file there, then the row is marked finished. The row was inserted or read earlier in the
     * same pass.
     */
    private void onCompatibilitySuffixMode(File file) {
        boolean isRenameSucceed = true;
        if (isSuffixMode) {
            File targetFile = new File(mPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // On failure the temp file stays in place and failure 1010 is posted.
            isRenameSucceed = file.renameTo(targetFile);
        }
        if (isRenameSucceed) {
            mProgress = 100;
            DownloadBean progressBean = mDownloadDao.get(mUrl);
            progressBean.finished = 1;
            mDownloadDao.update(progressBean);

            onDownloadComplete();
            mIsRunning.set(false);
        } else {
            String errMsg = "Failed to modify file suffix in suffix mode";
            VIULogger.water(Log.DEBUG, TAG, errMsg);
            postFailed(1010, errMsg);
            mIsRunning.set(false);
        }
    }

    /**
     * Allows up to mRetryStartMaxCount restarts from HTTP failures; with the default of 3, the
     * fourth failure posts 1006.
     */
    private void postReStartOrFail() {
        if (mCurrentRetryStart < mRetryStartMaxCount) {
            mCurrentRetryStart++;
            postReStart();
        } else {
            postFailed(1006, "Maximum number of retries exceeded");
        }
    }

    /**
     * Runs the restart on the main thread after 10 seconds; start then moves the work back to the
     * network executor. Nothing is scheduled once progress has reached 100.
     */
    private void postReStart() {
        if (mProgress < 100) {
            AppExecutors.mainThread().execute(mRestartRunnable, 10 * 1000);
        }
    }

    /**
     * Issues a plain GET, reads the advertised body length and closes the body; returns -1 when
     * the request fails or is unsuccessful.
     */
    private static long getContentLength(String downloadUrl) {
        long startTime = System.currentTimeMillis();
        OkHttpClient okHttpClient = getOkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                VIULogger.water(Log.DEBUG, TAG, "getContentLength response take times: " + (System.currentTimeMillis() - startTime));
                long contentLength = response.body().contentLength();
                response.body().close();
                VIULogger.water(Log.DEBUG, TAG, "getContentLength take times: " + (System.currentTimeMillis() - startTime));
                return contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Built on first use. The pool keeps no idle connections (1 ms keep-alive), so each request
     * opens a new connection.
     */
    private static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
            OkHttpClient client = builder.build();
            performAndroidTlsHack(client);
            sOkHttpClient = client;
        }

        return sOkHttpClient;
    }

    /**
     * Builds a TLS context from the default trust managers and returns a client rebuilt with its
     * socket factory; on any exception it returns the client passed in.
     */
    private static OkHttpClient performAndroidTlsHack(OkHttpClient client) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManager, new SecureRandom());

            OkHttpClient.Builder builder = client.newBuilder().sslSocketFactory(sc.getSocketFactory(), (X509TrustManager) trustManager[0]);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    @Override
    public Bundle getExtend() {
        return mExtend;
    }

    @Override
    public void setExtend(Bundle extend) {
        mExtend = extend;
    }

    @Override
    public String getName() {
        return mFileName;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public void clearAllListener() {
        mListeners.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Two downloaders are equal when they target the same URL, matching the URL-keyed database
        // row; hashCode uses the same field.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloaderImpl that = (DownloaderImpl) o;
        return mUrl.equals(that.mUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUrl);
    }
}
