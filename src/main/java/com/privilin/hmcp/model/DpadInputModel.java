/*
 * Turns D-pad key presses into either keyboard events or motion events and hands every output to a
 * DpadInputModelListener, which also supplies the orientation, the mapping version and the
 * key-to-coordinate lookups. processDpadKey looks up a PointCoord for the key; without one it
 * forwards the key itself as a keyboard event, otherwise sendDpadKey forwards the mapped toKeyCode
 * and records numeric codes in dpadKeyDown so clearDpadMapDownEvent can release them later.
 * processDpadInput runs a gesture: event code 1 sends a motion event at the coordinate and starts
 * a DpadTimer that pushes the point outward tick by tick, and event code 2 stops that timer and
 * closes the gesture. The timer's latest point is mirrored into dpadPoint, which getDpadPoint
 * returns. Without a listener, each send only logs and each lookup returns a fallback.
 */
package com.privilin.hmcp.model;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.DpadInputModelListener;
import com.privilin.hmcp.listeners.DpadTimerListener;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.HashSet;
import java.util.Iterator;

public class DpadInputModel {
    private static final String TAG = DpadInputModel.class.getSimpleName();
    private DpadInputModelListener listener;
    private DpadTimer dpadtimer;
    /**
     * Holds passkey codes that sendDpadKey has sent as keyDown and not yet released. A HashSet
     * keeps one entry per code however many downs repeat, so a single keyUp removes it.
     */
    private HashSet<Integer> dpadKeyDown = new HashSet<>();
    /**
     * Holds the last point reported by the running DpadTimer. It is updated in place, so any
     * holder of the object returned by getDpadPoint sees later values.
     */
    private FPoint dpadPoint = new FPoint();

