/*
 * Records per-frame video timing on a dedicated background thread, writing either free text lines
 * or one csv row per frame into a timestamped file in a "track" folder under the app's external
 * cache dir. Callers use init to start the thread and queue the open, then write to queue lines or
 * rows, then release to queue the close and stop the thread. Every file operation runs inside the
 * handler callback on that one thread, so only that thread touches the writer. Queued messages run
 * in the order sent, which puts the open ahead of every write.
 */
package io.welvilio.perf;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import io.welvilio.VRtcContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackInfoDumper {

    /**
     * Values passed to init; any other value opens no file, which leaves the writer null, so later
     * writes are skipped.
     */
    public static final int DATA_LOG_TYPE = 1;
    public static final int DATA_CSV_TYPE = 2;
    /**
     * Set by init and cleared by release; while it is null, both write methods send nothing.
     */
    private Handler mDumpHandler;
    /**
     * Writer for the current dump, created by message 1 and closed and nulled by message 3; each
     * write case checks it for null first.
     */
    private FileWriter fileWriter;
    /**
     * Message codes: 1 opens the file (arg1 picks the log or csv layout), 2 appends a text line, 4
     * appends one TrackerInfo csv row, 3 closes the writer. A failed text line or csv row is
     * logged and dropped; opening and closing rethrow IOException unchecked, which stops the dump
     * thread.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    File rootDir = VRtcContext.getContext().getExternalCacheDir();
                    File dumpDir = new File(rootDir + File.separator + "track");
                    // mkdirs runs only when the folder is missing, and its result is not checked.
                    if (!dumpDir.exists())
                        dumpDir.mkdirs();
                    File dumpFile = null;
                    if (message.arg1 == DATA_LOG_TYPE) {
                        // The millisecond timestamp in the name keeps dumps from the same second
                        // apart; new FileWriter overwrites any file already at that path.
                        dumpFile = new File(dumpDir.getAbsolutePath(),
                                getDate_forName(System.currentTimeMillis()) + ".log");
                        try {
                            Log.d("TrackInfoDumper", "DumpFile=" + dumpFile.getAbsolutePath());
                            fileWriter = new FileWriter(dumpFile);
                            // The log layout starts with a single header line, and every later
                            // line comes from message 2.
                            fileWriter.append("FrameTrackInfo:");
                            fileWriter.append("\n");
                            // Flushing here and after each later write puts the data in the file
                            // at once instead of waiting for close.
                            fileWriter.flush();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    } else if (message.arg1 == DATA_CSV_TYPE) {
                        dumpFile = new File(dumpDir.getAbsolutePath(),
                                getDate_forName(System.currentTimeMillis()) + ".csv");
                        try {
                            Log.d("TrackInfoDumper", "DumpFile=" + dumpFile.getAbsolutePath());
                            fileWriter = new FileWriter(dumpFile);
                            // Twelve column names, in the same order as the twelve values each
                            // message 4 row writes.
                            fileWriter.append("Render")
                                    .append(",")
                                    .append("Time")
                                    .append(",")
                                    .append("PTS")
                                    .append(",")
                                    .append("Received")
                                    .append(",")
                                    .append("DequeueBuffer")
                                    .append(",")
                                    .append("DecodeStart")
                                    .append(",")
                                    .append("DecodeFinished")
                                    .append(",")
                                    .append("PacingReleased")
                                    .append(",")
                                    .append("ReleaseOutput")
                                    .append(",")
                                    .append("TextureFrame")
                                    .append(",")
                                    .append("RenderStart")
                                    .append(",")
                                    .append("RenderFinish");
                            fileWriter.append("\n");
                            fileWriter.flush();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                break;
                case 2: {
                    String data = (String) message.obj;
                    try {
                        if (fileWriter != null) {
                            // Each line is prefixed by the time it is handled on this thread, in
                            // the getDate format, followed by four spaces.
                            fileWriter.append(getDate(System.currentTimeMillis()))
                                    .append("    ").append(data).append("\n");
                            fileWriter.flush();
                        }
                    } catch (IOException e) {
                        Log.e("TrackInfoDumper", "write failed", e);
                    }
                }
                break;
                case 4: {
                    FrameTracker.TrackerInfo trackerInfo = (FrameTracker.TrackerInfo) message.obj;
                    try {
                        if (fileWriter != null) {
                            String date = getDate(System.currentTimeMillis());
                            StringBuilder strBuilder = new StringBuilder();
                            // A frame counts as rendered only when finishRenderUs is positive;
                            // otherwise the row is marked Drop but still written with whatever
                            // stages it reached.
                            if (trackerInfo.finishRenderUs > 0)
                                strBuilder.append("Render,");
                            else
                                strBuilder.append("Drop,");
                            // The Time column is the moment this row is written, not a frame time;
                            // PTS and Received are microseconds divided down to whole
                            // milliseconds.
                            strBuilder.append(date)
                                    .append(",")
                                    .append(trackerInfo.ptsUs / 1000)
                                    .append(",")
                                    .append(trackerInfo.revUs / 1000)
                                    .append(",");
                            // Each stage prints its time in ms, then "/" and its delay since
                            // receipt; e.g. revUs 1,000,000 and dequeueUs 1,012,500 give
                            // "1012/12", with integer division truncating both parts. A time of
                            // zero or below prints NA.
                            if (trackerInfo.dequeueUs > 0)
                                strBuilder.append(trackerInfo.dequeueUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.dequeueUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            if (trackerInfo.startDecodeUs > 0)
                                strBuilder.append(trackerInfo.startDecodeUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.startDecodeUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            if (trackerInfo.finishDecodeUs > 0)
                                strBuilder.append(trackerInfo.finishDecodeUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.finishDecodeUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            // Pacing release prints only its absolute ms, with no delay after
                            // receipt.
                            if (trackerInfo.pacingReleaseUs > 0)
                                strBuilder.append(trackerInfo.pacingReleaseUs / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            if (trackerInfo.releaseOutputUs > 0)
                                strBuilder.append(trackerInfo.releaseOutputUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.releaseOutputUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            if (trackerInfo.textureFrameUs > 0)
                                strBuilder.append(trackerInfo.textureFrameUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.textureFrameUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            if (trackerInfo.startRenderUs > 0)
                                strBuilder.append(trackerInfo.startRenderUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.startRenderUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            if (trackerInfo.finishRenderUs > 0)
                                strBuilder.append(trackerInfo.finishRenderUs / 1000)
                                        .append("/")
                                        .append((trackerInfo.finishRenderUs - trackerInfo.revUs) / 1000)
                                        .append(",");
                            else
                                strBuilder.append("NA").append(",");
                            // Every value, the last one included, is followed by a comma before
                            // the newline.
                            strBuilder.append("\n");
                            fileWriter.append(strBuilder.toString());
                            fileWriter.flush();
                        }
                    } catch (IOException e) {
                        Log.e("TrackInfoDumper", "write failed", e);
                    }
                }
                break;
                case 3: {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        // Nulling the writer after close makes any write messages still queued
                        // skip instead of touching a closed stream.
                        fileWriter = null;
                    }
                }
            }
            // Returning true for every code, unknown ones included, marks the message as handled,
            // so the Handler's own handleMessage is not called.
            return true;
        }
    };

    /**
     * Each call starts a new HandlerThread and points mDumpHandler at it. arg1 carries type to the
     * open step, which runs asynchronously, so init returns before the file exists.
     */
    public void init(int type) {
        HandlerThread handlerThread = new HandlerThread("dump_track_info");
        handlerThread.start();
        mDumpHandler = new Handler(handlerThread.getLooper(), mCallback);
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = type;
        mDumpHandler.sendMessage(message);
    }

    /**
     * Only queues the line; the dump thread adds the timestamp and writes it. Before init or after
     * release the message is not sent.
     */
    public void write(String data) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = data;
        if (mDumpHandler != null)
            mDumpHandler.sendMessage(message);
    }

    /**
     * Queues one frame's record; case 4 does not check the layout, so the record is written as a
     * csv row even into a log-layout file.
     */
    public void write(FrameTracker.TrackerInfo trackerInfo) {
        Message message = Message.obtain();
        message.what = 4;
        message.obj = trackerInfo;
        if (mDumpHandler != null)
            mDumpHandler.sendMessage(message);
    }

    /**
     * The close message is queued ahead of the quit. quitSafely, on API 18 and up, still runs
     * messages already due, including that close; quit drops everything queued. Clearing
     * mDumpHandler turns later writes into no-ops.
     */
    public void release() {
        if (mDumpHandler != null) {
            mDumpHandler.sendEmptyMessage(3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mDumpHandler.getLooper().quitSafely();
            } else {
                mDumpHandler.getLooper().quit();
            }
            mDumpHandler = null;
        }
    }

    // Date转换为指定格式的String
    private String getDate(long timestamp) {
        Date dt = new Date(timestamp);
        // A new formatter on each call means no SimpleDateFormat instance is shared; the pattern
        // gives local time to the millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(dt);
    }

    // Date转换为指定格式的String
    private String getDate_forName(long timestamp) {
        Date dt = new Date(timestamp);
        // Same pattern, but with underscores as the time separators, so the value can be used in a
        // file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss_SSS", Locale.getDefault());
        return sdf.format(dt);
    }
}
