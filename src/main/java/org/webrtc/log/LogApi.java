package org.webrtc.log;

import java.util.List;

/**
 * Log records handed to log sinks, one by one or as a batch.
 */
public class LogApi {
    /**
     * Levels rise with severity from 0 to 4, and getLevelString maps only these five.
     */
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    public static class LogMessage {
        public int level;
        public long time;
        public int pid;
        public int tid;
        public String tag;
        public String msg;
    }

    /**
     * A sink gets records either as a whole list or one at a time with a level number. It must
     * implement both.
     */
    public abstract static class LogSink {
        public abstract void onLog(List<LogMessage> logMessageList);

        /**
         * levelNum comes as a separate argument next to the record's own level field.
         */
        public abstract void onLog(int levelNum, LogMessage logMessage);
    }

    /**
     * One letter per level, as logcat shows it: V, D, I, W, E; "U" for an unknown level.
     */
    public static String getLevelString(int level) {
        switch (level) {
            case LEVEL_VERBOSE:
                return "V";
            case LEVEL_DEBUG:
                return "D";
            case LEVEL_INFO:
                return "I";
            case LEVEL_WARN:
                return "W";
            case LEVEL_ERROR:
                return "E";
            default:
                return "U";
        }
    }
}
