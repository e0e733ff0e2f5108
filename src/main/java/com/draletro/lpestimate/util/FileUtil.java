/*
 * Static helpers for local files: copying, recursive deletion and size counting, MD5 hex digests
 * of single files or whole directory trees, MIME lookup by extension, reading a file into memory,
 * and extracting a zip archive into an existing directory. Digest work runs from getFileMD5
 * through getFileMessageDigest, which streams a file into an MD5 MessageDigest. For a single file,
 * toHexString turns those bytes into lowercase hex. For a directory, getDirectionMD5WithBigInteger
 * adds the per-file digests as unsigned integers, and getDirectionMD5 pads the sum to 32 hex
 * digits. The class holds no mutable state, so its methods need no call order.
 */
package com.draletro.lpestimate.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public static final String PATH_GAME = "game";
    public static final String PATH_GAME_PACKAGE = "package";
    public static final String PATH_GAME_ZIP = "zip";

    /**
     * Errors from close are printed and swallowed, so a caller's finally block never has a second
     * exception replace the first; a null argument is ignored.
     */
    public static void closeSafely(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 after streaming pSrc into pDest, which is created or truncated, or -1 when
     * opening, reading or writing throws. Both streams are closed in finally on either path, and
     * close failures do not change the result.
     */
    public static int copy(File pSrc, File pDest) {
        FileInputStream fi = null;
        FileOutputStream fo = null;

        try {
            fi = new FileInputStream(pSrc);
            fo = new FileOutputStream(pDest);

            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fi.read(buf)) > 0) {
                fo.write(buf, 0, i);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    public static void deleteDirWithFile(File dir) {
        deleteDirWithFileFilter(dir, null);
    }

    /**
     * Deletes dir depth first: files that pass filter are removed, subdirectories that pass it are
     * descended into with the same filter, and dir itself is deleted last. Entries the filter
     * excludes stay behind, so the final delete of a still non-empty directory just returns false,
     * and every delete result is ignored; a plain file passed as dir is simply deleted.
     */
    public static void deleteDirWithFileFilter(File dir, FilenameFilter filter) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = null;
            if (filter == null) {
                files = dir.listFiles();
            } else {
                files = dir.listFiles(filter);
            }
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteDirWithFileFilter(file, filter); // 递规的方式删除文件夹
                    }
                }
            }
        }
        // Runs only after the children are handled, because File.delete cannot remove a non-empty
        // directory.
        dir.delete();// 删除目录本身
    }

    /**
     * 删除文件目录
     */
    public static void deleteDirection(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File dir = new File(filePath);
        deleteDirWithFile(dir);
    }

    public static void deleteDirectionWithFilter(String filePath,
            FilenameFilter filter) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File dir = new File(filePath);
        deleteDirWithFileFilter(dir, filter);
    }

    /* 删除文件 */
    public static boolean deleteFile(String filePath) {
        // An empty path or one that does not exist counts as success and returns true; otherwise
        // the result is whatever File.delete reports.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }

        boolean res = true;

        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }

        res = file.delete();

        return res;
    }

    /**
     * Completing the digest also resets digester for reuse; a null digester, which
     * getMessageDigest returns when MD5 is unavailable, yields an empty string.
     */
    public static String digest(MessageDigest digester) {
        if (null != digester) {
            return toHexString(digester.digest());
        } else {
            return "";
        }
    }

    /**
     * BigInteger.toString(16) drops leading zeros, so a sum whose top byte is 0x0a prints 31
     * digits and gets one 0 prepended to reach 32. A sum that carried past 128 bits prints more
     * than 32 digits and is returned unchanged.
     */
    private static String getDirectionMD5(File dir) {
        BigInteger bigInteger = getDirectionMD5WithBigInteger(dir);
        String md5 = bigInteger.toString(16);
        if (md5.length() < 32) {
            int repalce = 32 - md5.length();
            StringBuilder sb = new StringBuilder();
            while (repalce > 0) {
                sb.append(0);
                repalce--;
            }
            sb.append(md5);
            md5 = sb.toString();
        }
        return md5;
    }

    /** Sums the MD5 values of all files below the directory. */
    private static BigInteger getDirectionMD5WithBigInteger(File dir) {
        // A null directory, or one that is empty or cannot be listed, contributes zero, so an
        // empty subdirectory leaves its parent's sum unchanged.
        if (null == dir) {
            return BigInteger.ZERO;
        }

        File[] files = dir.listFiles();
        if (null == files || files.length == 0) {
            Logger.w(TAG, "the game files is null!");
            return BigInteger.ZERO;
        }

        BigInteger md5 = BigInteger.ZERO;
        BigInteger fileMD5 = null;
        // Subdirectories recurse, so the result is the sum over every regular file at any depth;
        // addition ignores order, so the order listFiles returns does not matter.
        for (File file : files) {
            if (file.isFile()) {
                fileMD5 = getFileMD5WithBigInteger(file);
            } else {
                fileMD5 = getDirectionMD5WithBigInteger(file);
            }

            md5 = md5.add(fileMD5);
        }

        return md5;
    }

    /**
     * Returns the size reported by the file's channel, -1 when the path is not an existing regular
     * file, or -2 when opening or sizing throws; the elapsed time is logged on every path.
     */
    public static long getFileLength(String filePath) {
        long start = System.currentTimeMillis();
        FileChannel fc = null;
        long length = -1;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                fc = fis.getChannel();
                length = fc.size();
            }
        } catch (IOException e) {
            length = -2;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long take = System.currentTimeMillis() - start;
        Logger.i(TAG, "getFileLength take times: " + take);
        return length;
    }

    /**
     * A regular file yields its own 32-digit MD5 hex, a directory yields the padded sum of its
     * files' digests, and a null or missing file yields an empty string.
     */
    public static String getFileMD5(File file) {
        if (null == file) {
            return "";
        }
        if (file.exists()) {
            if (file.isFile()) {
                return getPureFileMD5(file);
            } else {
                return getDirectionMD5(file);
            }
        } else {
            return "";
        }
    }

    /**
     * Uses the same dispatch as the File overload, except that an empty path is logged and returns
     * an empty string before any File is built.
     */
    public static String getFileMD5(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.w(TAG, "the file path is empty");
            return "";
        }
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                return getPureFileMD5(file);
            } else {
                return getDirectionMD5(file);
            }
        } else {
            return "";
        }
    }

    /**
     * Signum 1 reads the 16 digest bytes as an unsigned magnitude, so a digest starting with 0xff
     * adds a large positive value instead of a negative one. An unreadable file contributes zero
     * rather than aborting the directory sum.
     */
    private static BigInteger getFileMD5WithBigInteger(File file) {
        byte[] digest = getFileMessageDigest(file);
        if (null != digest) {
            // 代表该BigInteger是取值的正整数
            return new BigInteger(1, digest);
        } else {
            return BigInteger.ZERO;
        }
    }

    /**
     * Reads the file in 4096-byte chunks, so large files are never held in memory whole. Returns
     * null for a null, missing or non-regular file, or when any step throws; the stream is closed
     * in every case.
     */
    private static byte[] getFileMessageDigest(File file) {
        if (null == file || !file.exists() || !file.isFile()) {
            return null;
        }

        MessageDigest messageDigest = null;
        BufferedInputStream in = null;
        byte[] result = null;

        try {
            byte[] buffer = new byte[4096];
            messageDigest = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(file));

            int len;
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            result = messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSafely(in);
        }
        return result;
    }

    /**
     * Adds up the lengths of regular files under dir, recursing into subdirectories that pass
     * filter. A plain file passed as dir gives 0, since only a directory's contents are counted.
     */
    public static int getFileSizeWithFileFilter(File dir, FilenameFilter filter) {
        int size = 0;
        if (dir == null || !dir.exists()) {
            return size;
        }
        if (dir.isDirectory()) {
            File[] files = null;
            if (filter == null) {
                files = dir.listFiles();
            } else {
                files = dir.listFiles(filter);
            }
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        size += getFileSizeWithFileFilter(file, filter);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Returns a fresh MD5 digester for incremental updates finished by digest, or null if the
     * platform has no MD5.
     */
    public static MessageDigest getMessageDigest() {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digester;
    }

    /**
     * Takes the extension from the URL and maps it through the platform's MIME table; returns null
     * when no type is known for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Returns the hex form of a single file's digest, or an empty string when the file is null or
     * could not be read.
     */
    private static String getPureFileMD5(File file) {
        if (file != null) {
            byte[] digest = getFileMessageDigest(file);
            if (null != digest) {
                return toHexString(digest);
            }
        }
        return "";
    }

    /**
     * Never returns null: an empty or null path becomes a File for the empty pathname, so callers
     * always get an object to query.
     */
    public static File getSafeFileObj(String path) {
        if (TextUtils.isEmpty(path)) {
            return new File("");
        } else {
            return new File(path);
        }
    }

    /**
     * filePath and fileName are joined with no separator, so filePath must end with one. Returns
     * the whole file as a byte array, or null if opening or reading throws.
     */
    public static byte[] readByteFormFile(String filePath, String fileName) {
        FileInputStream fis = null;
        byte[] buffer = null;
        try {
            fis = new FileInputStream(filePath + fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = fis.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            baos.close();
            buffer = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Each byte becomes exactly two lowercase hex digits: negatives are shifted into 0..255, and
     * values below 16 get a leading 0. For example, byte -1 becomes 255 and prints ff, and byte 5
     * prints 05.
     */
    private static String toHexString(byte[] tmp) {
        StringBuilder stringBuilder = new StringBuilder();
        int i;
        for (int offset = 0; offset < tmp.length; offset++) {
            i = tmp[offset];
            if (i < 0) {
                i += 256;
            }
            if (i < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Extracts every entry into outPathString and returns that directory's absolute path. A
     * missing out path throws RuntimeException. An entry whose canonical path leaves the
     * directory, such as ../x, is rejected with an IOException. Failures propagate after the
     * streams are closed.
     */
    public static String unZipFolder(String zipFileString, String outPathString)
            throws IOException {
        File out = new File(outPathString);
        if (!out.exists() && !out.isDirectory()) {
            throw new RuntimeException("the out path " + outPathString
                    + " doesn't existed or isn't directory");
        }
        BufferedOutputStream outputStream = null;
        ZipInputStream inZip = null;
        ZipEntry zipEntity;
        String outCanonicalPath = out.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/gameX from passing a prefix check
        // against /data/game.
        String outCanonicalPrefix = outCanonicalPath.endsWith(File.separator)
                ? outCanonicalPath : outCanonicalPath + File.separator;
        try {
            byte buff[] = new byte[16384];
            inZip = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(zipFileString)));
            while ((zipEntity = inZip.getNextEntry()) != null) {
                String szName = zipEntity.getName();
                File newTXTFile = new File(out, szName);
                String entryCanonicalPath = newTXTFile.getCanonicalPath();
                // An entry that resolves to the output directory itself is allowed, as is anything
                // strictly beneath it; comparing canonical paths resolves .. segments before the
                // check.
                if (!entryCanonicalPath.equals(outCanonicalPath)
                        && !entryCanonicalPath.startsWith(outCanonicalPrefix)) {
                    throw new IOException("zip entry " + szName
                            + " is outside of the out path " + outPathString);
                }
                if (zipEntity.isDirectory()) {
                    // mkdirs also returns false when the directory already exists, for example
                    // after it was created as the parent of an earlier file, so this log does not
                    // always mean an error.
                    boolean mk = newTXTFile.mkdirs();
                    if (!mk) {
                        Logger.i(TAG, "unZipFolder create folder failed!");
                    }
                } else {
                    try {
                        // Missing parent directories are created first, so files do not rely on
                        // directory entries appearing before them.
                        File parentDir = newTXTFile.getParentFile();
                        if (parentDir != null && !parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        outputStream = new BufferedOutputStream(
                                new FileOutputStream(newTXTFile), 32768);
                        int readLen = -1;
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so this loop copies exactly one entry's data.
                        while ((readLen = inZip.read(buff)) != -1) {
                            outputStream.write(buff, 0, readLen);
                        }
                        outputStream.flush();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        // Closing here after each entry lets the outputStream variable be reused
                        // for the next file without leaving the previous stream open.
                        closeSafely(outputStream);
                    }
                }
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            throw e;
        } finally {
            closeSafely(inZip);
        }
    }
}
