/*
 * Writes strings to the system clipboard one at a time on the main thread, spacing the writes by
 * delayMillis so that rapid calls are all applied in order rather than only the last one. Callers
 * enqueue through setClipboardContent. The first enqueue posts a runnable that takes one item per
 * run and re-posts itself while items remain, and isRunnableScheduled keeps only one runnable in
 * flight.
 */
package com.privilin.hmcp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class ClipboardUtils {
    private static final String TAG = ClipboardUtils.class.getSimpleName();
    private static Queue<String> clipboardQueue = new LinkedList<>();
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment the runnable is posted until a run finds the queue drained.
     */
    private static volatile boolean isRunnableScheduled = false;
    private static Context sContext;
    /**
     * Set true each time content is written; other code reads and resets it through the accessors.
     */
    public static volatile boolean isClipboardReceived = false;
    private static int delayMillis = 200;

    private static Runnable setClipboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Process one item from the queue per run
            LogUtils.e(TAG, "==setClipboardRunnable=>run");
            if (!clipboardQueue.isEmpty()) {
                String content = clipboardQueue.poll();
                // Set the clipboard content
                isClipboardReceived = true;
                setClipboard(content);

                // If there are more items to process, schedule the next execution
                if (!clipboardQueue.isEmpty()) {
                    // With three items queued, the writes happen at once, at 200 ms and at 400 ms.
                    handler.postDelayed(this, delayMillis);
                } else {
                    // No more items to process
                    isRunnableScheduled = false;
                }
            }
        }
    };

    private static void setClipboard(String content) {
        ClipData clip = ClipData.newPlainText("label", content);
        ClipboardManager clipboard = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
        LogUtils.e(TAG, "==setClipboardRunnable=>setPrimaryClip content=" + content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    public static void setClipboardContent(Context context, String content) {
        // Only the first context passed in is kept, and every later write uses it for the
        // clipboard service.
        if (sContext == null) {
            sContext = context;
        }
        clipboardQueue.offer(content);
        if (!isRunnableScheduled) {
            handler.post(setClipboardRunnable);
            isRunnableScheduled = true;
        }
    }


    public static boolean isClipboardReceived() {
        return isClipboardReceived;
    }

    public static void setClipboardReceived(boolean clipboardReceived) {
        isClipboardReceived = clipboardReceived;
    }

    public static void clear() {
        isClipboardReceived = false;
        // Resets both flags, so the next setClipboardContent posts the runnable again.
        isRunnableScheduled = false;
    }
}
