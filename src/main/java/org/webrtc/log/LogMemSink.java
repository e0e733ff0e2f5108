/*
 * Collects batches of log messages into numbered text archives, compresses each one natively and
 * hands the compressed bytes to an upload callback. onLog formats a batch on the caller's thread
 * and posts the bytes to a private handler thread. That thread compresses them into one reused
 * buffer and posts a second message that does the upload, so compression and upload run off the
 * logging thread, one message at a time. The callback is static and shared by every instance;
 * while none is set, compressed archives are dropped.
 */
package org.webrtc.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogMemSink extends LogApi.LogSink {

    private static final String TAG = "LogMemSink";

    public static final int MAXSIZE_ZIP = 1024 * 1024;  // 1M, byte
    public static final int MINSIZE_ZIP = 1024 * 4;     // 4k, byte
    public static final int MSG_ID_COMPRESS = 1000;
    public static final int MSG_ID_UPLOAD = 1001;

    // dc channel name
    private final String LOGDCNAME = "log_upload_dc";

    private int mMaxMemSize;

    private byte[] mInMemZipData;

    private LogHandler mLogHandler;

    private long mLogZipIndex;

    private String mLogBaseTimeMsString;
    private long mLogBaseTimeMs;

    private String mCacheLogStr;

    private static int mCurrentMemSize = 0;
    private static LogUploadCallBack mUploadLogCB;

    /**
     * The requested size is used only when it lies between 4 KB and 1 MB inclusive; otherwise 1 MB
     * is used, so 2048 becomes 1048576.
     */
    public LogMemSink(long maxSize) {
        mMaxMemSize = (int) maxSize;
        if (maxSize < MINSIZE_ZIP || maxSize > MAXSIZE_ZIP) {
            mMaxMemSize = MAXSIZE_ZIP;
        }
        mInMemZipData = new byte[mMaxMemSize];

        // Started once per instance; every compression and upload message runs on its looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mLogHandler = new LogHandler(handlerThread.getLooper());

        mLogBaseTimeMsString = "";
        mLogBaseTimeMs = 0;
        mLogZipIndex = 0;
    }

    public void setUploadLogCB(LogUploadCallBack callBack) {
        mUploadLogCB = callBack;
    }

    @Override
    public  void onLog(List<LogApi.LogMessage> LogMssageList) {
        // Goes up by one per batch and heads the archive text, so the first batch is labelled 1.
        mLogZipIndex++;
        mCacheLogStr = "Archive Index: " + mLogZipIndex + "\n";
        for (LogApi.LogMessage msg : LogMssageList) {
            // Each line holds the level, the time, [pid:tid], the tag and the message, separated
            // by spaces.
            String tmp = LogApi.getLevelString(msg.level) + " " + getFormatTime(msg.time) + "  ";  // level + time
            tmp += " [" + msg.pid + ":" + msg.tid + "]";    // pid + tid
            tmp += "  " + msg.tag;  // tag
            tmp += "  " + msg.msg;  // msg
            mCacheLogStr += tmp + "\n";
        }

        // Send message to handle
        sendMessageForCompress(mCacheLogStr.getBytes(), mCacheLogStr.getBytes().length);
    }

    /**
     * Skips empty data or a missing callback; callback exceptions are logged, not rethrown, so the
     * handler thread keeps running.
     */
    private static void uploadData(byte[] logData) {
        if (logData == null || logData.length == 0) {
            return;
        }
        if (mUploadLogCB == null) {
            return;
        }
        try {
            boolean result = mUploadLogCB.upload(logData);
            Log.i(TAG, "upload log archvice result:" + (result ? "success" : "false"));
        } catch (Exception ex) {
            Log.e(TAG, "upload log exception, msg:" + ex.getMessage());
        }
    }

    /**
     * Returns the compressed length written into memZipData, the native call's non-positive result
     * on failure, or 0 if it threw; the caller treats anything at or below 0 as failure.
     */
    private int compressLog(byte[] logData, int dataSize, byte[] memZipData) {
        long startTime = System.currentTimeMillis();
        try {
            // zip compress
            int ret = JNILogCompress.LibzipCompress(logData, dataSize, memZipData);
            if (ret <= 0) {
                Log.e(TAG, "zip compress error.");
                return ret;
            }

            long costTime = System.currentTimeMillis() - startTime;
            Log.i(TAG, "compress log successfully, src size:" + dataSize + ", zip size:" + ret
                    + ", cost time:" + costTime + "ms");
            return ret;
        } catch(Exception ex) {
            Log.e(TAG, "compress exception, msg:" + ex.getMessage());
            return 0;
        }
    }

    private void sendMessageForUpload(byte[] logData) {
        if (mLogHandler == null) {
            return;
        }
        Message msg = mLogHandler.obtainMessage();
        msg.what = MSG_ID_UPLOAD;
        msg.obj = logData;

        mLogHandler.sendMessage(msg);
    }
    private void sendMessageForCompress(byte[] logData, int dataSize) {
        if (mLogHandler == null) {
            return;
        }
        Message msg = mLogHandler.obtainMessage();
        msg.what = MSG_ID_COMPRESS;
        msg.arg1 = dataSize;
        msg.obj = logData;

        mLogHandler.sendMessage(msg);
    }

    /**
     * Stamps share a base minute: within 60 s of it, only seconds and milliseconds are added to
     * the cached MM-dd HH:mm prefix, so a time 5030 ms after the base gets the prefix plus
     * :05:030. Otherwise a full stamp is formatted and becomes the new base.
     */
    private String getFormatTime(long absTime) {
        long diffTime = absTime - mLogBaseTimeMs;
        if (mLogBaseTimeMs != 0 && diffTime < 60 * 1000 && mLogBaseTimeMsString.length() >= 5) {
            String timeString = mLogBaseTimeMsString + ":";
            // second
            long diffSecond = diffTime / 1000;
            if (diffSecond >= 10) {
                timeString += diffSecond;
            } else {
                timeString += "0" + diffSecond;
            }

            // ms
            long diffMs = diffTime % 1000;
            timeString += ":";
            if (diffMs >= 100) {
                timeString += diffMs;
            } else if (diffMs >= 10) {
                timeString += "0" + diffMs;
            } else {
                timeString += "00" + diffMs;
            }
            return timeString;
        } else {
            // no base time yet or diff time >= 1min
            SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.getDefault());
            Date date = new Date(absTime);
            String timeString = sd.format(date);
            // Dropping the last seven characters removes :ss:SSS and leaves the minute prefix.
            mLogBaseTimeMsString = timeString.substring(0, timeString.length() - 7);    // MM-dd HH:mm
            // Floors to the minute, so 125500 ms becomes 120000 ms.
            mLogBaseTimeMs = absTime / (1000 * 60) * (1000 * 60);
            return timeString;
        }
    }

    @Override
    public void onLog(int levelNum, LogApi.LogMessage logMessage) {
    }

    private final class LogHandler extends Handler {

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_COMPRESS) {
                // compress log
                byte[] logData = (byte[]) msg.obj;
                int dataSize = msg.arg1;

                // Every batch reuses this buffer; only this handler thread touches it, one message
                // at a time.
                Arrays.fill(mInMemZipData, (byte)0);
                int zipSize = compressLog(logData, dataSize, mInMemZipData);
                if (zipSize <= 0) {
                    Log.e(TAG, "compress log failed.");
                    return;
                }

                // Copies exactly zipSize bytes so the upload message keeps its own array while the
                // next batch overwrites the shared buffer.
                byte[] temp = new byte[zipSize];
                Arrays.fill(temp, (byte)0);
                System.arraycopy(mInMemZipData, 0, temp, 0, zipSize);
                sendMessageForUpload(temp);
            } else if (msg.what == MSG_ID_UPLOAD) {
                // upload log archvice
                byte[] logZipData = (byte[]) msg.obj;
                uploadData(logZipData);
            }
        }
    }

}
