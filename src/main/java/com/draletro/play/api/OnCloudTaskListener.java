package com.draletro.play.api;

import android.os.Bundle;

public interface OnCloudTaskListener {
    void onTaskReceive(int task, Bundle bundle);
}
