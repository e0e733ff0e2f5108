package com.privilin.hmcp.cloud.video.job;

import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.utils.LogUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the unfinished downloads of an instance: the files in the temp folder's map file (one
 * JSON line per file, as DownloadTask writes it), except the one still downloading.
 */
public class ScanFileJob implements Runnable {

    private final static String TAG = ScanFileJob.class.getSimpleName();

    private final InnerCloudFile mDownloadingFile;
    private ScanFileJobCallback mCallback;
    private String mCid;
    private String mScanPath;
    private boolean cancel;

    public ScanFileJob(InnerCloudFile downloadingFile, ScanFileJobCallback callback) {
        mDownloadingFile = downloadingFile;
        mCallback = callback;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setScanPath(String scanPath) {
        mScanPath = scanPath;
    }

    @Override
    public void run() {
        if (cancel) {
            return;
        }
        List<CloudFile> files = new ArrayList<>();
        // The scan path and the cid are joined with no separator added, so the scan path has to
        // end with one.
        String mapFile = InnerCloudFile.getDownloadMapFile(mScanPath + mCid);
        // No map file means no unfinished downloads. onDone is still called, with an empty list.
        if (new File(mapFile).exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mapFile), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines and lines without a "data" object are skipped instead of failing
                    // the scan.
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    JSONObject data = new JSONObject(line).optJSONObject("data");
                    if (data == null) {
                        continue;
                    }
                    CloudFile cloudFile = new CloudFile();
                    // Missing fields default to empty or zero, so an incomplete line still yields
                    // a file.
                    cloudFile.setName(data.optString("name", ""));
                    cloudFile.setPath(data.optString("path", ""));
                    cloudFile.setCloudPath(data.optString("cloudPath", ""));
                    cloudFile.setSize(data.optLong("size", 0L));
                    cloudFile.setVideoDuration(data.optDouble("duration", 0));
                    cloudFile.setFileType(data.optString("type", ""));
                    // Files are matched by cloudPath + name, so the file now downloading is not
                    // listed as unfinished.
                    if (mDownloadingFile != null && mDownloadingFile.cloudFile != null
                            && TextUtils.equals(cloudFile.getCloudPath() + cloudFile.getName(),
                            mDownloadingFile.cloudFile.getCloudPath() + mDownloadingFile.cloudFile.getName())) {
                        continue;
                    }
                    files.add(cloudFile);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "download-file: scan map file fail: " + e);
            }
        }
        ScanFileJobCallback callback = mCallback;
        // Checked after reading, because cancel() may come while the map file is being read.
        if (!cancel && callback != null) {
            callback.onDone(files);
        }
    }

    public void cancel() {
        cancel = true;
        mCallback = null;
    }

    public interface ScanFileJobCallback {
        void onDone(List<CloudFile> cloudFiles);
    }
}
