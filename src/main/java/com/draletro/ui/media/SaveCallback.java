/*
 * Reports a gallery save's result: saved file, unusable path, or exception.
 */
package com.draletro.ui.media;

import java.io.File;

public interface SaveCallback {
    void onSuccess(File fileName);

    void onInvalidPath();

    void onError(Exception exception);
}
