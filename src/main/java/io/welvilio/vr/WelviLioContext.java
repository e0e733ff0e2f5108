package io.welvilio.vr;

/**
 * Session hooks of one router: the decoder downgrade strategy starts fresh with each router and
 * stops when it is disposed.
 */
public class WelviLioContext {

    public void onCreate() {
        // Paired with onDispose, so each router starts the strategy fresh.
        DecodeAdjustManager.getInstance().init();
    }

    public void onDispose() {
        DecodeAdjustManager.getInstance().release();
    }
}
