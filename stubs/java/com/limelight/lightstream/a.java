// Stand-in for the moonlight-fork connection listener (obfuscated name); not the real engine.
// The readable ConnectionListener callbacks are handed to the obfuscated ones.
package com.limelight.lightstream;

public interface a extends ConnectionListener {
    /** Stage starting watchdog hook. */
    void a();

    /** Bitrate update. */
    void a(int value);

    /** Connection terminated. */
    void a(long errorCode);

    /** Stage complete. */
    void a(String stage);

    /** Error report. */
    void a(String msg, long sessionId);

    /** Custom data from the host. */
    void a(byte[] data, int timestamp);

    /** Mouse state from the host. */
    void a(short button, short x, short y);

    /** Statistics, type 2/4/5/6/7. */
    void a(int type, int value1, int value2, int value3);

    /** Input channel ready. */
    void b();

    /** Connection status update. */
    void b(int status);

    /** Stage starting. */
    void b(String stage);

    /** Connection started. */
    void c();

    /** Connect result, 0 on success. */
    void c(int error);

    @Override
    default void onConnectStart() {
        c();
    }

    @Override
    default void onConnectComplete(int result) {
        c(result);
    }

    @Override
    default void onConnectionTerminated(long errorCode) {
        a(errorCode);
    }

    @Override
    default void onStatUpdate(int type, int value1, int value2, int value3) {
        a(type, value1, value2, value3);
    }

    @Override
    default void onStatsUpdate(int type, int value1, int value2, int value3) {
        a(type, value1, value2, value3);
    }

    /** The VRTC session started: its connect result (0 on success). */
    @Override
    default void onConnectionStarted(int status) {
        c(status);
    }

    @Override
    default void onConnectionStopped(long errorCode) {
        a(errorCode);
    }
}
