/*
 * Turns abstract input ops into touch-point events, using a mapping table parsed from a meta-info
 * string, and passes each event to the registered InputOpModelListener. setConfig must run first
 * to fill the mapping table and the direction pad. sendInputOp then looks up each op's mapping by
 * value and dispatches it by mapping type: type 2 drives a virtual joystick around the pad centre,
 * type 3 drags a view point in fixed steps, and anything else presses the mapped position.
 * Joystick offsets and view drag positions persist between calls, so ops for one control are
 * expected in press, move, release order. Most outcomes are reported to the per-call
 * HmInputOpListener.
 */
package com.privilin.hmcp.model;

import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.FPoint;
import com.privilin.hmcp.beans.HmInputMappingContent;
import com.privilin.hmcp.beans.HmInputMappings;
import com.privilin.hmcp.beans.HmInputOp;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.listeners.HmInputOpListener;
import com.privilin.hmcp.listeners.InputOpModelListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.TouchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class InputOpModel {

    private static final String TAG = InputOpModel.class.getSimpleName();
    public static final String HM_INPUT_OP_TAG = "HmInputOp-->";

    /**
     * Parsed mapping table. It stays null until setConfig receives a non-empty mapping string, and
     * sendInputOp refuses every op while it or its mapping map is null.
     */
    protected HmInputMappings hmInputMappings;
    /**
     * Joystick centre and radii derived from the mappings. Zero radii are replaced with defaults
     * in place by the first direction op.
     */
    protected PointCoord hmInputOpDirection = null;
    /**
     * Step size for each view move. It is overwritten from viewMoveOffset before every type-3 op,
     * so 0.005 only holds until the first one.
     */
    protected float inputOpViewOffset = 0.005f;
    /**
     * Where the current view drag was first pressed. An out-of-range step re-presses at this
     * point.
     */
    protected float oriInputOpViewX = 0.0f;
    protected float oriInputOpViewY = 0.0f;
    /**
     * Current view drag point. It advances with each step and is reset to 0 on release.
     */
    protected float inputOpViewMoveX = 0.0f;
    protected float inputOpViewMoveY = 0.0f;
    /**
     * Accumulated joystick steps, where each press moves one axis by -1 or +1. Both being zero
     * means the stick is at rest, and a release resets both.
     */
    private int keyboardX = 0;
    private int keyboardY = 0;

    /**
     * Receiver of the produced touch events. Events are dropped silently while it is null.
     */
    private InputOpModelListener listener;

    /**
     * 映射操作
     */
    public void sendInputOp(ArrayList<HmInputOp> inputOps, HmInputOpListener listener) {
        // An empty or null batch fails once with a null op, rather than once per op.
        if (inputOps == null || inputOps.isEmpty()) {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "sendInputOp: inputOps is null or empty");
            if (listener != null) {
                listener.onSendFail(null, "no HmInputOp can be send");
            }
            return;
        }
        if (hmInputMappings == null || hmInputMappings.mapping == null) {
            if (listener != null) {
                listener.onSendFail(null, "not config hm input op mapping");
            }
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "sendInputOp: fail, cause is not config hm input mapping");
            return;
        }
        LogUtils.d(TAG, HM_INPUT_OP_TAG + "sendInputOp: ops " + Arrays.toString(inputOps.toArray()));
        // Ops are handled in list order, and a failing op does not stop the rest.
        for (HmInputOp hmInputOp : inputOps) {
            if (hmInputOp == null) {
                if (listener != null) {
                    listener.onSendFail(hmInputOp, "HmInputOp is null");
                }
                continue;
            }
            if (hmInputOp.value == 888) {
                if (listener != null) {
                    listener.onSendFail(hmInputOp, "not support input op value: " + hmInputOp.value);
                }
                continue;
            }
            // A value missing from the map gives null content. Null content falls through to
            // processHmInputOp and fails there.
            HmInputMappingContent hmInputMappingContent = hmInputMappings.mapping.get(hmInputOp.value);
            if (isInputOpDirection(hmInputMappingContent)) { // 处理方向键
                processDirectionHmInputOp(hmInputOp, hmInputMappingContent, listener);
            } else if (isInputOpView(hmInputMappingContent)) {
                inputOpViewOffset = (float) hmInputMappings.viewMoveOffset;
                processHmInputView(hmInputOp, hmInputMappingContent, listener);
            } else { // 处理普通按键
                processHmInputOp(hmInputOp, hmInputMappingContent, listener);
            }
        }
    }

    /**
     * Null meta infos, or a missing or empty key_input_op_mapping_content, clears both the mapping
     * and the direction, so hasMapping returns false. Joystick and view drag fields are left
     * unchanged.
     */
    public void setConfig(HashMap<String, String> metaInfos) {
        if (metaInfos == null) {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "onReceiveMetaInfos: hm input op not config");
            hmInputMappings = null;
            hmInputOpDirection = null;
            return;
        }
        String tmpInputOpMappingContent = metaInfos.get("key_input_op_mapping_content");
        if (!TextUtils.isEmpty(tmpInputOpMappingContent)) {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "onReceiveMetaInfos: hm input op config = " + tmpInputOpMappingContent);
            hmInputMappings = ButtonMappingUtil.getHmInputOpMappings(tmpInputOpMappingContent);
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "onReceiveMetaInfos: parsed hm input op config = " + hmInputMappings);
            hmInputOpDirection = ButtonMappingUtil.getHmInputOpDirection(hmInputMappings);
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "onReceiveMetaInfos: get hm input op direction = " + hmInputOpDirection);
        } else {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "onReceiveMetaInfos: hm input op not config");
            hmInputMappings = null;
            hmInputOpDirection = null;
        }
    }

    /**
     * 是否已配置输入映射
     *
     * @return 映射和方向键均已配置时返回 true
     */
    public boolean hasMapping() {
        if (hmInputMappings == null || hmInputOpDirection == null) {
            LogUtils.i(TAG, HM_INPUT_OP_TAG + "setButtonMappingMode: GAMEPAD_MODE_INPUT_OP fail, not config");
            return false;
        }
        return true;
    }

    public void setListener(InputOpModelListener listener){
        this.listener = listener;
    }

    /**
     * 处理方向按键
     *
     * @param hmInputOp 输入动作
     */
    private void processDirectionHmInputOp(HmInputOp hmInputOp, HmInputMappingContent mapping, HmInputOpListener listener) {
        if (mapping == null) {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "processDirectionHmInputOp: process fail, not config. HmInputOp = " + hmInputOp);
            if (listener != null) {
                listener.onSendFail(hmInputOp, "input op value is not config");
            }
            return;
        }
        // A missing direction pad ends the op without notifying the listener either way.
        if (hmInputOpDirection == null) {
            return;
        }
        // The defaults are written into the shared pad object, so they persist for later ops.
        if (hmInputOpDirection.rx == 0) {
            // 未配置半径时使用默认值
            hmInputOpDirection.rx = Constants.KEYBOARD_RX;
        }
        if (hmInputOpDirection.ry == 0) {
            hmInputOpDirection.ry = Constants.KEYBOARD_RY;
        }

        int tmpx = 0, tmpy = 0;
        int actionType = hmInputOp.actionType;
        // Only a press (actionType 1) moves the stick. Since 1*2-3 = -1, direction 1 steps y by
        // -1, 2 steps x by -1, 3 steps y by +1 and 4 steps x by +1. Other actions leave tmpx and
        // tmpy at 0.
        switch (mapping.direction) {
            case 1:
                if (actionType == 1) {
                    tmpy += (actionType * 2 - 3);
                }
                break;
            case 2:
                if (actionType == 1) {
                    tmpx += (actionType * 2 - 3);
                }
                break;
            case 3:
                if (actionType == 1) {
                    tmpy += (3 - actionType * 2);
                }
                break;
            case 4:
                if (actionType == 1) {
                    tmpx += (3 - actionType * 2);
                }
                break;
            default:
                break;
        }


        // While the stick is at rest, the op's own action is first sent at the pad centre, so the
        // first press starts a touch there before any move. A release arriving at rest also sends
        // its action here.
        if ((keyboardX == 0) && (keyboardY == 0)) {
            sendMotionEvent(actionType, hmInputOpDirection);
        }
        LogUtils.d(TAG, HM_INPUT_OP_TAG + "processDirectionHmInputOp: keyboardX = " + keyboardX + ", keyboardY = " + keyboardY + ", tmpx = " + tmpx + ", tmpy = " + tmpy);
        keyboardX += tmpx;
        keyboardY += tmpy;
        // For example, pressing direction 2 then 1 gives keyboardX = -1 and keyboardY = -1.
        // TouchUtil turns that into a point relative to the pad, which is sent with code 3.
        if (actionType == 1) {
            float[] tmpCoord = TouchUtil.getDirectionPoint(hmInputOpDirection, keyboardX, keyboardY, 0.0f, 0.0f);
            if (tmpCoord != null) {
                PointCoord pointCoord = new PointCoord();
                pointCoord.x = tmpCoord[0];
                pointCoord.y = tmpCoord[1];
                sendMotionEvent(3, pointCoord);
            }
        } else if (actionType == 2) {
            keyboardY = 0;
            keyboardX = 0;
            sendMotionEvent(3, hmInputOpDirection);
            sendMotionEvent(2, hmInputOpDirection);
        }
        if (listener != null) {
            listener.onSendSuccess(hmInputOp);
        }
        LogUtils.d(TAG, HM_INPUT_OP_TAG + "processDirectionHmInputOp: process success. HmInputOp = " + hmInputOp);
    }

    /**
     * Drags a touch point. viewState 1 presses at the mapped position, viewState 2 moves to and
     * releases at the current point, and any other state steps the point by inputOpViewOffset in
     * the mapping's direction.
     */
    private void processHmInputView(HmInputOp hmInputOp, HmInputMappingContent hmInputMappingContent, HmInputOpListener listener) {
        if (hmInputMappingContent == null) {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: process fail, not config. HmInputOp = " + hmInputOp);
            if (listener != null) {
                listener.onSendFail(hmInputOp, "input op value is not config");
            }
            return;
        }
        if (hmInputMappingContent.type != 3) {
            // 事件类型不对
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: process fail, is not view type");
            if (listener != null) {
                listener.onSendFail(hmInputOp, "require type is " + 3 + ", but find type is " + hmInputMappingContent.type);
            }
            return;
        }
        LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: hmInputOp = " + hmInputOp + ", hmInputMappingContent = " + hmInputMappingContent);
        // Both the origin and the current point come from the mapping, so later steps and
        // re-presses start here.
        if (hmInputMappingContent.viewState == 1) {
            oriInputOpViewX = inputOpViewMoveX = (float) hmInputMappingContent.posX;
            oriInputOpViewY = inputOpViewMoveY = (float) hmInputMappingContent.posY;
            PointCoord pointDown = new PointCoord();
            pointDown.x = inputOpViewMoveX;
            pointDown.y = inputOpViewMoveY;
            sendKeyboardEvent(1, pointDown);
        } else if (hmInputMappingContent.viewState == 2) {
            PointCoord pointUp = new PointCoord();
            pointUp.x = inputOpViewMoveX;
            pointUp.y = inputOpViewMoveY;
            sendKeyboardEvent(3, pointUp);
            sendKeyboardEvent(2, pointUp);
            // Zeroing the current point means a later step without a new press starts from (0,0).
            // That point is out of range, so it lifts and re-presses at the last origin.
            inputOpViewMoveX = 0.0f;
            inputOpViewMoveY = 0.0f;
        }else{
            float actionPointX = inputOpViewMoveX;
            float actionPointY = inputOpViewMoveY;
            // Direction 1 lowers y, 3 raises y, 2 lowers x and 4 raises x, matching the joystick's
            // signs.
            switch (hmInputMappingContent.direction) {
                case 1:
                    actionPointY -= inputOpViewOffset;
                    break;
                case 4:
                    actionPointX += inputOpViewOffset;
                    break;
                case 3:
                    actionPointY += inputOpViewOffset;
                    break;
                case 2:
                    actionPointX -= inputOpViewOffset;
                    break;
            }
            // Coordinates are fractions kept strictly between 0 and 1.
            boolean isOverLimit = isOverLimit(actionPointX, actionPointY);
            // For example, with offset 0.005, origin x 0.5, current x 0.998 and direction 4, the
            // step gives 1.003, which is over the limit. The touch lifts at 0.998, presses again
            // at 0.5 and then moves to 0.505.
            if (isOverLimit) {
                // 越界时抬起后从初始位置重新按下
                LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: x or y point is over limit");
                LogUtils.d(TAG, HM_INPUT_OP_TAG + String.format(Locale.CHINA, "processHmInputView: move point [%.4f, %.4f] is over limit ", actionPointX, actionPointY));
                PointCoord pointUp = new PointCoord();
                pointUp.x = inputOpViewMoveX;
                pointUp.y = inputOpViewMoveY;
                sendKeyboardEvent(2, pointUp);
                LogUtils.d(TAG, HM_INPUT_OP_TAG + String.format(Locale.CHINA, "processHmInputView: up point = [%.4f, %.4f]", inputOpViewMoveX, inputOpViewMoveY));
                actionPointX = oriInputOpViewX;
                actionPointY = oriInputOpViewY;
                PointCoord pointDown = new PointCoord();
                pointDown.x = actionPointX;
                pointDown.y = actionPointY;
                sendKeyboardEvent(1, pointDown);
                LogUtils.d(TAG, HM_INPUT_OP_TAG + String.format(Locale.CHINA, "processHmInputView: down point [%.4f, %.4f]", actionPointX, actionPointY));
                switch (hmInputMappingContent.direction) {
                    case 1:
                        actionPointY -= inputOpViewOffset;
                        break;
                    case 4:
                        actionPointX += inputOpViewOffset;
                        break;
                    case 3:
                        actionPointY += inputOpViewOffset;
                        break;
                    case 2:
                        actionPointX -= inputOpViewOffset;
                        break;
                }
            }
            // The new point is stored before the event is sent, so the next step builds on it.
            PointCoord pointCoord = new PointCoord();
            inputOpViewMoveX = actionPointX;
            pointCoord.x = actionPointX;
            inputOpViewMoveY = actionPointY;
            pointCoord.y = actionPointY;
            sendKeyboardEvent(3, pointCoord);
        }
        // A press at a mapping whose position is (0,0) is reported as "view off", even though the
        // press event has already been sent.
        if (hmInputMappingContent.viewState == 1) {
            if (inputOpViewMoveX == 0 && inputOpViewMoveY == 0) {
                if (listener != null) {
                    listener.onSendFail(hmInputOp, "view off");
                }
                LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: process success. HmInputOp = " + hmInputOp);
            } else {
                if (listener != null) {
                    listener.onSendSuccess(hmInputOp);
                }
                LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: process success. HmInputOp = " + hmInputOp);
            }
        } else {
            if (listener != null) {
                listener.onSendSuccess(hmInputOp);
            }
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputView: process success. HmInputOp = " + hmInputOp);
        }
    }

    /**
     * 处理普通按键
     *
     * @param hmInputOp 输入动作
     */
    private void processHmInputOp(HmInputOp hmInputOp, HmInputMappingContent hmInputMappingContent, HmInputOpListener listener) {
        if (hmInputMappingContent == null) {
            LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputOp: process fail, not config. HmInputOp = " + hmInputOp);
            if (listener != null) {
                listener.onSendFail(hmInputOp, "input op value is not config");
            }
            return;
        }
        // The op's own actionType is sent unchanged at the mapped position, so every press and
        // release of the key maps to the same point.
        PointCoord pointCoord = new PointCoord();
        pointCoord.x = (float) hmInputMappingContent.posX;
        pointCoord.y = (float) hmInputMappingContent.posY;
        sendKeyboardEvent(hmInputOp.actionType, pointCoord);
        if (listener != null) {
            listener.onSendSuccess(hmInputOp);
        }
        LogUtils.d(TAG, HM_INPUT_OP_TAG + "processHmInputOp: process success. HmInputOp = " + hmInputOp);
    }

    /**
     * Type 2 marks a joystick key unless the mapping's own value is 888.
     */
    protected boolean isInputOpDirection(HmInputMappingContent hmInputMappingContent) {
        return hmInputMappingContent != null && hmInputMappingContent.value != 888
                && hmInputMappingContent.type == 2;
    }

    protected boolean isInputOpView(HmInputMappingContent hmInputMappingContent) {
        if (hmInputMappingContent == null) {
            return false;
        }
        if (hmInputMappingContent.type == 3) {
            return true;
        }
        return false;
    }

    /**
     * Motion and keyboard events differ only in the last flag passed to onInputOpEvent: false here
     * and true in sendKeyboardEvent.
     */
    private void sendMotionEvent(int actionMotion, PointCoord pointCoord) {
        if (pointCoord == null) {
            LogUtils.d(TAG, "sendMotionEvent fail, cause pointCoord is null");
            return;
        }
        if (listener != null) {
            listener.onInputOpEvent(actionMotion,new FPoint(pointCoord.x, pointCoord.y),false);
        }
    }

    private void sendKeyboardEvent(int actionKeyboard, PointCoord pointCoord) {
        if (pointCoord == null) {
            LogUtils.d(TAG, "sendKeyboardEvent fail, cause pointCoord is null");
            return;
        }
        if (listener != null) {
            listener.onInputOpEvent(actionKeyboard,new FPoint(pointCoord.x, pointCoord.y),true);
        }
    }

    /**
     * The bounds are inclusive, so 0 and 1 themselves count as over the limit.
     */
    protected boolean isOverLimit(float x, float y) {
        return x <= 0f || x >= 1.0f || y <= 0.0f || y >= 1.0f;
    }
}
