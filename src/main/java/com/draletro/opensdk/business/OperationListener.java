/*
 * Callback for messages by type and for download and upload completion, each returning a boolean.
 */
package com.draletro.opensdk.business;

public interface OperationListener {
    // message ---
    boolean onMessage(String type, String message);

    // download ---
    boolean onDownload(boolean isComplete);

    // upload ---
    boolean onUpload(boolean isComplete);
}
