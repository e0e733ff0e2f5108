/*
 * Wraps an Okio BufferedSink and counts the bytes passed through it, exposing that count and a
 * fixed content length through ProgressListener so a caller can compute upload progress. Flush,
 * close and timeout go straight to the wrapped sink.
 */
package com.draletro.core.common.upload.progress;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Sink;
import okio.Source;
import okio.Timeout;

public class ProgressSink implements Sink,ProgressListener {
    public final long contentLength;
    private long bytesWritten = 0L;
    private BufferedSink sink;

    ProgressSink(BufferedSink sink, long contentLength) {
        this.sink = sink;
        this.contentLength = contentLength;
    }

    @Override
    public long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void close() throws IOException {
        sink.close();
    }

    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    @Override
    public Timeout timeout() {return sink.timeout();}

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // The delegate is written first, so a write that throws is not counted.
        sink.write(source, byteCount);
        bytesWritten += byteCount;
    }

    public long writeAll(Source source) throws IOException {
        if (source == null) throw new IllegalArgumentException("source == null");
        long totalBytesRead = 0;
        Buffer buffer = sink.buffer();
        // Reads straight into the delegate's buffer in chunks of up to 8192 bytes and emits
        // complete segments after each read, so only a partial segment stays buffered between
        // reads; -1 marks the end of the source.
        for (long readCount; (readCount = source.read(buffer, 8192L)) != -1; ) {
            sink.emitCompleteSegments();
            totalBytesRead += readCount;
            bytesWritten +=readCount;
        }
        return totalBytesRead;
    }

}
