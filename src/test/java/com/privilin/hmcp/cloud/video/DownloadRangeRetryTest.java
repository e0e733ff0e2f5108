package com.privilin.hmcp.cloud.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.Header;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.DownloadFileInfo;
import com.privilin.hmcp.business.DownloadRequest;
import com.privilin.hmcp.business.DownloadResponseListener;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.strategy.DownloadRetryStrategy;
import com.privilin.hmcp.cloud.video.strategy.KeepAliveWaitStrategy;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Resumed downloads: the request asks for the rest of the file, a short 206 body is written at
 * the break point and asks for a retry with the strategy's interval, and the strategies run out.
 * A task whose start fails is free for the next one; a failed task names its mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRangeRetryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final CountDownLatch failed = new CountDownLatch(1);

    private DownloadRequest request(File file, long downloaded, long interval) {
        DownloadFileInfo info = new DownloadFileInfo(10, downloaded, file.getPath(), "http://127.0.0.1/f", interval);
        DownloadRequest request = new DownloadRequest(info, "http://127.0.0.1/f", null);
        request.setConfig(Arrays.asList(DownloadRequest.CONTENT_LIST_DEFAULT));
        request.setListener(new DownloadResponseListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onRetry(long retryInterval) {
                events.add("retry " + retryInterval);
            }

            @Override
            public void onError(int errorCode, String message, String detailInfo) {
                events.add("error " + errorCode);
            }

            @Override
            public void onProgress(long totalSize, long progressSize) {
            }

            @Override
            public void onHeaders(HashMap<String, String> headers) {
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        return request;
    }

    private static HttpResponse response(int status, byte[] body) {
        List<Header> headers = new ArrayList<>();
        headers.add(new Header("Content-Range", "bytes 4-9/10"));
        headers.add(new Header("Content-Type", DownloadRequest.CONTENT_TYPE_STREAM));
        headers.add(new Header("Content-Length", String.valueOf(body.length)));
        return new HttpResponse(status, headers, body.length, new ByteArrayInputStream(body));
    }

    @Test
    public void shortPartialBodyIsWrittenAtBreakPointAndRetried() throws Exception {
        File file = folder.newFile("part.tmp");
        DownloadRequest request = request(file, 4, 2000L);
        assertEquals("bytes=4-", request.getHeaders().get("Range"));

        request.handleResponse(response(206, new byte[]{7, 8, 9}), new ByteArrayPool(1024));

        assertTrue(events.toString(), events.contains("retry 2000"));
        byte[] written = new byte[3];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(4);
            raf.readFully(written);
        }
        assertArrayEquals(new byte[]{7, 8, 9}, written);
    }

    @Test
    public void fullResponseInsteadOfPartialIsAnError() throws Exception {
        File file = folder.newFile("full.tmp");
        request(file, 4, 2000L).handleResponse(response(200, new byte[10]), new ByteArrayPool(1024));
        assertEquals("error 1006", events.get(0));
        assertFalse(events.contains("retry 2000"));
    }

    @Test
    public void headerNamesInLowerCaseAreRead() throws Exception {
        List<Header> headers = Arrays.asList(new Header("content-range", "bytes 4-9/10"), new Header("content-type", DownloadRequest.CONTENT_TYPE_STREAM));
        request(folder.newFile("lower.tmp"), 4, 2000L).handleResponse(new HttpResponse(206, headers, 6, new ByteArrayInputStream(new byte[6])), new ByteArrayPool(1024));
        assertEquals(Arrays.asList("success", "finish"), events);
    }

    @Test
    public void strategiesHandOutTheirIntervalsThenMinusOne() {
        DownloadConfig config = new DownloadConfig();
        DownloadRetryStrategy retry = new DownloadRetryStrategy(config);
        for (long interval : config.downloadRetryIntervals) {
            assertEquals(interval, retry.getInterval());
        }
        assertEquals(-1L, retry.getInterval());

        KeepAliveWaitStrategy wait = new KeepAliveWaitStrategy(config);
        for (int i = 0; i < config.keepAliveWaitIntervals.length; i++) {
            assertTrue(wait.isValid());
            wait.getInterval();
        }
        assertFalse(wait.isValid());
        assertEquals(-1L, wait.getInterval());
    }

    @Test
    public void taskWhoseMapFileCannotBeMadeIsNoLongerRunning() throws Exception {
        // a file stands where the cid's temp folder goes, so the map file in it cannot be made
        new File(InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH).mkdirs();
        assertTrue(new File(InnerCloudFile.DOWNLOAD_TEMP_FILE_PATH + "cid-in-the-way").createNewFile());
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication());
        task.setHmcpRequest(new HmcpRequest(RuntimeEnvironment.getApplication(), null, null));
        task.setCid("cid-in-the-way");
        task.setUrl("http://127.0.0.1/");
        task.execute(Arrays.asList(new CloudFile()), DownloadMode.NORMAL, callback());

        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("fail 1003 NORMAL"), events);
        assertFalse(task.isRunning());
    }

    private DownloadLifeCycleCallback callback() {
        return new DownloadLifeCycleCallback() {
            public void onStart(DownloadMode mode) { }
            public void onDownloading() { }
            public void onDownload(CloudFile file) { }
            public void onProgress(CloudFile file, long totalSize, long downloadedSize) { }
            public void onDownloaded(CloudFile file) { }
            public void onDownloadFail(CloudFile file, int errorCode, String message) { }
            public void onFinish(DownloadMode mode) { }
            public void onFail(DownloadMode mode, int errorCode, String message) {
                events.add("fail " + errorCode + " " + mode);
                failed.countDown();
            }
        };
    }

    @Test
    public void taskFailedBeforeASessionNamesItsMode() throws Exception {
        // no session: no request was set
        new DownloadTask(RuntimeEnvironment.getApplication()).execute(Arrays.asList(new CloudFile()), DownloadMode.NORMAL, callback());
        await(() -> failed.getCount() == 0);
        assertEquals(Arrays.asList("fail 1001 NORMAL"), events);
    }

    /**
     * A task whose one file, a.bin, got 3 of its 10 bytes and waits on its retry a minute away: the
     * instance's file server sends a short body, the keep-alive is granted at once.
     */
    private DownloadTask taskWaitingOnRetry(String cid) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", DownloadRequest.CONTENT_TYPE_STREAM);
            exchange.getResponseHeaders().add("Content-Range", "bytes 0-9/10");
            exchange.sendResponseHeaders(206, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        http.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 18, 1 << 18, 1 << 18);
        DownloadTask task = new DownloadTask(app);
        task.setHmcpRequest(new HmcpRequest(app, null, null) {
            public void requestStartForceKeepAlive(String cid, long time, OnForceKeepAliveListener listener) {
                task.onStartKeepAlive(true);
            }

            public void requestStopForceKeepAlive(String cid, OnForceKeepAliveListener listener) {
            }
        });
        task.setWebSocketManager((IWebSocket) Proxy.newProxyInstance(IWebSocket.class.getClassLoader(), new Class<?>[]{IWebSocket.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null));
        DownloadConfig config = new DownloadConfig();
        config.downloadRetryIntervals = new long[]{60000L};
        task.setConfig(config);
        task.setCid(cid);
        task.setUrl("http://127.0.0.1:" + http.getAddress().getPort());
        task.execute(Arrays.asList(cloudFile("a.bin")), DownloadMode.NORMAL, callback());
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("start download retry job")));
        Thread.sleep(100);
        return task;
    }

    private CloudFile cloudFile(String name) {
        CloudFile file = new CloudFile();
        file.setName(name);
        file.setPath(folder.getRoot().getPath());
        file.setCloudPath("/sdcard/Download/");
        file.setSize(10);
        return file;
    }

    private CancelCallback cancelCallback() {
        return new CancelCallback() {
            public void onCancelFail(CloudFile file, int errorCode, String fileInfo) {
                events.add("cancel failed " + file.getName() + " " + errorCode);
            }

            public void onCanceled(List<CloudFile> fileList) {
                StringBuilder names = new StringBuilder("canceled");
                for (CloudFile file : fileList) {
                    names.append(' ').append(file.getName());
                }
                events.add(names.toString());
            }
        };
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void cancellingTheTaskCancelsTheFileWaitingOnItsRetry() throws Exception {
        DownloadTask task = taskWaitingOnRetry("cid-retry-all");
        task.cancelDownload(null, cancelCallback());
        await(() -> events.stream().anyMatch(event -> event.startsWith("cancel")));
        assertEquals(Arrays.asList("canceled a.bin"), events);
    }

    @Test
    public void cancellingAnotherFileLeavesTheFileWaitingOnItsRetry() throws Exception {
        DownloadTask task = taskWaitingOnRetry("cid-retry-other");
        task.cancelDownload(cloudFile("b.bin"), cancelCallback());
        await(() -> !events.isEmpty());
        task.cancelDownload(null, cancelCallback());
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("cancel failed b.bin 1006", "canceled a.bin"), events);
    }
}
