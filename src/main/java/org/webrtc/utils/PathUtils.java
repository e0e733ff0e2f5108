/*
 * Static file helpers that report failure as false, null or an empty string instead of throwing. A
 * nested Inject class resolves named config files inside a debug folder on external storage. Every
 * Inject path is built from getDir, so all its methods look in the same folder.
 */
package org.webrtc.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PathUtils {

    private static final String TAG = "PathUtils";

    /* delete file */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            // Directories and missing paths are left alone and give false.
            if (file.exists() && !file.isDirectory()) {
                return file.delete();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }

        try {
            if (file.exists() && !file.isDirectory()) {
                return file.delete();
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /* delete all files in dir */
    public static boolean deleteDir(String path) {
        try {
            File dir = new File(path);
            // check a file ?
            if (dir.exists() && !dir.isFile()) {
                // Lists only the direct entries; nested contents are not visited.
                File[] files = dir.listFiles();

                // Only plain files directly inside are removed, and subdirectories stay; if any
                // remain, deleting the directory itself returns false.
                for (File file : files) {
                    deleteFile(file);
                }

                return dir.delete();
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean createDir(String path) {
        try {
            File dir = new File(path);
            if (dir.exists()) {
                // An existing path counts as success only if it is a directory.
                return dir.isDirectory();
            } else {
                // mkdir creates only the last path level; missing parent directories are not
                // created.
                dir.mkdir();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /* read the first line */
    public static String readFileByLines(File file) {
        String result = "";
        if (file != null && file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                // Only the first line is read, and readLine gives null for an empty file. A null
                // or missing file, or a read error, leaves the empty string.
                result = reader.readLine();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (reader != null) {
                    try {
                        reader.close();

                    } catch (IOException e1) {

                    }
                }
            }
        }
        return result;
    }

    //　for test inject debug log
    public static class Inject {
        private static final String DEBUG_DIR = "hm_rtc_debug";

        private static String getDir() {
            try {
                // Falls back to a fixed /sdcard path if the external storage lookup throws.
                return android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + DEBUG_DIR;
            } catch (Exception e) {
                return "/sdcard/" + DEBUG_DIR + "/";
            }
        }

        public static String getConfigFilePath(String filename) {
            return getDir() + File.separator + filename;
        }

        public static File getConfigFile(String filename) {
            String path = getDir() + File.separator + filename;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return file;
            } else {
                return null;
            }

        }

        public static boolean isExistConfigFile(String filename) {
            if (getConfigFile(filename) != null) {
                return true;
            } else {
                return false;
            }
        }

        public static boolean createConfigFile(String filename, String content) {
            String path = getDir() + File.separator + filename;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    // If the debug directory does not exist, this throws and the method returns
                    // false.
                    file.createNewFile();
                }
                // Append is false, so any existing content is replaced.
                BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
                writer.write(content);
                writer.close();
                return true;
            } catch (Exception e) {

            }
            return false;
        }

        public static boolean deleteConfigFile(String filename) {
            File file = getConfigFile(filename);
            if (file != null) {
                file.delete();
            }
            // Returns true whether or not a file was found or deleted.
            return true;
        }
    }
}
