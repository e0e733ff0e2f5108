// Stand-in for the VRtc engine's application-context holder (WebRTC-style ContextUtils); not the real engine.
package io.welvilio;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context;
    }
}
