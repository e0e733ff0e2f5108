package com.draletro.lite.play.sdk;

import android.content.Context;
import android.os.Bundle;

public interface LiteSdk {
    void load(Context context, Bundle publicBundle);

    boolean loadLocal(Context context);

    boolean prepare(Context context);

    boolean verify(Context context);
}
