/*
 * Turns touch or mouse motion into a virtual analog stick and sends it to the video view.
 * handleJoystickMapping stores the start position of each new pointer and updates the set of
 * pointers that HmVirtualDeviceManager has not claimed. For each unclaimed pointer it then works
 * out a movement delta and passes it to handleMouseMovement. That method scales the delta, adds it
 * to a deflection held inside a circle of radius 100, scales it to the range -1..1 and sends it.
 * In mouse mode each move re-arms a main-thread timer that recentres the stick once moves stop. In
 * touch mode the stick is recentred when the last unclaimed finger lifts or the gesture is
 * cancelled.
 */
package com.privilin.hmcp.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.JoyStickMappingConfig;
import com.privilin.hmcp.beans.TouchesMappingConfig;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JoystickMappingHandler {
    private static final String TAG = JoystickMappingHandler.class.getSimpleName();

    private AbsIjkVideoView mBaseRtcVideoView;
    private JoyStickMappingConfig mJoyStickMappingConfig;
    private TouchesMappingConfig mTouchesMappingConfig;

    /**
     * Deflection units for a full stick; the output is accumulated divided by this, so an
     * accumulated 50 gives 0.5.
     */
    private static final float JOYSTICK_RADIUS = 100.0f;
    /**
     * Multiplier for mouse relative deltas; a relative move of 3 becomes 30 units, nearly a third
     * of full deflection.
     */
    public static final float MOUSE_SCALE = 10.0f;

    /**
     * Running deflection in units; it stays within the radius circle and returns to 0 on every
     * recentre.
     */
    private float accumulatedX = 0;
    private float accumulatedY = 0;

    /**
     * lastType and lastEvent are kept so that a recentre, which has no event of its own, can send
     * zero deflection with the last mapper type and event.
     */
    private int lastType = 0;

    private MotionEvent lastEvent = null;

    /**
     * Created once and reused, so that removeCallbacks can find the post that is still pending.
     */
    private Runnable joyStickReleaseRunnable;
    private Handler handler;
    /**
     * Rolling window of up to MAX_INTERVAL_SAMPLES gaps, in milliseconds, between consecutive
     * moves.
     */
    private List<Double> mouseMoveIntervals;
    private double lastMouseMoveTime;
    private static final int MAX_INTERVAL_SAMPLES = 10;
    /**
     * Delay in milliseconds before recentring after the last mouse move; it stays 20 until
     * checkMouseRefreshRate picks a value from config.
     */
    private int currentStopDetectionTime = 20;
    private boolean mIsMouse = false;

    /**
     * Last integer position per pointer id; touch deltas are measured from it, and in both modes a
     * pointer's first sighting only seeds it.
     */
    private HashMap<Integer, Point> fingerLastPositions;

    /**
     * Ids of pointers that are down and unclaimed; the stick recentres when this list becomes
     * empty.
     */
    private List<Integer> activeNonUsePointIds;

    public JoystickMappingHandler(AbsIjkVideoView baseView,
                                  JoyStickMappingConfig joyConfig,
                                  TouchesMappingConfig touchesConfig,
                                  boolean isMouse) {
        this.fingerLastPositions = new HashMap<>();
        this.mouseMoveIntervals = new ArrayList<>();
        this.lastMouseMoveTime = 0;
        this.activeNonUsePointIds = new ArrayList<>();
        // Bound to the main looper, so the release runnable runs on the main thread whichever
        // thread built this object.
        this.handler = new Handler(Looper.getMainLooper());
        this.mBaseRtcVideoView = baseView;
        this.mJoyStickMappingConfig = joyConfig;
        this.mTouchesMappingConfig = touchesConfig;
        this.mIsMouse = isMouse;
    }

    public void setJoyStickMappingConfig(JoyStickMappingConfig config) {
        this.mJoyStickMappingConfig = config;
    }

    public void setTouchesMappingConfig(TouchesMappingConfig config) {
        this.mTouchesMappingConfig = config;
    }

    public void setBaseRtcVideoView(AbsIjkVideoView view) {
        this.mBaseRtcVideoView = view;
    }

    public void handleJoystickMapping(MotionEvent event) {

        if (mBaseRtcVideoView == null) {
            LogUtils.e(TAG, "handleJoystickMapping: mBaseRtcVideoView is null");
            return;
        }

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // For ACTION_MOVE the action index is 0, so this is the first pointer's id; it matters
        // only for the down, up and cancel bookkeeping.
        int _pointerId = event.getPointerId(actionIndex);

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int _index = event.findPointerIndex(_pointerId);
            if (_index >= 0) {
                int currentX = (int) (event.getX(_index));
                int currentY = (int) (event.getY(_index));
                // Seeding the position here means that, on this same down event,
                // handleAllNonUsePointIds computes a zero touch delta instead of skipping the
                // pointer.
                fingerLastPositions.put(_pointerId, new Point(currentX, currentY));
                LogUtils.d(TAG, "handleJoystickMapping: Initialized finger " + _pointerId + " coordinates - X:" + currentX + ", Y:" + currentY);
            }
        }

        // Bookkeeping runs before movement, so a cancel clears every record and sends zero before
        // any delta is processed.
        handleMultiTouchState(event, _pointerId, action);

        handleAllNonUsePointIds(event);
    }

    /**
     * Walks every pointer in the event, so each unclaimed finger adds to the same shared
     * deflection; two fingers each moving right by 5 add 10.
     */
    private void handleAllNonUsePointIds(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            int _pointerId = event.getPointerId(i);
            if (!HmVirtualDeviceManager.get().isUsePointID(_pointerId)) {
                int absX = (int) (event.getX(i));
                int absY = (int) (event.getY(i));

                Point lastPos = fingerLastPositions.get(_pointerId);
                // On a pointer's first sighting its position is only recorded, and it produces no
                // movement on this event.
                if (lastPos == null) {
                    lastPos = new Point(absX, absY);
                    fingerLastPositions.put(_pointerId, lastPos);
                    LogUtils.d(TAG, "handleAllNonUsePointIds: Initialized finger " + _pointerId + " position - X:" + absX + ", Y:" + absY);
                    continue;
                }

                int deltaX, deltaY;

                if (mIsMouse) {
                    // Mouse mode reads the relative axes, truncated to int; the absolute position
                    // is still stored below but is not used as the delta.
                    deltaX = (int) event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                    deltaY = (int) event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
                } else {
                    // Touch delta: a last position of (100,100) and a current one of (112,95) give
                    // (12,-5).
                    deltaX = absX - lastPos.x;
                    deltaY = absY - lastPos.y;
                }

                LogUtils.d(TAG, "handleAllNonUsePointIds pointID:" + _pointerId + " offsetX:" + deltaX + ",offsetY:" + deltaY
                        + " (lastX:" + lastPos.x + ", lastY:" + lastPos.y + ")");

                handleMouseMovement(event, deltaX, deltaY, mIsMouse);

                // Updated after sending, so the next event's delta is measured from this position.
                lastPos.x = absX;
                lastPos.y = absY;
            }
        }
    }

    /**
     * Pointers claimed by HmVirtualDeviceManager are ignored. The joystick is recentred only when
     * the last unclaimed finger lifts or the gesture is cancelled, so other fingers still down
     * keep it deflected.
     */
    private void handleMultiTouchState(MotionEvent event, int pointID, int _action) {
        // Cancel is handled before the claimed-pointer check, so it resets even when the acting
        // pointer is claimed; it does nothing if no pointer is tracked.
        if (_action == MotionEvent.ACTION_CANCEL && !activeNonUsePointIds.isEmpty()) {
            activeNonUsePointIds.clear();
            fingerLastPositions.clear();
            resetJoyStickRockerMapping();
            return;
        }
        if (HmVirtualDeviceManager.get().isUsePointID(pointID)) {
            return;
        }

        switch (_action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!activeNonUsePointIds.contains(pointID)) {
                    activeNonUsePointIds.add(pointID);
                    LogUtils.d(TAG, "handleMultiTouchState: Added pointID " + pointID + ", active count: " + activeNonUsePointIds.size());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeNonUsePointIds.contains(pointID)) {
                    // The cast selects remove(Object), which removes the id itself rather than the
                    // element at that index.
                    activeNonUsePointIds.remove((Integer) pointID);
                    fingerLastPositions.remove(pointID);
                    LogUtils.d(TAG, "handleMultiTouchState: Removed pointID " + pointID + ", active count: " + activeNonUsePointIds.size() + ", cleaned position record");

                    if (activeNonUsePointIds.isEmpty()) {
                        LogUtils.d(TAG, "handleMultiTouchState: Last non-usePointId finger released, resetting joystick");
                        resetJoyStickRockerMapping();
                    }
                }
                break;
        }
    }

    private void handleMouseMovement(MotionEvent event, float mouseX, float mouseY, boolean isMouse) {
        checkMouseRefreshRate();
        if (isMouse) {
            // Cancelling the pending recentre keeps the stick deflected through a steady stream of
            // moves; the timer is re-armed below before sending.
            cancelJoyStickReleaseTimer();
        }
        if (!isMouse && mTouchesMappingConfig != null) {
            float sensitivity = mTouchesMappingConfig.sensitivity;
            // A sensitivity of zero or less is treated as 1, which leaves the touch delta
            // unchanged.
            if (sensitivity <= 0) {
                sensitivity = 1.0f;
            }
            mouseX *= sensitivity;
            mouseY *= sensitivity;
        }

        if (isMouse) {
            mouseX *= MOUSE_SCALE;
            mouseY *= MOUSE_SCALE;
        }

        // Each axis is clamped first, then the vector. From (80,0), adding (40,90) gives (100,90)
        // after the axis clamp; its magnitude is about 134.5, the ratio about 0.743, giving
        // (74.3,66.9) and a stick of (0.743,0.669).
        accumulatedX = Math.min(JOYSTICK_RADIUS, Math.max(-JOYSTICK_RADIUS, accumulatedX + mouseX));
        accumulatedY = Math.min(JOYSTICK_RADIUS, Math.max(-JOYSTICK_RADIUS, accumulatedY + mouseY));

        LogUtils.d(TAG, "handleMouseMovement11: mouseX:" + mouseX + ",mouseY:" + mouseY + ",accumulatedX:" + accumulatedX + ",accumulatedY:" + accumulatedY);

        // Keep the stick deflection inside the circular joystick range
        float magnitude = (float) Math.sqrt(accumulatedX * accumulatedX + accumulatedY * accumulatedY);
        if (magnitude > JOYSTICK_RADIUS) {
            float ratio = JOYSTICK_RADIUS / magnitude;
            accumulatedX *= ratio;
            accumulatedY *= ratio;
        }

        float stickX = accumulatedX / JOYSTICK_RADIUS;
        float stickY = accumulatedY / JOYSTICK_RADIUS;

        // The type defaults to the touches config. In mouse mode the joystick config overrides it:
        // LEFT_STICK gives 2, RIGHT_STICK gives 3, and any other value keeps the default.
        int type = 0;
        if (mTouchesMappingConfig != null) {
            type = mTouchesMappingConfig.touchesMapperType;
        }
        if (isMouse && mJoyStickMappingConfig != null) {
            if ("LEFT_STICK".equals(mJoyStickMappingConfig.getStickEnabled())) {
                type = 2;
            } else if ("RIGHT_STICK".equals(mJoyStickMappingConfig.getStickEnabled())) {
                type = 3;
            }
        }

        lastType = type;
        lastEvent = event;
        LogUtils.d(TAG, "handleMouseMovement: stickX:" + stickX + ",stickY:" + stickY + ",type:" + type);

        // Mouse mode sends on every event. Touch mode sends only on ACTION_MOVE, so down and up
        // events add their zero delta without sending.
        if (isMouse) {
            startJoyStickReleaseTimer();
            mBaseRtcVideoView.sendGamePadDataMappingMotion(event, stickX, stickY, type, mIsMouse);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mBaseRtcVideoView.sendGamePadDataMappingMotion(event, stickX, stickY, type, mIsMouse);
        }
    }

    /**
     * Posts the shared runnable after currentStopDetectionTime ms; its only caller cancels any
     * earlier post first, so one recentre at most is pending.
     */
    private void startJoyStickReleaseTimer() {

        if (joyStickReleaseRunnable == null) {
            joyStickReleaseRunnable = new Runnable() {
                @Override
                public void run() {
                    resetJoyStickRockerMapping();
                }
            };
        }
        handler.postDelayed(joyStickReleaseRunnable, currentStopDetectionTime);
    }

    /**
     * Zeroes the deflection and sends (0,0) with the last event and type; nothing is sent if no
     * movement was processed since construction or reset.
     */
    private void resetJoyStickRockerMapping() {
        accumulatedX = 0;
        accumulatedY = 0;
        if (mBaseRtcVideoView != null && lastEvent != null) {
            mBaseRtcVideoView.sendGamePadDataMappingMotion(lastEvent, 0, 0, lastType, mIsMouse);
        }
    }

    private void cancelJoyStickReleaseTimer() {
        if (joyStickReleaseRunnable != null) {
            handler.removeCallbacks(joyStickReleaseRunnable);
        }
    }

    // Picks the stop detection delay from the average interval between recent mouse moves
    private void checkMouseRefreshRate() {
        LogUtils.d(TAG, "checkMouseRefreshRate: begin");
        if (mJoyStickMappingConfig == null || mJoyStickMappingConfig.MOUSE_REFRESH_RATES == null
                || mJoyStickMappingConfig.MOUSE_REFRESH_RATES.isEmpty()) {
            LogUtils.d(TAG, "checkMouseRefreshRate: no mouse refresh rate config");
            return;
        }

        double currentTime = System.currentTimeMillis();

        // The first call only records the time, because no gap can be measured yet.
        if (lastMouseMoveTime > 0) {

            double interval = currentTime - lastMouseMoveTime;

            // Drops the oldest gap so the window holds at most MAX_INTERVAL_SAMPLES values.
            if (mouseMoveIntervals.size() >= MAX_INTERVAL_SAMPLES) {
                mouseMoveIntervals.remove(0);
            }

            mouseMoveIntervals.add(interval);

            // The delay adapts only once five gaps are known, so one odd gap early on cannot set
            // it.
            if (mouseMoveIntervals.size() >= 5) {
                double sum = 0;
                for (double val : mouseMoveIntervals) {
                    sum += val;
                }
                double avgInterval = sum / mouseMoveIntervals.size();

                // The first entry in list order whose interval is at least the average wins. With
                // entries listed as (4 ms, 10), (8 ms, 30), an average of 7 ms selects 30. If no
                // entry matches, the delay is unchanged.
                for (JoyStickMappingConfig.MouseRefreshRate config : mJoyStickMappingConfig.MOUSE_REFRESH_RATES) {
                    if (avgInterval <= (double)config.interval) {
                        currentStopDetectionTime = config.detectionTime;
                        LogUtils.d("JoystickInput", "avgInterval = " + avgInterval + " currentStopDetectionTime = " + currentStopDetectionTime);
                        break;
                    }
                }
            }
        }

        lastMouseMoveTime = currentTime;
    }

    /**
     * Clears all motion state and cancels the pending timer without sending a zero deflection; the
     * view and both configs are kept.
     */
    public void reset() {
        accumulatedX = 0;
        accumulatedY = 0;
        lastType = 0;
        lastEvent = null;
        fingerLastPositions.clear();
        mouseMoveIntervals.clear();
        lastMouseMoveTime = 0;
        // This restores the initial delay until a new average is measured.
        currentStopDetectionTime = 20;
        activeNonUsePointIds.clear();
        cancelJoyStickReleaseTimer();
    }

    /**
     * A mutable pair, so handleAllNonUsePointIds can move a stored position in place without
     * putting it back into the map.
     */
    private static class Point {
        int x;
        int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
