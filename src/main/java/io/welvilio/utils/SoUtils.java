/*
 * Loads the named native library; the audioConfig argument is never used.
 */
package io.welvilio.utils;

public class SoUtils {
    private static final String TAG = "SoUtils";
    public static synchronized void loadAppropriateLibrary(String libName, String audioConfig){
        System.loadLibrary(libName);
    }
}
