package com.controller.utils;

import android.content.Context;

import com.controller.input.virtualController.entity.VirtualEntityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the gamepad layouts: the edited plans of a user are kept as
 * files/handle/[uuid]/[gid]_[mode]_[index].json (the old format had no index).
 */
public class FileUtils {
    /**
     * Set by createUserHandleDir, which must run before the path getters are used.
     */
    private static String handleDir;

    public static void createUserHandleDir(Context context, String uuid) {
        File dir = new File(context.getFilesDir(), "handle" + File.separator + uuid);
        dir.mkdirs();
        handleDir = dir.getAbsolutePath();
    }

    private static String gid() {
        return VirtualEntityManager.getInstance().getGid();
    }

    public static String getHandleJsonPath(int mode, int index) {
        // Example: gid "g1", mode 2, index 0 gives [handleDir]/g1_2_0.json.
        return handleDir + File.separator + gid() + "_" + mode + "_" + index + ".json";
    }

    public static String getHandleOldJsonPath(int mode) {
        return handleDir + File.separator + gid() + "_" + mode + ".json";
    }

    /**
     * The path of the saved plan, or null when there is none.
     */
    public static String handleJsonPathExists(int mode, int index) {
        String path = getHandleJsonPath(mode, index);
        return isFileExist(path) ? path : null;
    }

    public static String handleOldVersionJsonPathExists(int mode) {
        String path = getHandleOldJsonPath(mode);
        return isFileExist(path) ? path : null;
    }

    /**
     * How many saved plans the mode has.
     */
    public static int getFileNumberByType(int mode) {
        // listFiles returns null when the directory is missing or unreadable; that counts as no
        // plans.
        File[] files = handleDir == null ? null : new File(handleDir).listFiles();
        if (files == null) {
            return 0;
        }
        // The trailing "_" keeps mode 1 from counting mode 10's files, and old-format files
        // (gid_mode.json) are not counted.
        String prefix = gid() + "_" + mode + "_";
        int count = 0;
        for (File file : files) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".json")) {
                count++;
            }
        }
        return count;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * null covers both a missing file and a read error; callers cannot tell them apart.
     */
    public static String readFile(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFromAssets(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which stops the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Decoding once after the whole stream is read keeps multi-byte characters split across
        // buffer boundaries intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean writeStringToFile(String content, String path, boolean append) {
        File file = new File(path);
        // A failure to create the directories shows up as the write failing and false being
        // returned.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // With append false an existing file is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
