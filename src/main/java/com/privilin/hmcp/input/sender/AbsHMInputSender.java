/*
 * Shared base for input senders: holds the video view a sender works through, the current input
 * config and the callback that receives connection events. The constructor installs a default
 * config, so subclasses can read it before setConfig is ever called.
 */
package com.privilin.hmcp.input.sender;

import com.privilin.hmcp.input.HMInputConfig;
import com.privilin.hmcp.input.listener.HMInputCallback;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

public abstract class AbsHMInputSender implements IHMInputSender {
    private static final String TAG = "AbsHMInputSender";
    protected HMInputConfig mHmInputConfig;
    protected HMInputCallback mHmInputSenderCallback;
    protected AbsIjkVideoView mIjkVideoView;

    public AbsHMInputSender(AbsIjkVideoView videoView) {
        mIjkVideoView = videoView;
        mHmInputConfig = new HMInputConfig();
    }

    @Override
    public void setConfig(HMInputConfig config) {
        LogUtils.d(TAG, "setConfig:" + config);
        mHmInputConfig = config;
    }

    @Override
    public void setCallback(HMInputCallback callback) {
        mHmInputSenderCallback = callback;
    }

}
