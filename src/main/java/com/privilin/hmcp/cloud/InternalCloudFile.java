package com.privilin.hmcp.cloud;

import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

import java.io.File;

/**
 * A local file on its way to the cloud: its folder (path), name and size, and the md5 and image
 * type the file check fills in.
 */
public class InternalCloudFile {
    private final CloudFile mCloudFile;
    public String name;
    public String path;
    public String type;
    public long fileSize;
    public String md5;
    public String imageType;

    public InternalCloudFile(CloudFile cloudFile) {
        mCloudFile = cloudFile;
        name = cloudFile.getName();
        path = cloudFile.getPath();
        type = cloudFile.getFileType();
        // fileSize is fixed when the object is built. It is 0 when path or name is empty, and
        // later changes to the file do not update it.
        fileSize = getFile() == null ? 0 : getFile().length();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getImageType() {
        return imageType;
    }

    /**
     * Whether the file can take part in the operation: an upload needs a readable, non-empty file.
     */
    public boolean isAvailable(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD || operation == CloudOperation.BATCH_UPLOAD) {
            File file = getFile();
            return file != null && file.isFile() && file.canRead() && file.length() > 0;
        }
        // Other operations need no local file, so they always pass.
        return true;
    }

    File getFile() {
        // path is joined to name with no separator added, so it has to end with one: "/sdcard/" +
        // "a.png" gives /sdcard/a.png.
        return TextUtils.isEmpty(path) || TextUtils.isEmpty(name) ? null : new File(path + name);
    }

    public CloudFile makeCloudFile() {
        return mCloudFile;
    }

    @Override
    public String toString() {
        return "InternalCloudFile{name='" + name + "', path='" + path + "', fileSize=" + fileSize
                + ", md5='" + md5 + "', imageType='" + imageType + "'}";
    }
}
