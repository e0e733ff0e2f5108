package com.zennorio.lpmessage.impl;

import com.draletro.play.utils.AppExecutors;

class TimeoutTask implements Runnable {

    final MessageImpl messageImpl;
    final String mid;
    final String payload;

    TimeoutTask(MessageImpl impl, String mid, String payload) {
        this.messageImpl = impl;
        this.mid = mid;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Removing the entry first stops pending retries and makes a late response skip its
        // success callback.
        if (messageImpl.mPendingMessageMap.containsKey(mid)) {
            messageImpl.log("404 timeOut sendMessage:  mid = " + mid + ", msg = " + payload);
            messageImpl.mPendingMessageMap.remove(mid);
            // Failure is not delivered after release.
            if (messageImpl.mIsInit.get()) {
                AppExecutors.mainThread().execute(new TimeoutResultTask(this));
            }
        }
    }
}
