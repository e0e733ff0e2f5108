package com.privilin.hmcp.device.input.timer;

import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.widgets.CountDownTimer;

/**
 * Delays the left-stick lift after the stick returns to centre. It lifts only if the axis status
 * is still 2 when the time is up, so a new deflection before that keeps the touch down.
 */
public class TrackBallTask extends CountDownTimer {

    private final PointCoord mTrackBallLeft;
    private final PointCoord mTrackBallRight;
    private final DeviceInputSend deviceInputSend = DeviceInputSend.getInstance();

    public TrackBallTask(long millisInFuture, long countDownInterval, PointCoord trackBallLeft, PointCoord trackBallRight) {
        super(millisInFuture, countDownInterval);
        mTrackBallLeft = trackBallLeft;
        mTrackBallRight = trackBallRight;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Status is read at finish time; if it is no longer 2, nothing is sent.
        if (deviceInputSend.getmAxisStatus() == 2) {
            // Order matters: send the lift, record it in the mapping cache, then set status 0 so a
            // later finish does not lift again.
            deviceInputSend.sendMotionEvent(2, mTrackBallLeft);
            deviceInputSend.cacheModeMapEvent(mTrackBallLeft, mTrackBallRight, 2, 0, 0, mTrackBallLeft);
            deviceInputSend.setmAxisStatus(0);
        }
    }
}
