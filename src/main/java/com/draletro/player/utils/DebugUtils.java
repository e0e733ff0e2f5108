/*
 * Formatting helpers for diagnostics: one renders a Throwable's stack trace as text, the other
 * renders an int array as a bracketed, comma-separated list.
 */
package com.draletro.player.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugUtils {
    public static String getStackTraceString(Throwable throwable) {
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;

        String result;
        // The trace is printed into an in-memory StringWriter. The return inside the try still
        // runs the finally block, which closes both writers. If printing throws, a fixed fallback
        // message is returned instead.
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            stringWriter.flush();
            result = stringWriter.toString();
            return result;
        } catch (Exception e) {
            result = "printStackTrace()转换错误";
        } finally {
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

            if (printWriter != null) {
                printWriter.close();
            }

        }

        return result;
    }

    public static String intArrayToString(int[] ints) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        // An empty array yields "[]", and {1, 2} yields "[1, 2]". A null array throws
        // NullPointerException here.
        for(int i = 0; i < ints.length; ++i) {
            if (i == 0) {
                sb.append(ints[i]);
            } else {
                sb.append(", ").append(ints[i]);
            }
        }

        sb.append("]");
        return sb.toString();
    }
}
