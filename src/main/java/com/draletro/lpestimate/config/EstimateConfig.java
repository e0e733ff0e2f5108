package com.draletro.lpestimate.config;

import android.content.Context;

import java.io.File;

/**
 * Where the estimate files live: the downloaded clip archive and the clips unzipped from it share
 * one work folder under the app's files dir.
 */
public class EstimateConfig {
    private static final String WORK_DIR = "lpestimate";
    /**
     * The downloaded clip archive keeps this name inside the work dir.
     */
    private static final String VIDEO_FILE_NAME = "codec_test.zip";

    public static String getWorkDir(Context context) {
        // Gives <filesDir>/lpestimate; the archive and the clips unzipped from it both go here.
        return context.getFilesDir().getAbsolutePath() + File.separator + WORK_DIR;
    }

    public static String getVideoFileName() {
        return VIDEO_FILE_NAME;
    }

    /**
     * The config is requested as given; the host comes from the caller's settings.
     */
    public static String buildConfigUrl(String configUrl) {
        return configUrl;
    }
}
