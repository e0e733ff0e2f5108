/*
 * Drives a right-hand trackball drag on its own thread. Every 80 ms it moves a normalized point,
 * clamped to 0..1, by moveSpeed times the direction set through setMoveSp and sends a type 3
 * event. When the point reaches an edge, the drag is ended there and restarted from the start
 * point. setIsSend(false) stops the loop, and a final move and release are then sent.
 */
package com.privilin.hmcp.device.input.thread;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.LogUtils;

/**
 * 右手轮盘线程
 */
public class TrackBallRightMoveThread extends Thread {

    /**
     * Read only when the thread is built; if true, the loop never runs and no closing events are
     * sent.
     */
    private boolean morePointIsRun;
    private float x;
    private float y;
    private float startX;
    private float startY;
    private float dirX;
    private float dirY;
    private float moveSpeed;
    private boolean isSend = true;
    private DeviceInputSend mDeviceInputSend;


    /**
     * 构造函数
     */
    public TrackBallRightMoveThread(float x, float y, boolean morePointIsRun, float moveSpeed) {
        this.morePointIsRun = morePointIsRun;
        this.moveSpeed = moveSpeed;
        this.startX = x;
        this.startY = y;
        this.x = x;
        this.y = y;
        mDeviceInputSend = DeviceInputSend.getInstance();
    }

    /**
     * 轮盘事件发送线程
     */
    @Override
    public void run() {
        mDeviceInputSend.getMapModeEventMap().put("trackBallRMove",x + "" + y);
        // Loops until setIsSend(false) is called from another thread.
        while (isSend && !morePointIsRun) {
            x = chooseNo(x + moveSpeed * dirX);
            y = chooseNo(y + moveSpeed * dirY);
            //如果第一指正好落在边界上。
            if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                mDeviceInputSend.sendMotionEvent(3, new FPoint(x, y));
                mDeviceInputSend.sendMotionEvent(2, new FPoint(x, y));
                x = startX;
                y = startY;
                LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);
                mDeviceInputSend.sendMotionEvent(1, new FPoint(x, y));
                x = chooseNo(x + moveSpeed * dirX);
                y = chooseNo(y + moveSpeed * dirY);
            } else {
                LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
            }
            mDeviceInputSend.sendMotionEvent(3, new FPoint(x, y));
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
        //多点事件执行的时候，不发up
        if (!morePointIsRun) {
            /*移动结束时无论是否有滑动都要发送移动和抬起*/
            mDeviceInputSend.sendMotionEvent(3, new FPoint(x, y));
            mDeviceInputSend.sendMotionEvent(2, new FPoint(x, y));
            mDeviceInputSend.getMapModeEventMap().remove("trackBallRMove");
        }
    }

    /**
     * 设置是否继续发送
     */
    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    /**
     * 此处需要做横向和竖向的坐标变换
     */
    public void setMoveSp(float dirX, float dirY) {
        // In portrait the direction is rotated: (dirX, dirY) is stored as (dirY, -dirX), so an
        // input of (1, 0) moves y downward as (0, -1).
        if (DeviceInputSend.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT){
            this.dirX = dirY;
            this.dirY = -dirX;
        } else {
            this.dirX = dirX;
            this.dirY = dirY;
        }
    }

    /**
     * 选择坐标合理值
     */
    private float chooseNo(float v) {
        // Keeps a coordinate within the normalized range, so 1.03 becomes 1 and -0.2 becomes 0.
        return Math.max(Math.min(v, 1), 0);
    }
}
