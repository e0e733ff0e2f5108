/*
 * Saves image or video streams into the shared MediaStore under DCIM, and shrinks large local
 * images. saveToGallery resolves a MIME type from the name, picks the Video or Images collection,
 * copies the stream into the inserted row and reports on the UI thread via SaveSucceededTask,
 * SaveFailedTask or ExceptionDispatcher. saveToGalleryAsync hands its arguments to a
 * SaveToGalleryTask on a new thread. compressImage returns either the original path or a cache
 * file holding a downsampled, re-encoded copy.
 */
package com.draletro.ui.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImageSaver {
    public static void saveToGallery(Activity activity, SaveCallback callback, InputStream inputStream, String path, String name) {
        // The JDK's file name map is tried first, and the suffix table runs only when it gives
        // nothing; "clip.MP4" with no map entry becomes ".mp4" and video/mp4, while a name without
        // a dot or with an unlisted suffix becomes image/png.
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(name);
        if (TextUtils.isEmpty(mimeType)) {
            int startIndex = name.lastIndexOf('.');
            String suffix = (startIndex == -1 || startIndex >= name.length()) ? ".png" : name.substring(startIndex);
            suffix = suffix.toLowerCase(Locale.ROOT);
            if (TextUtils.equals(".jpg", suffix)) {
                mimeType = "image/jpeg";
            } else if (TextUtils.equals(".gif", suffix)) {
                mimeType = "image/gif";
            } else if (TextUtils.equals(".webp", suffix)) {
                mimeType = "image/webp";
            } else if (TextUtils.equals(".png", suffix)) {
                mimeType = "image/png";
            } else if (TextUtils.equals(".mp4", suffix)) {
                mimeType = "video/mp4";
            } else if (TextUtils.equals(".mpv", suffix)) {
                mimeType = "video/MPV";
            } else {
                mimeType = "image/png";
            }
        }
        // Captures the last path segment, allowing one trailing slash: "Pictures/MyApp/" gives
        // "MyApp", saved under DCIM/MyApp whatever the rest of the path; "" or "/" fails to match.
        Pattern pattern = Pattern.compile("([^/]+)/?$");
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            String folderName = matcher.group(1);
            ContentValues values = new ContentValues();
            ContentResolver resolver = activity.getContentResolver();
            Uri uri;
            Uri collection;
            Runnable task;
            // Only the two video types from the table select the Video collection; every other
            // type, even one the file name map returns, goes to Images.
            if (TextUtils.equals("video/mp4", mimeType) || TextUtils.equals("video/MPV", mimeType)) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folderName);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                }
            } else {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folderName);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                }
            }
            try {
                // A null insert result reports failure; otherwise the stream is copied in 1 KB
                // chunks until read returns -1.
                uri = resolver.insert(collection, values);
                if (uri != null) {
                    OutputStream os = resolver.openOutputStream(uri);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                    os.close();
                    inputStream.close();
                    task = new SaveSucceededTask(activity, uri, callback);
                } else {
                    task = new SaveFailedTask(callback);
                }
                // Outcomes reach the callback on the UI thread whichever thread called this, but
                // onInvalidPath below runs on the calling thread.
                activity.runOnUiThread(task);
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new ExceptionDispatcher(callback, e));
            }
        } else {
            callback.onInvalidPath();
        }
    }

    public static String compressImage(Activity activity, String originalPath) {
        File originalFile = new File(originalPath);
        // Files of 2,097,152 bytes or less, and missing files, whose length reads 0, are returned
        // unchanged.
        if (originalFile.length() > 2048 * 1024) {
            int lastIndexIndex = originalPath.lastIndexOf('.');
            String suffix = (lastIndexIndex == -1 || lastIndexIndex >= originalPath.length()) ? ".png" : originalPath.substring(lastIndexIndex);

            // The suffix is compared before lowercasing, so only a lowercase .gif is returned as
            // is.
            if (TextUtils.equals(".gif", suffix)) {
                return originalPath;
            }

            File outputFile = new File(activity.getCacheDir(), System.currentTimeMillis() + suffix);
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            boolean compressSucceeded = false;
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(originalPath, tempOptions);
            int imageHeight = tempOptions.outHeight;
            int imageWidth = tempOptions.outWidth;
            // For 4000x3000: at sample size 1, halves 1500 and 2000 pass, so it becomes 2; at 2,
            // 750 passes but 1000 fails the 1024 bound, so the image decodes at 2000x1500.
            if (imageHeight > 720 || imageWidth > 1024) {
                int halfHeight = imageHeight / 2;
                int halfWidth = imageWidth / 2;
                while (halfHeight / options.inSampleSize >= 720 && halfWidth / options.inSampleSize >= 1024) {
                    options.inSampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(originalPath, options);
            // An undecodable file leaves bitmap null, so no cache file is created and the original
            // path is returned.
            if (bitmap != null) {
                int quality = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap.CompressFormat format;
                suffix = suffix.toLowerCase(Locale.ROOT);
                // Only .png, .jpg and .webp are recognised; any other suffix, including .jpeg, is
                // encoded as PNG.
                if (TextUtils.equals(".png", suffix)) {
                    format = Bitmap.CompressFormat.PNG;
                } else if (TextUtils.equals(".jpg", suffix)) {
                    format = Bitmap.CompressFormat.JPEG;
                } else if (TextUtils.equals(".webp", suffix)) {
                    format = Bitmap.CompressFormat.WEBP;
                } else {
                    format = Bitmap.CompressFormat.PNG;
                }
                // Any pass reaching the step table holds over 2048 KB, so the step is 60: quality
                // goes from 100 to 40, and a second oversized encode drops it below 30. PNG output
                // ignores the quality hint.
                do {
                    bitmap.compress(format, quality, baos);
                    if (baos.toByteArray().length <= 2048 * 1024) {
                        break;
                    }
                    int reduceQuality;
                    int len = baos.toByteArray().length / 1024;
                    if (len > 1000) {
                        reduceQuality = 60;
                    } else if (len > 750) {
                        reduceQuality = 40;
                    } else if (len > 500) {
                        reduceQuality = 20;
                    } else {
                        reduceQuality = 10;
                    }
                    baos.reset();
                    quality -= reduceQuality;
                    // the buffer stays empty once the quality drops below 30
                    if (quality < 30) {
                        break;
                    }
                } while (true);
                try {
                    // An empty buffer skips the write, but opening the stream has already created
                    // the cache file; compressSucceeded stays false, so the check below ignores
                    // it.
                    try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                        byte[] data = baos.toByteArray();
                        if (data.length != 0) {
                            fos.write(data);
                            fos.flush();
                            compressSucceeded = true;
                        }
                    }
                } catch (Exception e) {
                    VIULogger.water(VIULogger.DEBUG,"UploadImageTask", "compress error: " + e);
                    e.printStackTrace();
                    // a failed write still returns the cache file if it was created
                    compressSucceeded = true;
                } finally {
                    // The bitmap is recycled and the byte stream closed whether the write
                    // succeeded or threw.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    System.gc();
                    try {
                        baos.close();
                    } catch (Throwable e) {
                    }
                }
            }
            if (compressSucceeded && outputFile.exists()) {
                return outputFile.getAbsolutePath();
            }
        }
        return originalPath;
    }

    /**
     * Returns at once; results arrive only through the callback.
     */
    public static void saveToGalleryAsync(Activity activity, SaveCallback callback, InputStream inputStream, String path, String name) {
        new Thread(new SaveToGalleryTask(activity, callback, inputStream, name, path)).start();
    }

}
