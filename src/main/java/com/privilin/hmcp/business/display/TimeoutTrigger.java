package com.privilin.hmcp.business.display;

/**
 * Runnable posted with a delay; when it runs it hands its data to the listener.
 */
public class TimeoutTrigger<T> implements Runnable {
    private T data;
    private TimeoutListener<T> timeoutListener;

    public void setData(T data) {
        this.data = data;
    }

    public void setTimeoutListener(TimeoutListener<T> timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    @Override
    public void run() {
        // Reads the listener once into a local, so a concurrent setTimeoutListener(null) cannot
        // cause a call on null. With no listener set, run() does nothing.
        TimeoutListener<T> listener = timeoutListener;
        if (listener != null) {
            listener.onTimeout(data);
        }
    }
}
