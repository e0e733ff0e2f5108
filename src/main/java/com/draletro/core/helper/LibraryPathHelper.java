package com.draletro.core.helper;

/**
 * Native library names an app hands in with APIFactory.setLibraryPath.
 */
public class LibraryPathHelper {

    private static String[] libraryPaths = new String[0];

    public static void setLibraryPath(String[] libraries) {
        // Copied, so later changes to the caller's array do not reach here.
        libraryPaths = libraries == null ? new String[0] : libraries.clone();
    }
}
