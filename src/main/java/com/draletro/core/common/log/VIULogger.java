/*
 * Static logging facade: each v/i/d/w/e call sets the tag on one shared Logger and then logs
 * through it. init adds a Logcat adapter and a file adapter on the disk-IO executor, and release
 * removes all adapters. The water calls send "water" records to every adapter through writeAll.
 * Each record carries a shared, synchronized map of session and device fields, which initParams
 * fills only after init, plus the time, tag and show flag that each water call stamps in. The
 * asynchronous water overloads run one at a time, in the order they were queued, on a private
 * single-thread executor. waterOnTerminate writes on the caller's thread.
 */
package com.draletro.core.common.log;

import com.draletro.core.common.CommonConfig;
import com.draletro.core.common.log.logger.FileLoggerAdapter;
import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.core.common.log.logger.LogConfig;
import com.draletro.core.common.log.logger.Logger;
import com.draletro.core.common.log.logger.LogcatAdapter;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.utils.SystemUtils;
import com.draletro.play.utils.AppExecutors;
import com.draletro.play.utils.NetWorkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 运行日志
 */

public final class VIULogger {
    /**
     * VERBOSE through ASSERT (2–7) match the android.util.Log priority values; SERVER and WATER
     * continue the scale past them.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    public static final int SERVER = 8;
    public static final int WATER = 9;

    private static Logger printer = new Logger();
    private static boolean isInit = false;
    private static boolean mbParamsInit = false;
    /**
     * Access-ordered LinkedHashMap (third argument true), so each get or put moves that key to the
     * end of the iteration order. The synchronized wrapper locks each single call, not a sequence
     * of calls.
     */
    private static Map params = Collections.synchronizedMap(new LinkedHashMap(12, 0.75F, true));

    public static final String DEFAULT_LOG_PATH = "lightplay"+"/log";
    public static final String CB = "CB-> ";
    public static final String API = "API-> ";
    /**
     * Starts at WARN; SetLogLevel replaces it with no range check.
     */
    public static int mLogLevel = WARN; //日志级别
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside tasks on mSingleThread, so only
     * one thread formats at a time.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static void SetLogLevel(int nLogLevel) {
        mLogLevel = nLogLevel;
    }

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public final static int MAX_BYTES = 1 * 1024 * 1024;

    public static void v(String tag, String msg) {
        printer.tag(tag);
        printer.logVerbose(msg);
    }

    public static void i(String tag, String msg) {
        printer.tag(tag);
        printer.logInfo(msg);
    }

    /**
     * for degbug
     */
    public static void d(String tag, Object msg) {
        printer.tag(tag);
        printer.logObject(msg);
    }

    public static void d(String tag, String msg) {
        printer.tag(tag);
        printer.logObject(msg);
    }

    public static void w(String tag, String msg) {
        printer.tag(tag);
        printer.logWarning(msg);
    }

    public static void e(String tag, String msg) {
        printer.tag(tag);
        printer.logErrorMessage(msg);
    }

    public static void e(String tag, Throwable throwable, String msg) {
        printer.tag(tag);
        printer.logError(throwable, msg);
    }

