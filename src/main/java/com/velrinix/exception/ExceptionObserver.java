package com.velrinix.exception;

/**
 * Told about every caught crash: native signals and uncaught Java exceptions.
 */
public interface ExceptionObserver {
    /**
     * sig is the native signal number; excMsg is the crash text.
     */
    void onSignalReceived(int sig, String excMsg);

    void onExceptionReceived(String excMsg);
}
