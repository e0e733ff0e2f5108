package com.draletro.ui.util;

import android.text.TextUtils;

public class FileNameParser {

    /**
     * Splits a path into its base name and its extension with the dot, or null without a name.
     */
    public static String[] parse(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A path ending in '/' has no name, e.g. "a/b/" gives null.
        if (name.isEmpty()) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A leading dot is not an extension: ".nomedia" gives {".nomedia", ""}, while "a.tar.gz"
        // gives {"a.tar", ".gz"}.
        if (dot <= 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, dot), name.substring(dot)};
    }
}
