/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaced. When a crash trace contains a frame from one of the listed package prefixes, it
 * sends the report through ExceptionReporter. Every crash is then handed on to the previous
 * handler. restore puts the previous handler back.
 */
package com.draletro.core.exception;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler previousHandler;

    private Context appContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        synchronized (CrashHandler.class) {
            if (instance == null) {
                synchronized (CrashHandler.class) {
                    if (instance == null) {
                        instance = new CrashHandler();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Any frame counts, not just the top one. For example, a library exception thrown beneath an
     * app frame still matches, because contains checks for a substring anywhere in the class name.
     */
    private static boolean isAppException(Throwable throwable) {
        StackTraceElement[] traceElements = throwable.getStackTrace();
        if (traceElements != null && traceElements.length > 0) {
            for (int i = 0; i < traceElements.length; i++) {
               String pack = traceElements[i].getClassName();
               if (pack.contains("com.draletro")
                       || pack.contains("com.zennorio.lpmessage")
                       || pack.contains("io.welvilio")
                       || pack.contains("io.vrtc")) {
                   return true;
               }
            }
        }
        return false;
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        // Without this guard, a second init would record this handler as its own predecessor, and
        // the chained call would recurse. Repeat calls only update the context.
        if (previousHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void restore() {
        if (previousHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            previousHandler = null;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (isAppException(e)) {
            ExceptionReporter.getInstance().reportException(t, e);
        }
        // Reporting runs first and can block for up to 500 ms. Chaining afterwards keeps the
        // platform's normal crash handling, such as process termination, in place.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
