/*
 * Measures how smoothly frames render over one play session and reports the result. A playing
 * GameStateEvent starts collection once until it stops, and each FrameRenderedEvent timestamp
 * becomes a frame interval. releaseInstance stops collection, counts stuck frames, stores the
 * results in the public static fields and posts them as CODE_RENDER_STUCK_REPORT through
 * AppReportDispatcher. Those statics are -1 at first, and resetStats sets them back to -1 on each
 * start and release.
 */
package com.draletro.core.datareport.netwrokreport;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.FrameRenderedEvent;
import com.draletro.core.eventsystem.GameStateEvent;
import com.draletro.core.gameFlow.GameStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class RenderStuckReporter {
    //stuck ratio: stuck frame time / total render time, 0.0 means no stuck
    public static float stuckRatio = -1.0f;
    //stuck frequency per 10 minutes, 0.0 means no stuck
    public static float stuckFrequency = -1.0f;
    public static int stuckCount = -1;
    //ms
    public static int stuckTotalMs = -1;
    public static int renderFrames = -1;
    //ms
    public static int renderTotalMs = -1;
    //ms
    public static long gameDurationMs = -1;
    private static RenderStuckReporter instance;
    private volatile boolean collecting = false;
    /**
     * Replaced with a new list on each start so that intervals from an earlier session are
     * dropped.
     */
    private volatile List<Integer> frameIntervals = Collections.synchronizedList(new ArrayList<>());
    private volatile long startTimeMs = 0;
    private volatile long lastFrameTimeMs;

    public static void createInstance() {
        if (instance == null) {
            VIULogger.water(VIULogger.DEBUG, "RenderStuckReport", "API-> createInstance");
            instance = new RenderStuckReporter();
            EventBusManager.getInstance().register(GameStateEvent.class, instance);
            EventBusManager.getInstance().register(FrameRenderedEvent.class, instance);
        }
    }

    private void recordFrame(long timestamp) {
        int interval = (int)(timestamp - lastFrameTimeMs);
        // Intervals of 1 to 500 ms are kept: frames at 1000 and 1016 give 16. A 600 ms gap, or a
        // repeated or earlier timestamp, is dropped, but lastFrameTimeMs still moves forward.
        if (interval > 0 && interval <= 500) {
            frameIntervals.add(interval);
        }
        lastFrameTimeMs = timestamp;
    }

    /**
     * Rounds the duration up to whole 10-minute windows: 1500000 ms is 2 full windows with 300000
     * left over, so the result is 3. It is the divisor for stuckFrequency.
     */
    private static int calcWindowCount(long durationMs) {
        int intDuration = (int)durationMs;
        int cnt = intDuration / (10 * 60 * 1000);
        if (intDuration % (10 * 60 * 1000) != 0) {
            cnt++;
        }
        return cnt;
    }

    private void startCollect() {
        if (!collecting) {
            collecting = true;
            // The first frame is measured against 0, so its interval is dropped unless the
            // timestamp itself is between 1 and 500.
            lastFrameTimeMs = 0;
            resetStats();
            startTimeMs = System.currentTimeMillis();
            frameIntervals = Collections.synchronizedList(new ArrayList<>());
            Log.d("RenderStuckReport", "initCollect: " + formatTime(startTimeMs));
        }
    }

    private static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss sss", Locale.CHINESE);
        return formater.format(date);
    }

    public static void releaseInstance() {
        if (instance != null) {
            VIULogger.water(VIULogger.DEBUG, "RenderStuckReport", "API-> releaseInstance");
            // Runs before stopAndReport, which then writes new results. After release the statics
            // hold the final session if one was collecting, and -1 otherwise.
            resetStats();
            EventBusManager.getInstance().unregister(GameStateEvent.class, instance);
            EventBusManager.getInstance().unregister(FrameRenderedEvent.class, instance);
            instance.stopAndReport();
            instance = null;
        }
    }

    public static void resetStats() {
        stuckRatio = -1.0f;
        stuckFrequency = -1.0f;
        stuckCount = -1;
        stuckTotalMs = -1;
        renderFrames = -1;
        renderTotalMs = -1;
        gameDurationMs = -1;
    }

    private void stopAndReport() {
        if (collecting) {
            collecting = false;
        } else {
            return;
        }

        long endTimeMs = System.currentTimeMillis();
        long durationMs = endTimeMs - startTimeMs;
        int windowCount = calcWindowCount(durationMs);
        int stuckFrameCount = 0;
        int renderFrameCount = frameIntervals.size();
        int renderTotalMs = 0;
        int stuckTotalMs = 0;
        float stuckRatio = 0.0f;
        float stuckFrequency = 0.0f;
        for (int i = 0 ; i < frameIntervals.size() ; ++i) {
            int interval = frameIntervals.get(i);
            renderTotalMs += interval;
            // A stuck frame is, from the third interval on, one longer than the two intervals
            // before it added together and longer than 84 ms. In 16, 17, 90, the 90 counts because
            // 90 > 33; in 40, 60, 90 it does not, because 90 < 100.
            if (i > 1 && interval > frameIntervals.get(i - 1) + frameIntervals.get(i - 2) && interval > 84) {
                stuckFrameCount++;
                stuckTotalMs += interval;
            }
        }

        // With no intervals the ratio is 0, which avoids dividing by zero; 90 stuck ms out of
        // 30000 rendered ms gives 0.003.
        if (renderTotalMs == 0) {
            stuckRatio = 0.0f;
        } else {
            stuckRatio = (float)stuckTotalMs / renderTotalMs;
        }
        stuckFrequency = (float)stuckFrameCount / windowCount;
        // The locals above have the same names as the static fields, so the class name is needed
        // to store into the fields.
        RenderStuckReporter.stuckRatio = stuckRatio;
        RenderStuckReporter.stuckFrequency = stuckFrequency;
        RenderStuckReporter.stuckCount = stuckFrameCount;
        RenderStuckReporter.stuckTotalMs = stuckTotalMs;
        RenderStuckReporter.renderFrames = renderFrameCount;
        RenderStuckReporter.renderTotalMs = renderTotalMs;
        RenderStuckReporter.gameDurationMs = durationMs;

        // The message holds every figure, the start and end times, and how long building the
        // report took.
        String content = String.format("渲染卡顿数据上报: 卡顿时长占比%1$.5f, 平均卡顿次数%2$.2f次/10分钟 (卡顿%3$d次, 卡顿总耗时%4$dms. 渲染总数%5$d帧, 渲染总耗时%6$dms. 游戏开始时间%7$s, 游戏结束时间%8$s. 游戏持续%9$dms, %10$d秒, 向上取整为%11$d个10分钟. 上报耗时%12$dms)",
                stuckRatio, stuckFrequency,
                stuckFrameCount, stuckTotalMs,
                renderFrameCount, renderTotalMs,
                formatTime(startTimeMs), formatTime(endTimeMs),
                durationMs, durationMs / 1000, windowCount,
                System.currentTimeMillis() - endTimeMs);
        AppReportDispatcher.getInstance().postReport(ReportCode.CODE_RENDER_STUCK_REPORT, content);
    }

    @Subscribe
    public void onEvent(FrameRenderedEvent event) {
        if (collecting) {
            recordFrame(event.timestampMs);
        }
    }

    @Subscribe
    public void onEvent(GameStateEvent evt) {
        if (evt.status == GameStatus.playing) {
            startCollect();
        }
    }
}
