/*
 * Batches log records and posts them over HTTP. write, from any thread, enriches the headers map
 * with level, thread, time, length and flattened content. It serializes the map as JSON or through
 * LogFormatter and appends it to a static buffer under _loglock, scheduling a ReportHandler
 * message when needed. The handler drains that buffer and POSTs the newline-separated batch, then
 * drains an overflow buffer that fills once more than 25 records are pending. All instances share
 * these static buffers and counters; log only prints to logcat in DEBUG builds.
 */
package com.draletro.core.common.log.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.draletro.core.common.CommonConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.utils.TrafficStatsUtils;
import com.draletro.play.config.NetApiConfig;
import com.draletro.play.utils.HttpClientHolder;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 日志上报
 */
public class RemoteLogWriter implements LogWriter {
    private static final MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    /**
     * Shared Date, reset to the current time before each Time header is formatted.
     */
    private static Date cachedDate = new Date();
    private static String mcurrentDayType = null;
    private static int reportCount = 0;

    private static Object _loglock = new Object(); // sync point of log flushes
    public static int unreportcount = 0; // remaining count in stringbuffer
    public static boolean reporting = false; // is a report msg on the flight
    static StringBuffer unreports = new StringBuffer();
    /**
     * oflogs holds records written while more than 25 are pending; message 1003 drains it.
     */
    static StringBuffer oflogs = new StringBuffer();

    /**
     * Per-instance counter shown as "(n)" before each content. The first queued record shows (0)
     * and the second (1).
     */
    private int writeCount = 0;
    private final Handler handler;

    public RemoteLogWriter(Handler handler) {
        this.handler = handler;
    }

    private String levelName(int severity) {
        // Names severities 2 to 9; any other value gives "Unknow".
        String ret = "Unknow";
        switch (severity) {
            case 2:
                ret = "Trace";
                break;
            case 3:
                ret = "Debug";
                break;
            case 4:
                ret = "Info";
                break;
            case 5:
                ret = "Warn";
                break;
            case 6:
                ret = "Error";
                break;
            case 7:
                ret = "Fatal";
                break;
            case 8:
                ret = "Server";
                break;
            case 9:
                ret = "Water";
                break;
            default:
                break;
        }
        return ret;
    }

    private String flattenLine(String body) {
        // CRLF becomes two spaces and LF one space, so a record never breaks the newline-separated
        // batch.
        return body.replace("\r\n", "  ").replace("\n", " ");
    }

    private static final <K, V> Map<K, V> copyMap(Map<K, V> src) {
        // Null or empty input gives null; otherwise a HashMap snapshot is returned for Gson.
        if (src == null || src.isEmpty()) {
            return null;
        }
        Map<K, V> map = new HashMap<K, V>();
        ArrayList<K> mKeys = new ArrayList<K>(src.keySet());
        for (K k : mKeys) {
            map.put(k, src.get(k));
        }
        return map;
    }

    private Map<String, String> addHeaders(Map<String, String> headmap, int type) {
        // Adds fixed LFILE and LLINE flags plus the epoch milliseconds as Timestamp.
        headmap.put("LFILE", "1");
        headmap.put("Timestamp", System.currentTimeMillis() + "");
        headmap.put("LLINE", "1");
        return headmap;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (CommonConfig.DEBUG) {
            // Priorities above 7, the ASSERT level, are printed at WARN.
            priority = priority > 7 ? Log.WARN : priority;
            android.util.Log.println(priority, tag, message);
        }
    }

