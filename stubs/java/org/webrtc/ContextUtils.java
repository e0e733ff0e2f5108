// Stand-in for the context holder of the WebRTC-based media engine (org.webrtc): keeps the application context; not the real engine.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        // A null context is stored as is in this stub, unlike WebRTC's ContextUtils, which throws
        // IllegalArgumentException for it.
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
