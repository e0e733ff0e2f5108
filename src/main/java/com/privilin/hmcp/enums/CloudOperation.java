package com.privilin.hmcp.enums;

/**
 * Kind of cloud file operation passed to CloudOperationListener.
 */
public enum CloudOperation {
    DOWNLOAD, UPLOAD, BATCH_UPLOAD;
}