    @Override
    public void write(int severity, int strLength, String message, Map<String, String> headers) {
        // Records below the global VIULogger.mLogLevel are dropped before any state changes.
        if (severity < VIULogger.mLogLevel) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder
                .append("(" + writeCount + ")")
                .append(message);

        if (headers != null) {
            // The caller's map is modified in place and becomes the record. ShowFlag is removed
            // and the new fields are added. A null map queues nothing.
            headers.remove("ShowFlag");
            if (severity >= VIULogger.mLogLevel && headers != null) {
                writeCount++;
                try {
                    String threadName = Thread.currentThread().getName();
                    // An existing Time header is kept; otherwise today's date is formatted and
                    // URL-encoded as UTF-8.
                    if (!headers.containsKey("Time")) {
                        cachedDate.setTime(System.currentTimeMillis());
                        headers.put("Time", URLEncoder.encode(dateFormat.format(cachedDate), "UTF-8"));
                    }
                    headers.put("Level", levelName(severity));
                    headers.put("Thread", threadName);
                    headers.put("Code", String.valueOf(strLength));
                    headers.put("Content", flattenLine(builder.toString()));
                    addHeaders(headers, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String req = null;
                // When NetApiConfig reports isMigu, a copy of the map is serialized with Gson;
                // otherwise LogFormatter.toString is used.
                if (NetApiConfig.getInstance().isMigu()) {
                    req = new Gson().toJson(copyMap(headers));
                } else {
                    req = LogFormatter.toString(headers);
                }

                synchronized (_loglock) {
                    // Example: before the handler runs, records 1 to 26 go to unreports. Record 27
                    // sees a count of 26 and goes to oflogs.
                    if (unreportcount > 25) {
                        oflogs.append(req + "\n");
                        return;
                    }
                    unreports.append(req + "\n");
                    unreportcount++;
                    // A drain is scheduled 50 ms later for the first pending record, or when none
                    // is in flight. reporting holds whether sendMessageDelayed accepted the
                    // message, so a rejected post lets the next write try again.
                    if (unreportcount == 1 || reporting == false) {
                        Message msg = handler.obtainMessage(1002);
                        try {
                            reporting = handler.sendMessageDelayed(msg, 50);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    static class ReportHandler extends Handler {
        private volatile String logURL = null;
        private final int LIMIT = 50;
        private int _nownum = 0;
        private final String uuid;// unique id
        private final int batch;
        private OkHttpClient client = null;

        ReportHandler(Looper looper, String uid, int _batchnum) {
            super(looper);
            // Creating a handler empties the shared pending buffer and resets the counter and
            // in-flight flag; overflow records stay.
            if (unreports != null) {
                unreports.delete(0, unreports.length());
            }
            unreportcount = 0;
            reporting = false;
            uuid = uid;
            batch = _batchnum;
        }

        void send(String logs, int type) {
            if (TextUtils.isEmpty(logs)) {
                return;
            }
            // The URL is looked up until a non-empty one is cached. In JSON mode a trailing
            // name=lpa-sdk query is switched to name=lpa-sdk-json.
            if (TextUtils.isEmpty(logURL)) {
                String logurl = null;
                try {
                    logurl = NetApiConfig.getInstance().getLogUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(logurl)) {
                    if (NetApiConfig.getInstance().isMigu() && logurl.endsWith("name=lpa-sdk")) {
                        logurl = logurl.replaceFirst("name=lpa-sdk", "name=lpa-sdk-json");
                    }
                    logURL = logurl;
                }
                // Tags this thread's traffic for stats on each lookup made while no URL is cached.
                TrafficStatsUtils.setThreadStats(DataCenter.getInstance().getMonitor().getTrafficStatsTag());
            }
            if (TextUtils.isEmpty(logURL) || logURL == null) {
                return;
            }

            // Only URLs starting with http are posted; anything else drops the batch.
            if (!logURL.startsWith("http")) {
                return;
            }

            if (client == null) {
                client = logURL.startsWith("https") ? HttpClientHolder.getInstance().getHttpsClient() : HttpClientHolder.getInstance().getHttpClient();
            }
            try {
                RequestBody body = RequestBody.create(mediaType, logs);
                String url = logURL;
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // Blocks the handler's thread. The response is closed without checking its status,
                // and any error is only logged, so the batch is not retried.
                Response resp = client.newCall(request).execute();

                if (resp != null) {
                    resp.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("log", "report Exception", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002: {
                    String reportStr = "";
                    // The buffer is taken and the flags reset under the lock, so writers can queue
                    // new records while this batch is sent.
                    synchronized (_loglock) {
                        if (unreports != null) {
                            reportStr = unreports.toString();
                            unreports.delete(0, unreports.length());
                        }
                        unreportcount = 0;
                        reporting = false;
                    }
                    send(reportStr, 1);
                    if (oflogs != null && oflogs.length() > 0) {
                        try {
                            // Overflow follows as a separate POST 10 ms after the main batch.
                            sendEmptyMessageDelayed(1003, 10);
                        } catch (Exception e) {
                        }
                    }
                }
                break;
                case 1003: {
                    String oflog = "";
                    if (oflogs != null) {
                        oflog = oflogs.toString();
                        oflogs.delete(0, oflogs.length());
                    }
                    send(oflog, 1);
                }
                break;
            }
        }
    }
}
