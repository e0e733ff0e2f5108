package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;

/**
 * The app-facing name of a batch upload's summary (IUploadSummaryListener); FileStatus is one file's result.
 */
public interface BatchCloudOperationListener extends com.privilin.hmcp.cloud.IUploadSummaryListener {

    /**
     * The result of one file of a batch: errorCode 0 and an empty message on success.
     */
    class FileStatus {
        /**
         * Fields are public and mutable; a receiver may change them after the call.
         */
        public CloudFile file;
        public int errorCode;
        public String message;

        /**
         * Keeps the values as given, with no null checks.
         */
        public FileStatus(CloudFile file, int errorCode, String message) {
            this.file = file;
            this.errorCode = errorCode;
            this.message = message;
        }

        @Override
        public String toString() {
            // message is quoted, so an empty message prints as ''.
            return "FileStatus{file=" + file + ", errorCode=" + errorCode + ", message='" + message + "'}";
        }
    }
}