    public void processDpadInput(int keyEvent, int event, PointCoord coord, FPoint point){
        // Without a coordinate there is no anchor for the gesture, so both event codes are
        // ignored.
        if(coord == null){
            return;
        }
        if (event == 1) {
            sendMotionEvent(event, new FPoint(coord.x, coord.y));
            cacheModeMapEvent(event, 0, 0, coord);
            // The old timer is cancelled before the new one starts because startDpadTimer does
            // nothing while a timer exists. This way the new timer uses this key and coord, not
            // stale ones.
            cleanDpadTimer();
            startDpadTimer(keyEvent, coord);
        } else if (event == 2) {
            // Event code 2 acts only for the four D-pad directions. Any other key code, and any
            // event code other than 1 and 2, does nothing.
            switch (keyEvent) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // The timer is stopped first so no later tick moves the point after the
                    // gesture closes. The caller's point is then sent with code 3 and then with
                    // code 2.
                    cleanDpadTimer();
                    sendMotionEvent(3, point);
                    sendMotionEvent(event, point);
                    cacheModeMapEvent(event, 0, 0, coord);
                    break;
            }
        }
    }


    public void processDpadKey(KeyEvent keyEvent){
        int keyCode = keyEvent.getKeyCode();
        PointCoord coord = null;
        // TextUtils.isEmpty treats a null version as empty. With no listener (null version, not
        // native), the lookup therefore goes through getMapPointCoord, which also returns null.
        if (TextUtils.isEmpty(getMappingVersion()) && !isNativeDpadGame()) {
            coord = getMapPointCoord(keyCode);
        } else {
            coord = getMappingEvent(keyCode);
        }
        if (coord == null) {

            // A passkey of 0 is treated as having no numeric code. The event then falls back to
            // the key's name string, with action "1" for ACTION_DOWN and "0" otherwise.
            int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {


                if(passKey!=0){
                    sendKeyboardEvent("keyDown", passKey);
                }else{
                    sendKeyboardEvent("1", KeyEvent.keyCodeToString(keyEvent.getKeyCode()));

                }
            } else {

                // Every action other than ACTION_DOWN, including ACTION_MULTIPLE, is sent as a
                // release.
                if(passKey!=0){
                    sendKeyboardEvent("keyUp", passKey);
                }else{
                    sendKeyboardEvent("0", KeyEvent.keyCodeToString(keyEvent.getKeyCode()));
                }
            }


        } else {
            // The mapped toKeyCode is what gets sent, but the fallback name passed along still
            // comes from the pressed key, not from toKeyCode.
            sendDpadKey(coord.toKeyCode, keyEvent.getAction(),KeyEvent.keyCodeToString(keyEvent.getKeyCode()));
        }
    }

    public void sendDpadKey(int toKeyCode,int action,String keyName){
        // A zero or negative toKeyCode is skipped and nothing is sent.
        if(toKeyCode > 0) {
            int passKey = KeyMapUtil.androidKeyCode2PASSKey(toKeyCode);

                if (action == KeyEvent.ACTION_DOWN) {
                    if(passKey!=0){
                        sendKeyboardEvent("keyDown", passKey);
                        // Only numeric passkeys are tracked. Name-based events are not, so
                        // clearDpadMapDownEvent never releases them.
                        dpadKeyDown.add(passKey);

                    }else{
                        sendKeyboardEvent("1", keyName);
                    }
                } else {
                    if(passKey!=0){
                        sendKeyboardEvent("keyUp", passKey);
                        dpadKeyDown.remove(passKey);
                    }else{
                        sendKeyboardEvent("0", keyName);
                    }
                }

        }
    }

    /**
     * Sends keyUp for each passkey still held from sendDpadKey and empties the set. Removing
     * through the iterator keeps the loop valid while the set shrinks; calling HashSet.remove
     * inside the loop would throw ConcurrentModificationException.
     */
    public void clearDpadMapDownEvent() {
        Iterator<Integer> it  = dpadKeyDown.iterator();
        while (it.hasNext()) {
            int key = it.next();
            sendKeyboardEvent("keyUp",key);
            it.remove();
        }
    }

    public void setListener(DpadInputModelListener listener) {
        this.listener = listener;
    }

    public FPoint getDpadPoint() {
        return this.dpadPoint;
    }

    private void startDpadTimer(int keyCode, PointCoord coord) {
        LogUtils.e(TAG,"===startTimer ====");
        if (dpadtimer == null) {
            // 4000 / 50 gives a millisInFuture of 80 with an interval of 20. Orientation is read
            // only once here, so a rotation while the timer runs does not remap its direction.
            dpadtimer = new DpadTimer(4000 / 50, 20, keyCode, coord,getScreenOrientation());
            dpadtimer.setListener(new DpadTimerListener() {
                @Override
                public void onUpdateDpadPoint(FPoint point) {
                    // A tick whose key code matched no direction reports null. Ignoring it keeps
                    // the previous dpadPoint.
                    if (point == null) {
                        return;
                    }
                    dpadPoint.x = point.x;
                    dpadPoint.y = point.y;
                }
            });
            dpadtimer.start();
        }
    }

    private void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask","cleanTimer");
            // The listener is detached before cancel, so any tick that still runs can no longer
            // overwrite dpadPoint.
            dpadtimer.setListener(null);
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }

    /**
     * On each tick, moves the point from coord toward one end of its rx or ry range and reports
     * the point through its listener.
     */
    class DpadTimer extends CountDownTimer {
        private int tickCount = 0;
        private DpadTimerListener listener;
        private int keycode;
        private PointCoord coord;

        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord, ScreenOrientation orientation) {
            super(millisInFuture, countDownInterval);
            // In portrait the direction is rotated a quarter turn: up becomes left, down becomes
            // right, left becomes down and right becomes up. A non-D-pad key in portrait leaves
            // keycode at 0, so no tick case matches.
            if(orientation == ScreenOrientation.PORTRAIT){
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                }
            }else{
                this.keycode = keycode;
            }
            this.coord = coord;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // tickCount grows 1, 2, 3, 4 and then stays at 4, so the offset is 0.25, 0.5, 0.75 and
            // then 1.0 times rx or ry. For example, x=100, rx=40 and RIGHT give 110, 120, 130,
            // 140, 140.
            tickCount = Math.min(++tickCount, 4);
            FPoint point = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    point = new FPoint(coord.x + coord.rx * (-0.25f * tickCount), coord.y);
                    sendMotionEvent(3, point);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    point = new FPoint(coord.x + coord.rx * (0.25f * tickCount), coord.y);
                    sendMotionEvent(3, point);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    point = new FPoint(coord.x, coord.y + coord.ry * (-0.25f * tickCount));
                    sendMotionEvent(3, point);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    point = new FPoint(coord.x, coord.y + coord.ry * (0.25f * tickCount));
                    sendMotionEvent(3, point);
                    break;
            }
            // This runs even when no case matched and passes null, which the outer listener
            // ignores.
            updateDpadPoint(point);
        }


        public void setListener(DpadTimerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish() {
        }

        private void updateDpadPoint(FPoint point) {
            if (listener != null) {
                listener.onUpdateDpadPoint(point);
            }
        }
    }
    /**
     * Defaults to LANDSCAPE when there is no listener, so no portrait remapping happens then.
     */
    private ScreenOrientation getScreenOrientation(){
        if(listener != null){
            return listener.onScreenOrientation();
        }
        LogUtils.i(TAG, "getScreenOrientation fail");
        return ScreenOrientation.LANDSCAPE;
    }

    private void sendMotionEvent(int event,FPoint point){
        if(listener != null){
            listener.onSendMotionEvent(event, point);
        }else{
            LogUtils.d(TAG, "sendMotionEvent fail");
        }
    }

    /**
     * A null here makes processDpadKey treat the mapping version as empty.
     */
    private String getMappingVersion(){
        if(listener != null){
            return listener.onMappingVersion();
        }
        LogUtils.d(TAG, "getMappingVersion fail");
        return null;
    }

    private boolean isNativeDpadGame(){
        if(listener != null){
            return listener.onIsNativeDpadGame();
        }
        LogUtils.i(TAG, "isNativeDpadGame fail");
        return false;
    }

    private PointCoord getMapPointCoord(int keyCode){
        if(listener != null){
            return listener.onMapPointCoord(keyCode);
        }
        LogUtils.i(TAG, "getMapPointCoord fail");
        return null;
    }

    private PointCoord getMappingEvent(int keyCode){
        if(listener != null){
            return listener.onMappingEvent(keyCode);
        }
        LogUtils.i(TAG, "getMappingEvent fail");
        return null;
    }




    /**
     * There are two overloads: an int passkey paired with "keyDown"/"keyUp", or a key name paired
     * with "1"/"0".
     */
    private void sendKeyboardEvent(String action,int keyCode ){
        if(listener != null){
            listener.onSendKeyboardEvent(action, keyCode);
        }else{
            LogUtils.i(TAG, "sendKeyboardEvent fail");
        }
    }

    private void sendKeyboardEvent(String action,String keyName ){
        if(listener != null){
            listener.onSendKeyboardEvent(action, keyName);
        }else{
            LogUtils.i(TAG, "sendKeyboardEvent fail");
        }
    }

    /**
     * Both callers pass 0 for x and y; only the event code and coord vary.
     */
    private void cacheModeMapEvent(int event, float x, float y, PointCoord coord){
        if(listener != null){
            listener.onCacheModeMapEvent(event, x, y, coord);
        }else{
            LogUtils.d(TAG, "cacheModeMapEvent fail");
        }
    }

}
