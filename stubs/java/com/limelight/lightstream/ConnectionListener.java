// Stand-in for the moonlight-fork connection callbacks under their readable names; not the real engine.
package com.limelight.lightstream;

public interface ConnectionListener {
    void onConnectStart();

    void onConnectComplete(int result);

    void onConnectionTerminated(long errorCode);

    void onStatUpdate(int type, int value1, int value2, int value3);

    void onStatsUpdate(int type, int value1, int value2, int value3);

    void onConnectionStarted(int status);

    void onConnectionStopped(long errorCode);
}
