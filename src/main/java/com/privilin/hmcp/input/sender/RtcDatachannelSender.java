/*
 * Input sender that sends messages over the video view's WebRTC data channel rather than a
 * connection of its own. Messages reach the view as UTF-8 bytes, and connection state is read from
 * the RTC adapter reached through the view's stream model.
 */
package com.privilin.hmcp.input.sender;

import com.privilin.hmcp.listeners.IStreamModel;
import com.privilin.hmcp.rtc.widgets.RtcModel;
import com.privilin.hmcp.rtc.widgets.RtcPlayer;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import java.nio.charset.Charset;

import org.webrtc.privilin.HmRtcAdapter;

public class RtcDatachannelSender extends AbsHMInputSender {

    private static final String TAG = "RtcDatachannelSender";


    RtcDatachannelSender(AbsIjkVideoView videoView) {
        super(videoView);
    }

    @Override
    public boolean sendMessage(String jsonString, boolean isNeedDiscardable) {
        LogUtils.d(TAG, "sendMessage msg:" + jsonString + ",usDiscardable:" + isNeedDiscardable);
        // Encoded as UTF-8 because the view's data channel call takes a byte array; the
        // discardable flag is passed through unchanged and the view's boolean result is returned
        // as is.
        byte[] byteStream = jsonString.getBytes(Charset.forName("UTF-8"));
        return mIjkVideoView.sendARMDCEventByDataType(byteStream, isNeedDiscardable);
    }

    @Override
    public void connect() {
        LogUtils.d(TAG, "connect");
    }

    @Override
    public boolean isConnected() {
        boolean isConnected = false;
        IStreamModel streamModel = mIjkVideoView.getStreamModel();
        // Only an RtcModel stream leads to an RTC adapter; any other model, a missing player or a
        // missing adapter reports false.
        if (streamModel instanceof RtcModel) {
            RtcModel rtcModel = (RtcModel) streamModel;
            RtcPlayer rtcPlayer = rtcModel.getRtcPlayer();
            if (rtcPlayer != null) {
                HmRtcAdapter rtcAdapter = rtcPlayer.getmHmRtcAdapter();
                if (rtcAdapter != null) {
                    isConnected = rtcAdapter.isConnected();
                }
            }
        }

        return isConnected;
    }

    @Override
    public void disConnected() {

    }
}
