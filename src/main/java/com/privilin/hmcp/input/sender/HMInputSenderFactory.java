/*
 * Builds the input sender for a transport type: the WebRTC data channel type gets an
 * RtcDatachannelSender and the WebSocket type gets a WebSocketInputSender, each bound to the given
 * video view. A new sender is created on every matching call and held in a field until release.
 */
package com.privilin.hmcp.input.sender;

import com.privilin.hmcp.input.HMInputType;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

public class HMInputSenderFactory implements IHMInputSenderFactory {
    private static final String TAG = "HMInputSenderFactory";

    private IHMInputSender mHmInputSender;

    @Override
    public IHMInputSender getInputSender(AbsIjkVideoView videoView, HMInputType inputType) {
        LogUtils.d(TAG, "getInput inputType: " + inputType);
        switch (inputType) {
            case ARM_WEB_RTC_DC:
                mHmInputSender = new RtcDatachannelSender(videoView);
                break;
            case ARM_WEB_SOCKET:
                mHmInputSender = new WebSocketInputSender(videoView);
                break;
            default:
                break;
        }
        return mHmInputSender;
    }

    /**
     * Clears only the factory's reference and does not disconnect the sender itself.
     */
    public void release() {
        if (mHmInputSender != null) {
            mHmInputSender = null;
        }
    }
}
