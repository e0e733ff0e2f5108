/*
 * Plays back a scripted touch sequence on its own thread: it walks coord.pointList and handles
 * each step only once the step after it is known, so the previous step (hisPoint) can act with the
 * next one as its target. Steps of type move or continuous slide press at the previous step and
 * glide to the next one, and click steps tap in place. Each pressed position is mirrored under the
 * "morePointMove" key of the shared map-mode event map. isDown carries the press state from step
 * to step. The shared DeviceMappingParse flag is cleared when the sequence ends.
 */
package com.privilin.hmcp.device.input.thread;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointStep;
import com.privilin.hmcp.device.input.parse.DeviceMappingParse;
import com.privilin.hmcp.device.input.send.DeviceInputSend;

public class MorePointThread extends Thread {

    public static final int MORE_POINT_END_TYPE = 0;//结束
    public static final int MORE_POINT_MOVE_TYPE = 1;//移动
    public static final int MORE_POINT_CLICK_TYPE = 2;//点击
    public static final int MORE_POINT_MOVEANDCLICK_TYPE = 3;//不间断的滑动

    /**
     * True while a press (type 1) is open and not yet closed by a type 2 event; moves and slides
     * reuse an open press, while clicks and the end step close it.
     */
    private boolean isDown;
    private PointCoord coord;
    private final DeviceInputSend deviceInputSend;
    private final DeviceMappingParse deviceMappingParse;
    /**
     * Milliseconds a tap is held, and the pause between a release and the next press.
     */
    private long clickTime = 50;
    /**
     * The step whose type is being run; it lags one item behind the loop so that its target, the
     * current item, is available.
     */
    private PointStep hisPoint;
    /*每一步滑动时间*/
    private int moveTime = 18;

    public MorePointThread(PointCoord coord) {
        this.coord = coord;
        this.deviceInputSend = DeviceInputSend.getInstance();
        this.deviceMappingParse = DeviceMappingParse.getInstance();
    }

    @Override
    public void run() {
        super.run();
        try {
            for (PointStep point : coord.pointList) {
                // A step with no duration is given 100 ms; pointMove divides by this value and
                // uses it as its loop bound.
                if (point.runTime == 0){
                    point.runTime = 100;
                }
                // The first item only becomes hisPoint; it is run on the next pass.
                if (hisPoint != null) {
                    processMorePoint(point);
                }
                hisPoint = point;
            }
            // Runs the last step, which has no successor: null makes move and slide steps release,
            // while a click step still taps because it never reads point.
            processMorePoint(null);
            deviceMappingParse.setMorePointIsRun(false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行多点映射
     */
    private void processMorePoint(PointStep point) throws InterruptedException {
        // A keyType outside the four constants matches no case, so that step sends nothing.
        switch (hisPoint.keyType) {
            case MORE_POINT_END_TYPE:
                reMovePoint();
                break;

            case MORE_POINT_MOVE_TYPE:

                if (point == null) {
                    reMovePoint();
                    break;
                }

                // The first of several chained move steps opens the press, and later ones continue
                // the same drag.
                if (!isDown) {
                    deviceInputSend.sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                    deviceInputSend.getMapModeEventMap().put("morePointMove",hisPoint.x + "," + hisPoint.y);
                    isDown = true;
                }
                pointMove(point);
                break;
            case MORE_POINT_CLICK_TYPE:
                // Closes any drag still open from an earlier move, so the tap starts with a fresh
                // press.
                if (isDown) {
                    deviceInputSend.sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                    deviceInputSend.getMapModeEventMap().remove("morePointMove");
                    sleep(clickTime);
                }
                deviceInputSend.sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                deviceInputSend.getMapModeEventMap().put("morePointMove",hisPoint.x + "," + hisPoint.y);
                sleep(clickTime);
                deviceInputSend.sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                deviceInputSend.getMapModeEventMap().remove("morePointMove");
                isDown = false;
                // After the tap, the step's runTime serves as a wait before the next step.
                sleep(hisPoint.runTime);
                break;
            case MORE_POINT_MOVEANDCLICK_TYPE://不间断的滑动
                if (point == null){
                    reMovePoint();
                    break;
                }
                // Glides like a move step, then at the target releases, taps once for clickTime
                // and releases again, so the next step starts with no press.
                if (!isDown) {
                    deviceInputSend.sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                    deviceInputSend.getMapModeEventMap().put("morePointMove",hisPoint.x + "," + hisPoint.y);
                    isDown = true;
                }
                pointMove(point);

                deviceInputSend.sendMotionEvent(2, new FPoint(point.x, point.y));
                deviceInputSend.getMapModeEventMap().remove("morePointMove");
                sleep(clickTime);
                deviceInputSend.sendMotionEvent(1, new FPoint(point.x, point.y));
                deviceInputSend.getMapModeEventMap().put("morePointMove",hisPoint.x + "," + hisPoint.y);
                sleep(clickTime);
                deviceInputSend.sendMotionEvent(2, new FPoint(point.x, point.y));
                deviceInputSend.getMapModeEventMap().remove("morePointMove");
                isDown = false;
                break;
        }
    }

    /**
     * 结束映射
     */
    private void reMovePoint() {
        // Sends the release only when a press is open, so an end step that follows a click sends
        // no second release.
        if (isDown) {
            deviceInputSend.sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
            deviceInputSend.getMapModeEventMap().remove("morePointMove");
            isDown = false;
        }
        deviceMappingParse.setMorePointIsRun(false);
    }

    private void pointMove(PointStep point) throws InterruptedException {
        // Divides the distance by runTime so that each elapsed millisecond i adds one share of it.
        float dx = (point.x - hisPoint.x) / hisPoint.runTime;
        float dy = (point.y - hisPoint.y) / hisPoint.runTime;
        // i is clamped to runTime so the loop ends there. With runTime 100 and moveTime 18, events
        // go out at i = 0, 18, 36, 54, 72 and 90, each followed by an 18 ms sleep.
        for (int i = 0; i < hisPoint.runTime; i = Math.min(i + moveTime, hisPoint.runTime)) {
            deviceInputSend.sendMotionEvent(3, new FPoint(hisPoint.x + dx * i, hisPoint.y + dy * i));
            deviceInputSend.getMapModeEventMap().put("morePointMove",hisPoint.x + "," + hisPoint.y);
            sleep(moveTime);
        }
        // Lands exactly on the target, because the loop never sends i = runTime.
        deviceInputSend.sendMotionEvent(3, new FPoint(point.x, point.y));
        deviceInputSend.getMapModeEventMap().put("morePointMove",point.x + "," + point.y);
    }

}
