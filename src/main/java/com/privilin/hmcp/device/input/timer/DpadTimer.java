/*
 * Counts down and, on each tick, pushes a type 3 move event that steps a point from the centre of
 * coord outward along one D-pad axis. The offset grows by a quarter of the radius (rx or ry) per
 * tick until it reaches the full radius. In portrait the key is first rotated a quarter turn, and
 * getDpadPoint exposes the last point that was sent.
 */
package com.privilin.hmcp.device.input.timer;

import android.view.KeyEvent;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.widgets.CountDownTimer;

public class DpadTimer extends CountDownTimer {

    private int tickCount = 0;
    private FPoint dpadPoint;
    private PointCoord coord;
    private int keycode;
    private final DeviceInputSend deviceInputSend = DeviceInputSend.getInstance();

    /**
     * 构造函数
     *
     * @param millisInFuture    总的时间
     * @param countDownInterval 回调间隔
     */
    public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
        super(millisInFuture, countDownInterval);
        // Portrait maps UP to LEFT, LEFT to DOWN, DOWN to RIGHT and RIGHT to UP. Any other key
        // leaves keycode at 0, so no tick sends anything.
        if (deviceInputSend.getScreenOrientation() == ScreenOrientation.PORTRAIT) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                    break;
            }
        } else {
            this.keycode = keycode;
        }
        this.coord = coord;
    }

    /**
     * 定时器触发
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // tickCount runs 1, 2, 3, 4, 4, and so on, which makes the offset 0.25, 0.5, 0.75 and then
        // a steady 1.0 times the radius.
        tickCount = Math.min(++tickCount, 4);
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up subtracts from y. With y 0.5 and ry 0.2, the second tick gives 0.5 - 0.2 *
                // 0.5 = 0.4.
                dpadPoint = new FPoint(coord.x, coord.y + coord.ry * -0.25f * tickCount);
                deviceInputSend.sendMotionEvent(3, dpadPoint);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                dpadPoint = new FPoint(coord.x, coord.y + coord.ry * 0.25f * tickCount);
                deviceInputSend.sendMotionEvent(3, dpadPoint);
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                dpadPoint = new FPoint(coord.x + coord.rx * -0.25f * tickCount, coord.y);
                deviceInputSend.sendMotionEvent(3, dpadPoint);
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                dpadPoint = new FPoint(coord.x + coord.rx * 0.25f * tickCount, coord.y);
                deviceInputSend.sendMotionEvent(3, dpadPoint);
                break;
        }
    }

    /**
     * 定时器结束
     */
    @Override
    public void onFinish() {

    }

    /**
     * Returns null until the first tick sends a point.
     */
    public FPoint getDpadPoint() {
        return dpadPoint;
    }
}
