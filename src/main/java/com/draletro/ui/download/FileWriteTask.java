/*
 * Runnable that writes a stream into dir/fileName and reports the outcome through
 * DownloadFileTask's static helpers.
 */
package com.draletro.ui.download;

import com.draletro.play.utils.FileUtils;

import java.io.File;
import java.io.InputStream;

public final class FileWriteTask implements Runnable {
    public final DownloadFileTask handler;
    public final String dir, fileName;
    public final InputStream stream;

    public FileWriteTask(DownloadFileTask handler, String dir, String fileName, InputStream stream) {
        this.handler = handler;
        this.dir = dir;
        this.fileName = fileName;
        this.stream = stream;
    }

    @Override
    public void run() {
        File file = new File(dir, fileName);
        try {
            FileUtils.writeStream(stream, file);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure text gets an "Exception occurred: " prefix, and the return means the
            // success report only runs after a write that threw nothing.
            DownloadFileTask.notifySaveFail(handler, StringBuilderUtil.newBuilder("Exception occurred: ").append(e.getMessage()).toString());
            return;
        }
        DownloadFileTask.postSaveSuccess(handler, file);
    }
}