    /**
     * A second init first releases the current adapters, so adapters are not added twice. It also
     * clears mbParamsInit so the next initParams refills the map.
     */
    public static void init(final String logPath) {
        if (isInit) {
            doRelease();
        }
        isInit = true;
        mbParamsInit = false;
        // Adapters are added later on the disk-IO thread, so messages logged right after init may
        // reach the printer before any adapter is attached.
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                LogConfig logConfig = LogConfig.builder()
                        .methodCount(1)
                        .methodOffset(1)
                        .build();
                printer.addAdapter(new LogcatAdapter(logConfig));

                printer.addAdapter(new FileLoggerAdapter());
            }
        });

    }

    /**
     * release
     */
    public static void release() {
        doRelease();
    }

    /**
     * The isInit guard makes a second release, or a release before init, do nothing.
     */
    private static void doRelease() {
        if (isInit) {
            isInit = false;
            mbParamsInit = false;
            printer.releaseAll();
        }
    }

    public static void addAdapter(LogAdapter adapter) {
        if (printer != null) {
            printer.addAdapter(adapter);
        }
    }

    public static void removeAdapter(LogAdapter adapter) {
        if (printer != null) {
            printer.removeAdapter(adapter);
        }
    }

    /**
     * Returns false before init. Once filled it returns true without refreshing. Otherwise it
     * clears the map, which also drops Time, Tag and ShowFlag until the next water call, and puts
     * the fixed keys.
     */
    static boolean initParams() {
        if (false == isInit) {
            return false;
        }
        if(true == mbParamsInit) return true;
        mbParamsInit = true;
        if (params == null) {
            params = Collections.synchronizedMap(new LinkedHashMap(12, 0.75F, true));
        }


        params.clear();
        // Concatenating with "" turns a non-string value into text, and a null into "null".
        params.put("UID", "" + DataCenter.getInstance().getSettings().uuid);
        params.put("FLOWID", "" + DataCenter.getInstance().getLsSession().getFlowId());

        params.put("UIP", DataCenter.getInstance().getConnectionInfo().ip);
        params.put("UMAC", DataCenter.getInstance().getConnectionInfo().mac);
        params.put("UAPP", DataCenter.getInstance().getSettings().appId);
        params.put("Version", DataCenter.getInstance().getConnectionInfo().version);
        params.put("NetType", NetWorkUtils.getNetType(DataCenter.getInstance().getSettings().appContext));
        params.put("Product", SystemUtils.getManufacturer());
        params.put("PModel",SystemUtils.getDeviceModel());
        params.put("SVersion", "" + SystemUtils.getSdkInt());
        params.put("Display", SystemUtils.getDisplayVersion());
        params.put("UGID", String.format("%d",DataCenter.getInstance().getLsSession().getUGameId()));

        return true;
    }

    /**
     * 刷新变参
     */
    public static void refreshParams() {
        // Clearing the flag forces initParams to rebuild the map; before init nothing is filled.
        mbParamsInit = false;
        initParams();
    }

    public static boolean isShowOnTerminate() {
        return CommonConfig.showOnTerminate;
    }

    public static void water(final int level, final String tag, final String msg) {
        // The time is captured at call time, not when the queued task runs, so Time reflects when
        // the event happened even if the queue is backed up.
        final long timestamp = System.currentTimeMillis();
        mSingleThread.execute(new Runnable() {
            @Override
            public void run() {
                params.put("Time", sDateFormat.format(new Date(timestamp)));
                params.put("Tag", tag);
                params.put("ShowFlag", CommonConfig.showOnTerminate == true?"1":"0");
                // The message code passed is 0; the reason overload below passes its own code
                // instead.
                printer.writeAll(level, 0, msg, params);
            }
        });
    }

    /**
     * Synchronized on the class and run on the caller's thread, so the record is written before
     * this returns. ShowFlag is always "1".
     */
    public synchronized static void waterOnTerminate(final int level, String tag, final String msg) {
        addTimeValue(params);
        params.put("Tag", tag);
        params.put("ShowFlag", "1");
        printer.writeAll(level, 0, msg, params);
    }

    /**
     * Builds the time by hand in the same pattern as sDateFormat. Calendar.MONTH is zero-based,
     * hence month + 1: a January time of 9:05:03.7 gives "2024-01-DD 09:05:03.007", with the year
     * padded to width 4.
     */
    private static void addTimeValue(Map<String, String> map) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int mil = calendar.get(Calendar.MILLISECOND);

        String time = String.format("%4d-%02d-%02d %02d:%02d:%02d.%03d", year, month + 1, day, hour, min, sec, mil, "UTF-8");
        map.put("Time", time);
    }

    /**
     * Static fields initialize in textual order, but this one is only read when a water call runs,
     * after class initialization finishes.
     */
    private static final Executor mSingleThread = Executors.newSingleThreadExecutor();

    public static void water(final int level, final String tag, final int reason, final String reason_msg) {
        final long timestamp = System.currentTimeMillis();
        mSingleThread.execute(new Runnable() {
            @Override
            public void run() {
                params.put("Time", sDateFormat.format(new Date(timestamp)));
                params.put("Tag", tag);
                params.put("ShowFlag", CommonConfig.showOnTerminate == true?"1":"0");
                // Same as the first water overload, except that reason is passed to writeAll as
                // the code and reason_msg as the message.
                printer.writeAll(level, reason, reason_msg, params);
            }
        });
    }

    /**
     * Formats like printStackTrace: e.toString(), then one "\tat frame" line per stack element.
     * Causes and suppressed exceptions are not included. A null e throws NullPointerException.
     */
    public static String toPrintText(final Throwable e) {
        StringBuilder builder = new StringBuilder();

        builder.append(e.toString());
        builder.append("\n");

        StackTraceElement[] elements = e.getStackTrace();

        for (StackTraceElement element : elements) {
            builder.append("\tat ");
            builder.append(element);
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Delegates to Object, so hashing stays identity-based.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
