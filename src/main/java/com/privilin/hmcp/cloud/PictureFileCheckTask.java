package com.privilin.hmcp.cloud;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.privilin.hmcp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks files before a picture upload, one by one on a worker thread: the file must be readable
 * and decode as an image. A passing file gets its md5 and image type; the passing files are
 * handed to onFinish.
 */
public class PictureFileCheckTask implements ITask {
    private static final String TAG = PictureFileCheckTask.class.getSimpleName();

    private volatile WorkStatus mStatus = WorkStatus.IDLE;
    private volatile boolean mStopped;

    @Override
    public void start(final List<InternalCloudFile> files, final IWorkListener listener) {
        mStatus = WorkStatus.RUNNING;
        mStopped = false;
        // The worker loops over its own copy, so the caller can change the list during the check
        // without affecting it.
        final List<InternalCloudFile> checkFiles = new ArrayList<>(files);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            ArrayList<InternalCloudFile> passed = new ArrayList<>();
            for (InternalCloudFile file : checkFiles) {
                // A stop takes effect between files. The current file's check still finishes, and
                // no onFinish is sent.
                if (mStopped) {
                    return;
                }
                String error = check(file);
                if (error == null) {
                    passed.add(file);
                    // onSuccess, onError and onFinish all run on the pool thread, not the main
                    // thread.
                    listener.onSuccess(file);
                } else {
                    LogUtils.d(TAG, "cloud-file: check fail " + file + ": " + error);
                    listener.onError(file, error);
                }
            }
            mStatus = WorkStatus.IDLE;
            // Checked again because stop() may arrive while the last file is checked; a stopped
            // check never reports onFinish.
            if (!mStopped) {
                listener.onFinish(passed);
            }
        });
    }

    private String check(InternalCloudFile file) {
        File localFile = file.getFile();
        if (localFile == null || !file.isAvailable(com.privilin.hmcp.enums.CloudOperation.UPLOAD)) {
            return "file is not readable";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header to learn the mime type, without allocating the bitmap.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(localFile)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return "file is not readable: " + e.getMessage();
        }
        // outMimeType stays null when the header is not an image format that BitmapFactory can
        // decode.
        if (options.outMimeType == null) {
            return "file is not a picture";
        }
        // Keeps the part after '/': "image/png" gives "png".
        file.imageType = options.outMimeType.substring(options.outMimeType.indexOf('/') + 1);
        // The first stream is closed, so a new stream reads the whole file from the start for the
        // md5.
        try (InputStream in = new FileInputStream(localFile)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes two lowercase hex digits per byte, so the 16-byte digest becomes a
                // 32-character string.
                md5.append(String.format("%02x", b));
            }
            file.md5 = md5.toString();
        } catch (Exception e) {
            return "md5 fail: " + e.getMessage();
        }
        return null;
    }

    @Override
    public void stop() {
        mStopped = true;
        mStatus = WorkStatus.IDLE;
    }

    @Override
    public WorkStatus getStatus() {
        return mStatus;
    }
}
