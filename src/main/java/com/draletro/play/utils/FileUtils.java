package com.draletro.play.utils;

import android.content.Context;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.CacheIpRttBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

public class FileUtils {
    private static final String RTT_CACHE_NAME = "rtt_cache.json";

    /**
     * Path under the app's internal files directory, e.g. "a.json" gives "<filesDir>/a.json".
     */
    public static String getFilePath(Context context, String name) {
        return context.getFilesDir().getAbsolutePath() + File.separator + name;
    }

    /**
     * The download directory (plus any folder part of fileName) and the bare file name, or null
     * without a name.
     */
    public static String[] getRealFilePathAndName(Context context, String fileName) {
        if (fileName == null || fileName.isEmpty() || fileName.endsWith("/")) {
            return null;
        }
        String dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Example: "logs/a.txt" gives the Downloads folder plus "/logs", and "a.txt". With no
        // slash, slash is -1 and the whole name is kept.
        int slash = fileName.lastIndexOf('/');
        if (slash >= 0) {
            dir = dir + File.separator + fileName.substring(0, slash);
        }
        // Creates the folders if missing; the result is not checked.
        new File(dir).mkdirs();
        return new String[]{dir, fileName.substring(slash + 1)};
    }

    public static boolean isConfigJsonExists(Context context) {
        return new File(getFilePath(context, "config.json")).exists();
    }

    public static String getRttCacheJson(String dir) {
        return dir + File.separator + RTT_CACHE_NAME;
    }

    /**
     * Null when the cache file is missing or cannot be read.
     */
    public static LinkedHashMap<String, CacheIpRttBean> loadRttCache() {
        String path = getRttCacheJson(DataCenter.getInstance().getSettings().rttCacheDir);
        if (!new File(path).exists()) {
            return null;
        }
        String json = readFile(path);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, CacheIpRttBean>>() {
        }.getType());
    }

    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // Sized from the length at open. Bytes added later are not read, and a short read
            // keeps only what arrived.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeStringToFile(String content, String path, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exceptions propagate. The input stream is left open for the caller to close.
     */
    public static void writeStream(InputStream in, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
