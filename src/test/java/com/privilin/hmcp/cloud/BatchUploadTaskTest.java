package com.privilin.hmcp.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A batch started while the upload socket is closed: the socket opens (heard on the main thread, as
 * the socket library delivers it) and the file starts again from its start order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchUploadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startOrderAfterTheSocketOpensGoesOutOnTheTaskThread() throws Exception {
        Files.write(folder.newFile("shot.png").toPath(), new byte[2048]);
        CloudFile cloudFile = new CloudFile();
        cloudFile.setName("shot.png");
        cloudFile.setPath(folder.getRoot().getPath() + "/");
        AtomicBoolean open = new AtomicBoolean();
        List<String> sentOn = new CopyOnWriteArrayList<>();
        Handler main = new Handler(Looper.getMainLooper());
        IWebSocket socket = (IWebSocket) Proxy.newProxyInstance(IWebSocket.class.getClassLoader(), new Class<?>[]{IWebSocket.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("connect2Upload")) {
                        open.set(true);
                        main.post(() -> ((WebSocketManager.SimpleTransmissionConnectionHandler) args[1]).onConnect(false));
                    } else if (method.getName().equals("sendTextMessage")) {
                        sentOn.add(Thread.currentThread().getName());
                    }
                    return method.getReturnType() == boolean.class ? open.get() : null;
                });
        CloudFileConfig config = new CloudFileConfig();
        config.url = "ws://127.0.0.1:18154/screen?cid=1";
        config.ackTimeout = 60000;
        config.fileCacheSize = 8;
        config.fileSegmentCount = 1;
        BatchUploadTask task = new BatchUploadTask(socket, config);
        task.start(Arrays.asList(new InternalCloudFile(cloudFile)), null);
        for (int i = 0; i < 250 && sentOn.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("UploadTaskV2"), sentOn);
        task.stopTask();
    }
}
