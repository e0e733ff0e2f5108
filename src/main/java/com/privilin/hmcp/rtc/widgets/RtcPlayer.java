package com.privilin.hmcp.rtc.widgets;

import android.content.Context;

import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.rtc.widgets.beans.BaseRtcPlayer;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

public class RtcPlayer extends BaseRtcPlayer {
    private static final String TAG = RtcPlayer.class.getSimpleName();
    /**
     * This is the level turnDownSound passes to setCurrentSound; RtmpPlayer uses the same 0.3.
     */
    private static final float SOUND_DOWN = 0.3f;

    public RtcPlayer(Context context, AbsIjkVideoView absIjkVideoView, HmcpRequest requestManager) {
        super(context, absIjkVideoView, requestManager);
    }

    /**
     * Lowers the game sound without muting it.
     */
    public void turnDownSound() {
        LogUtils.d(TAG, "turnDownSound");
        // Nothing happens while there is no video view.
        if (ijkVideoView != null) {
            ijkVideoView.setCurrentSound(SOUND_DOWN);
        }
    }
}
