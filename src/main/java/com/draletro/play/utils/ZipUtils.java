package com.draletro.play.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void compress(String sourceDir, String zipPath, FilenameFilter filter) throws IOException {
        File dir = new File(sourceDir);
        // Only top-level entries match. Subfolders are skipped below, and entries use bare names,
        // so no folder structure is kept.
        File[] files = dir.listFiles(filter);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The archive is already created, so an unlistable directory leaves an empty zip.
            if (files == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
