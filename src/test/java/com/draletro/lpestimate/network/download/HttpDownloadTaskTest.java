package com.draletro.lpestimate.network.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTaskTest {

    /** A connection lost in the middle of the file ends the download as failed. */
    @Test
    public void lostConnectionReportsTheFailure() throws Exception {
        // Port 0 lets the system pick a free port; the socket listens on loopback only.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            // Every connection gets the same truncated reply. Closing the server makes accept
            // throw, which ends the thread.
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the request headers up to the blank line. If the client closes first,
                    // readLine returns null and the exception ends the thread.
                    while (!in.readLine().isEmpty()) {
                    }
                    // Declares 100000 bytes but sends 10, then the socket closes, so the client
                    // hits end of stream long before the length.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n0123456789".getBytes());
                } catch (Exception e) {
                    return;
                }
            }
        });
        serve.start();
        final List<String> failures = new ArrayList<>();
        DownloadTask task = DownloadManager.getInstance().newTask("http://127.0.0.1:" + server.getLocalPort() + "/v.mp4",
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), "v.mp4", "test");
        task.addListener(new DownloadTask.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onRTSpeed(int rtSpeed) {
            }

            @Override
            public void onSuccess(int speed) {
                // Success is recorded too, so an unexpected success fails the size check instead
                // of waiting out the loop.
                failures.add("success");
            }

            @Override
            public void onFailed(String msg) {
                failures.add(msg);
            }

            @Override
            public void onPaused() {
            }
        });
        task.start();
        // Waits at most 100 × 100 ms = 10 s. Listener calls are posted to the main looper, which
        // Robolectric runs only when idled.
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.close();
        assertEquals(1, failures.size());
        assertEquals("IOException: unexpected end of stream", failures.get(0));
    }
}
