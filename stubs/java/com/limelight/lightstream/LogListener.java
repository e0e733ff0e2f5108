// Stand-in for the moonlight-fork log listener under its readable name; not the real engine.
package com.limelight.lightstream;

public interface LogListener {
    void onLog(int level, String msg);
}
