/*
 * Downloads one URL to a file on a background executor and reports progress, live rate and outcome
 * to registered listeners on the main thread. start() clears the flags and starts a handler thread
 * that ticks every 200 ms to publish rateTracker's speed. It then queues download() on the network
 * executor, and the running flag lets only one download run at a time. download() probes the
 * length with a separate GET, then streams a ranged GET into the file in 1024-byte chunks, feeding
 * speedMonitor and rateTracker and checking the timeout, cancel and pause flags between chunks.
 * Success, failure and pause notices call reset(), which stops the ticker thread.
 */
package com.draletro.lpestimate.network.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.lpestimate.network.ping.PingMonitor;
import com.draletro.lpestimate.util.FileUtil;
import com.draletro.lpestimate.util.Logger;
import com.draletro.play.utils.AppExecutors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.cert.X509Certificate;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloadTask implements DownloadTask {
    private static TrustManager[] trustAllManagers = {
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    throw new IllegalStateException("Should never be called");
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    try {
                        chain[0].checkValidity();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };

    /**
     * Set by cancel() and read by the download loop after each chunk is written; it also makes the
     * finally block delete the partial file.
     */
    private boolean cancelled;
    private boolean paused;
    private SpeedMonitor speedMonitor;//给speedMonitor提供下载的时间和大小
    //设置一次下载是否超时
    private boolean timedOut;
    private String name;

    /**
     * Copy-on-write, so the main-thread loops in the notify methods walk a stable snapshot while
     * listeners are added or removed from other threads.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Taken with compareAndSet in start(); every exit path of download() sets it back to false,
     * the finally block included.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Percent of the whole file; -1 until the first start, which clamps it to 0 before the first
     * progress notice.
     */
    private int progress = -1;
    private String url;
    private String saveDir;
    private String targetPath;
    private String fileName;
    private long startTime;
    /**
     * Counts only bytes received by the current ranged request, not bytes already in the file, so
     * the reported speed covers this session alone.
     */
    private int sessionBytes;
    private long durationMillis;
    private  RateTracker rateTracker = new RateTracker();
    /**
     * Null while no ticker thread exists; reset() quits its looper and clears it, and start()
     * creates a new one.
     */
    private  Handler workerHandler;

    HttpDownloadTask(String name, String url, String dir, String fileName) {
        this.name = name;
        this.url = url;
        this.saveDir = dir;
        this.fileName = fileName;
        this.targetPath = saveDir + "/" + fileName;
    }

    /**
     * Sends a plain GET on a fresh client and returns the body's declared length, or -1 on a
     * failed response or IOException.
     */
    private static long fetchContentLength(String url) {
        long length = -1;
        long time = System.currentTimeMillis();
        OkHttpClient okHttpClient = createClient();
        final Request request = new Request.Builder().get().url(url).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                Logger.debug("DownloaderImpl", "getContentLength response take times: " + (System.currentTimeMillis() - time));
                //获取的是文件长度，不兼容分段
                length = response.body().contentLength();
                // The body is closed without being read, because the data is fetched again by the
                // ranged request in download().
                response.body().close();
                Logger.debug("DownloaderImpl", "getContentLength take times: " + (System.currentTimeMillis() - time));
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Stops the rate ticker and zeroes the session counters; the listeners and the flags are left
     * as they are.
     */
    private void reset() {
        if (workerHandler != null) {
            // Removing the pending tick before quitting keeps a queued message from firing one
            // more speed notice.
            workerHandler.removeMessages(0x01);
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
        this.startTime = 0;
        this.sessionBytes = 0;
        this.progress = 0;
    }

    /**
     * Hands the value to the main thread; listeners never run on the download thread.
     */
    private void notifyProgress(final int progress) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }


    private void download() {
        // A timeout set before the download thread gets here is reported as a failure, not as a
        // zero-speed success.
        if (timedOut) {
            notifyFailure("timeout");
            running.set(false);
            return;
        }
        PingMonitor.getInstance().report(PingMonitor.PingPhase.PreDownload);
        long downloadLength = 0;
        long contentLength = 0;
        final File targetFile = new File(targetPath);
        // The bytes already on disk become the Range start offset and are added into the progress
        // figures.
        if (targetFile.exists()) {
            downloadLength = FileUtil.getFileLength(targetPath);
        }
        Logger.debug("DownloaderImpl", name + " has downloadLength: " + downloadLength);
        contentLength = HttpDownloadTask.fetchContentLength(url);
        // A negative length means the probe failed or the server sent no length, so nothing is
        // requested.
        if (contentLength < 0) {
            //内容未有
            notifyFailure("http response file length is 0");
            running.set(false);
            onDownloadError();
            return;
        } else if (contentLength == downloadLength) {
            Logger.debug("DownloaderImpl", name + "download == contentLength, it has downloaded over!!!");
            progress = 100;
            notifySuccess(0);
            running.set(false);
            return;
        }
        OkHttpClient okHttpClient = createClient();
        //这个Header告诉服务器这个请求分段，只下了一部分。 bytes=" + downloadLength + "-" 表示从downloadLength开始到最后结束
        final Request request = new Request.Builder().addHeader("RANGE", "bytes=" + downloadLength + "-").url(url).build();
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            Call call = okHttpClient.newCall(request);
            Response targetResponse = call.execute();
            // The finally block still runs on this early return, so running is cleared.
            if (targetResponse == null) {
                return;
            }
            inputStream = targetResponse.body().byteStream();
            randomAccessFile = new RandomAccessFile(targetFile, "rw");
            //下次下载时从这个位置开始写入文件
            randomAccessFile.seek(downloadLength);
            //一次读入1024个字节
            byte[] buffer = new byte[1024];
            //用于记录每次读取的长度
            int bufferLength = 0;
            sessionBytes = 0;
            // The clock starts after the response arrives, so connection setup time is left out of
            // the speed.
            startTime = System.currentTimeMillis();
            //-1 表示已经读取到流的末尾
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                if (timedOut) {
                    Log.e("DownloaderImpl", "stop download , cause timeout ");
                    durationMillis = System.currentTimeMillis() - startTime;
                    if (durationMillis != 0) {
                        // Speed is bytes per millisecond: 3,000,000 bytes over 1,500 ms gives
                        // 2000.
                        notifySuccess((int) ((sessionBytes) / durationMillis));
                    } else {
                        notifySuccess(0);
                    }
                    return;
                }
                PingMonitor.getInstance().report(PingMonitor.PingPhase.StartDownload);
                sessionBytes += bufferLength;//sessionBytes已经读取的量
                randomAccessFile.write(buffer, 0, bufferLength);
                long currentTime = System.currentTimeMillis();
                // speedMonitor is called without a null check, so setSpeedMonitor must be called
                // before start().
                speedMonitor.onBytesReceived(currentTime, bufferLength);
                rateTracker.addSample(currentTime,bufferLength);//记录一次下载量
                // The chunk just read is written first, so a cancel or pause can leave at most one
                // 1024-byte chunk beyond the last progress notice.
                if (cancelled) {
                    notifyCancelled();
                    running.set(false);
                    return;
                }
                if (paused) {
                    this.notifyPaused();
                    running.set(false);
                    return;
                }
                //sessionBytes是这次下载读的量，contentLength 下载文件大小
                int newProgress = (int) ((sessionBytes + downloadLength) * 100L / contentLength);
                // Only a change of whole percent is sent, so there are at most about 101 progress
                // notices per file.
                if (newProgress != progress) {
                    //这个就是下载进度，本地在更新一次就报告一次下载进度，广播出去
                    progress = newProgress;
                    Logger.debug("DownloaderImpl", name + "download progress: " + progress);
                    notifyProgress(progress);  // Adjust the UI.
                }
            }
            // Completion means the disk offset plus this session's bytes equals the probed length
            // exactly; a short stream or one that ran past it counts as a failure.
            if ((sessionBytes + downloadLength) == contentLength) {
                Logger.debug("DownloaderImpl", name + "download success");
                progress = 100;
                durationMillis = System.currentTimeMillis() - startTime;
                if (durationMillis != 0) {
                    notifySuccess((int) ((sessionBytes) / durationMillis));
                } else {
                    notifySuccess(0);
                }
                running.set(false);
                PingMonitor.getInstance().report(PingMonitor.PingPhase.DownloadSuccess);
                // The estimate timer is unregistered only when the timeout flag did not fire
                // during this run.
                if (!timedOut) {
                    Log.d("DownloaderImpl", "downloadInBackground: removeTimer");
                    TimeoutManager.getInstance().unregister("timer_config_estimate_time");
                }
            } else {
                Logger.debug("DownloaderImpl", name + "download length: " + sessionBytes + ", contentLength: " + contentLength);
                notifyFailure("download length: " + sessionBytes + ", contentLength: " + contentLength);
                running.set(false);
            }
            // Reached only on the completion branches; the timeout, cancel and pause paths return
            // before it.
            targetResponse.body().close();
        } catch (IOException e) {
            Logger.error("DownloaderImpl", name + "IOException: " + e.getMessage());
            e.printStackTrace();
            notifyFailure("IOException: " + e.getMessage());
            onDownloadError();
        } finally {
            // Runs on every exit path, including the early returns inside the loop.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                //当被标记为取消下载时，删除这个文件
                if (cancelled) {
                    // A cancelled download leaves no partial file behind.
                    targetFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            running.set(false);
        }
    }

    /**
     * Skips null entries, unlike the other notify methods.
     */
    private void notifyRtSpeed(final int rtSpeed) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    if (listener != null) {
                        listener.onRTSpeed(rtSpeed);
                    }
                }
            }
        });
    }

    private void onDownloadError() {

    }

    /**
     * The failure is posted before reset() runs, and reset() stops the ticker even while the
     * notice is still queued.
     */
    private void notifyFailure(final String reason) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFailed(reason);
                }
            }
        });
        reset();
    }

    //下载成功, 返回下载速度
    private void notifySuccess(final int speed) {
        // The speed is sessionBytes divided by elapsed milliseconds, or 0 when nothing was
        // measured.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onSuccess(speed);
                }
            }
        });
        reset();
    }

    /**
     * A connection pool of 0 idle connections with a 1 ms keep-alive gives connections no reuse,
     * and reads or connects that stall longer than 6 s throw IOException.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder().connectionPool(
                new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Does not call reset(), since cancel() has already stopped the ticker.
     */
    private void notifyCancelled() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onCancelled();
                }
            }
        });
    }

    private void notifyPaused() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onPaused();
                }
            }
        });
        reset();
    }

    @Override
    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Must be called before start(), because download() uses the monitor for every chunk.
     */
    public void setSpeedMonitor(SpeedMonitor speedMonitor) {
        this.speedMonitor = speedMonitor;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    /**
     * The contains check keeps a listener from being added twice and so from receiving each notice
     * twice.
     */
    @Override
    public void addListener(DownloadListener listener) {
        //检查是否已经存在
        if (!this.listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public void cancel() {
        // The download thread notices the flag only after its next chunk, and reset() stops the
        // rate ticker at once.
        cancelled = true;
        reset();
    }

    @Override
    public void start() {
        // All three stop flags are cleared, so a task that was cancelled or timed out can be
        // started again.
        paused = false;
        timedOut = false;
        cancelled = false;
        //启动这个线程，每间隔一定时间计算一次下载速度
        if (workerHandler == null) {
            HandlerThread handlerThread = new HandlerThread("dl-" + getName());
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper(), messageCallback);
        }
        // The first tick is sent at once; each tick then schedules the next one 200 ms later.
        workerHandler.sendEmptyMessage(0x01);
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // A second start() while a download runs returns here without downloading, though
                // the ticker above has already been restarted.
                if (!running.compareAndSet(false, true)) {
                    return;
                }
                File target = new File(saveDir);
                if (!target.exists()) {
                    target.mkdirs();
                }
                File targetFile = new File(targetPath);
                // Any earlier file at targetPath is removed before download() reads its length.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                progress = Math.max(0, progress);
                notifyProgress(progress);
                download();
            }
        });
    }

    /**
     * Every 0x01 tick refreshes rateTracker with the current time, posts its speed and queues the
     * next tick 200 ms later, so the cycle ends only when reset() clears workerHandler.
     */
    private android.os.Handler.Callback messageCallback = new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    rateTracker.update(System.currentTimeMillis());
                    notifyRtSpeed(rateTracker.getSpeed()); // 0.2s notify once
                    // The field is copied to a local, so the null check and the post use the same
                    // handler even if reset() clears the field meanwhile.
                    Handler handler = workerHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0x01, 200);
                    }
                    break;
            }

            return true;
        }
    };


}
