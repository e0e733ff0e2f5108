/*
 * Starts a StringBuilder seeded with the given text for chained appends.
 */
package com.draletro.ui.download;

public final class StringBuilderUtil {

    public static StringBuilder newBuilder(String str){
        return new StringBuilder().append(str);
    }
}
