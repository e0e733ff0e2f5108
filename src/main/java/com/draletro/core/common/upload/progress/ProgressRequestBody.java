package com.draletro.core.common.upload.progress;

import com.draletro.core.common.upload.IUploadListener;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file body that tells the upload listener how many bytes have gone out.
 */
public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final IUploadListener listener;
    private MediaType mediaType;

    private ProgressRequestBody(File file, IUploadListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public static ProgressRequestBody create(String path, IUploadListener listener) {
        return new ProgressRequestBody(new File(path), listener);
    }

    public void setMediaType(String mimeType) {
        // MediaType.parse returns null for an unparsable type, and contentType then returns null.
        mediaType = MediaType.parse(mimeType);
    }

    public String getFileName() {
        return file.getName();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // The size is read from the file on each call; a missing file gives 0.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        ProgressSink progressSink = new ProgressSink(sink, contentLength());
        Source source = null;
        try {
            source = Okio.source(file);
            progressSink.writeAll(source);
            sink.flush();
        } finally {
            // The source is closed even when writing fails. The exception then propagates and the
            // progress call below is skipped.
            if (source != null) {
                source.close();
            }
        }
        if (listener != null) {
            long total = progressSink.getContentLength();
            long done = progressSink.getBytesWritten();
            // This is called once, after the whole file is written. percent = done * 100.0 /
            // total, so 2048 of 2048 bytes gives 100.0. A total of 0 reports 100 rather than
            // dividing by zero.
            listener.onProgress("上传中", total, done, total > 0 ? done * 100.0 / total : 100);
        }
    }
}
