package com.draletro.core.datareport.qualityReport;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.utils.HttpClientHolder;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts the quality reports. Each client waits its own random delay before a report goes out, so
 * clients do not all hit the report server on the same second; a report code whose sends failed
 * maxFailCount times in a row is not sent again until init().
 */
public class QualityReportSender {

    private static final String TAG = "QualityReportManager2";
    /**
     * nextInt with this bound gives a delay from 0 to 9999 ms.
     */
    static final int MAX_RANDOM_DELAY_MS = 10 * 1000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile QualityReportSender instance;

    /**
     * One thread, so scheduled reports run one at a time.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    final ConcurrentHashMap<Integer, AtomicInteger> failCounts = new ConcurrentHashMap<>();
    private int randomDelay;

    public static QualityReportSender getInstance() {
        if (instance == null) {
            synchronized (QualityReportSender.class) {
                if (instance == null) {
                    instance = new QualityReportSender();
                }
            }
        }
        return instance;
    }

    private QualityReportSender() {
        randomDelay = new Random().nextInt(MAX_RANDOM_DELAY_MS);
    }

    public synchronized void init() {
        // A new delay, and cleared counts, so codes dropped for failures may send again.
        randomDelay = new Random().nextInt(MAX_RANDOM_DELAY_MS);
        failCounts.clear();
    }

    public int getRandomDelay() {
        return randomDelay;
    }

    /**
     * @param sync         send on the calling thread instead of after the random delay
     * @param maxFailCount failures in a row after which this report code is dropped, 0 for never
     * @param reportCode   the report's code
     */
    public void send(final String url, final JSONObject json, boolean sync, final int maxFailCount,
                     final int reportCode) {
        if (TextUtils.isEmpty(url) || json == null) {
            return;
        }
        // The limit is checked only at send time; a task already scheduled still posts when it
        // runs.
        AtomicInteger fails = failCounts.get(reportCode);
        // maxFailCount of 0 or less never drops a code.
        if (maxFailCount > 0 && fails != null && fails.get() >= maxFailCount) {
            VIULogger.water(VIULogger.WARN, TAG, "report " + reportCode + " dropped after " + fails.get() + " failures");
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // json.toString() runs when the task runs, so changes to json before then are
                // sent.
                post(url, json.toString(), reportCode);
            }
        };
        if (sync) {
            // The HTTP call then blocks the caller's thread.
            task.run();
        } else {
            executor.schedule(task, randomDelay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A non-2xx answer counts as a failure, the same as an exception.
     */
    void post(String url, String body, int reportCode) {
        boolean ok = false;
        try {
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            ok = response.isSuccessful();
            response.close();
        } catch (Exception e) {
            VIULogger.water(VIULogger.WARN, TAG, "report " + reportCode + " failed: " + e.getMessage());
        }
        if (ok) {
            // One success resets the failure streak to nothing.
            failCounts.remove(reportCode);
        } else {
            AtomicInteger fails = failCounts.get(reportCode);
            if (fails == null) {
                // putIfAbsent then get, so two threads failing at once share one counter and both
                // increments count.
                failCounts.putIfAbsent(reportCode, new AtomicInteger());
                fails = failCounts.get(reportCode);
            }
            fails.incrementAndGet();
        }
    }
}
