package com.zennorio.lpmessage.impl;

class TimeoutResultTask implements Runnable {

    final TimeoutTask timeoutTask;

    TimeoutResultTask(TimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        // Runs on the main thread and reports failure; it is a no-op if a listener for this mid is
        // no longer registered.
        timeoutTask.messageImpl.callbackResult(timeoutTask.mid, false);
    }
}
