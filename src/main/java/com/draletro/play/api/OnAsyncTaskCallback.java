package com.draletro.play.api;

import android.os.Bundle;

public interface OnAsyncTaskCallback {
    void onResult(Bundle result);

    void onFailed(int errorCode);
}
