/*
 * Builds framed binary messages for input and control data. Each public method fills one of the
 * GSSDK protobuf messages and serializes it. It then passes the bytes, with a 4-byte business
 * code, to getContent, which prepends the 6-byte PROTO_COMM_HEADER and a 4-byte little-endian
 * length of the whole frame. Every method that builds an InputOPData list (gamepad axes, triggers
 * and buttons, mouse, wheel, touch, keyboard and caller-supplied ops) sends it under
 * PROTO_BUSINESS_CODE_KEYBOARD_KEY. IME status, clipboard, file transfer, shell and timer messages
 * each use their own code. The class keeps no mutable state, so the static methods can be called
 * in any order.
 */
package com.privilin.hmcp.utils;

import android.graphics.Point;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.privilin.hmcp.beans.FileUploadBean;
import com.privilin.hmcp.beans.HMInputOpData;
import com.privilin.hmcp.proto.GSSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装ProtoBuf数据协议，供输入模块调用。
 */
public class ProtoBufUtil {

    /**
     * Log tag used by the LogUtils calls below.
     */
    private static final String TAG = ProtoBufUtil.class.getSimpleName();

    /**
     * Private so the class is only used through its static methods.
     */
    private ProtoBufUtil() {
    }

    /* 发键盘键值 */
    public static final byte[] PROTO_COMM_HEADER = new byte[]{67, 85, 80, 75, 1, 0};
    /**
     * Business codes are 4-byte arrays that getContent copies unchanged into offsets 10 to 13 of
     * each frame; this one is shared by every InputOPData message built here.
     */
    public static final byte[] PROTO_BUSINESS_CODE_KEYBOARD_KEY = new byte[]{6, 1, 0, 0};
    /**
     * Used by sendContent for text typed through the keyboard.
     */
    public static final byte[] PROTO_BUSINESS_CODE_KEYBOARD_INPUT = new byte[]{6, 1, 2, 0};
    public static final byte[] PROTO_BUSINESS_CODE_INPUT_MI_IME = new byte[]{6, 1, 1, 0};
    /**
     * Shared by getIMStatusData and getGamepadStatusData, which both send an IMEStatusNotify and
     * differ only in which fields they set.
     */
    public static final byte[] PROTO_BUSINESS_CODE_INPUT_MI_IME_NOTIFY = new byte[]{6, 1, 3, 0};
    public static final byte[] PROTO_BUSINESS_CODE_6350 = new byte[]{6, 3, 5, 0};
    public static final byte[] PROTO_BUSINESS_CODE_6480 = new byte[]{6, 4, 8, 0};
    public static final byte[] PROTO_BUSINESS_CODE_64B0 = new byte[]{6, 4, 11, 0};
    /**
     * Used by getPrivateData.
     */
    public static final byte[] PROTO_BUSINESS_CODE_64C0 = new byte[]{6, 4, 12, 0};
    /**
     * Used by getResetInputTimerData.
     */
    public static final byte[] PROTO_BUSINESS_CODE_6170 = new byte[]{6, 1, 7, 0};
    public static final byte[] PROTO_BUSINESS_CODE_6160 = new byte[]{6, 1, 6, 0};
    /**
     * Used by getFileUploadData.
     */
    public static final byte[] PROTO_BUSINESS_CODE_6700 = new byte[]{6, 7, 0, 0};
    /**
     * Used by getFileDownloadData.
     */
    public static final byte[] PROTO_BUSINESS_CODE_6710 = new byte[]{6, 7, 1, 0};
    /**
     * Used by sendClipBoardText.
     */
    public static final byte[] PROTO_BUSINESS_CODE_64G0 = new byte[]{6, 4, 16, 0};
    public static final byte[] PROTO_BUSINESS_CODE_6_4_19_0 = new byte[]{6, 4, 19, 0};
    /**
     * Used by getShellCommandData.
     */
    public static final byte[] PROTO_BUSINESS_CODE_6720 = new byte[]{6, 7, 2, 0};
    public static final byte[] PROTO_BUSINESS_CODE_6090 = new byte[]{6, 0, 9, 0};
    /**
     * Used by gamePadToMouse.
     */
    public static final byte[] PROTO_BUSINESS_CODE_60400 = new byte[]{6, 0, 40, 0};
    // SDP
    public static final String GSPROXY_SDP = "gsproxy_sdp";
    public static final String MSG_BITRATEMODIFIEDTO = "BitrateModifiedTo:";
    public static final String MSG_PONG = "pong:";



    /*
     * get private proto buf data
     */
    public static byte[] getPrivateData(String privateType, String userID, String sdkData) {
        byte[] content;
        // Wraps userID and sdkData in a GameSDKData message; generated protobuf string setters
        // throw NullPointerException on null, so both must be non-null.
        GSSDK.GameSDKData.Builder builder = GSSDK.GameSDKData.newBuilder();
        builder.setUserId(userID);
        builder.setSdkData(sdkData);
        GSSDK.GameSDKData data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_64C0, content);
    }

    public static byte[] getIMStatusData(GSSDK.StatusType statusType) {
        LogUtils.d(TAG, "statusType:" + statusType);
        byte[] content;
        // The terminal type is always ANDROID; only the status type comes from the caller.
        GSSDK.IMEStatusNotify.Builder builder = GSSDK.IMEStatusNotify.newBuilder();
        builder.setTerminalType(GSSDK.ClientType.ANDROID);
        builder.setStatusType(statusType);
        GSSDK.IMEStatusNotify data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_INPUT_MI_IME_NOTIFY, content);
    }

    //获取手柄状态信息的data
    public static byte[] getGamepadStatusData(String vendor, int xinputUserIndex, GSSDK.GamepadState.State state) {
        byte[] content;
        LogUtils.d(TAG, "getGamepadStatusData=inputDevice= " +
                "state:" + state + " verdorId:" + vendor + " index:" + xinputUserIndex);
        // The gamepad state goes in a nested GamepadState inside the same IMEStatusNotify used for
        // IME status.
        GSSDK.IMEStatusNotify.Builder builder = GSSDK.IMEStatusNotify.newBuilder();
        builder.setTerminalType(GSSDK.ClientType.ANDROID);
        GSSDK.GamepadState.Builder gamepadStateBuilder = GSSDK.GamepadState.newBuilder();
        // Unlike the axis and button builders, vendor is set without an emptiness check, so a null
        // vendor throws here instead of being skipped.
        gamepadStateBuilder.setVendor(vendor);
        gamepadStateBuilder.setIndex(xinputUserIndex);
        gamepadStateBuilder.setState(state);
        GSSDK.GamepadState gamepadState = gamepadStateBuilder.build();
        builder.setGamepadState(gamepadState);
        GSSDK.IMEStatusNotify inputDevice = builder.build();
        LogUtils.d(TAG, "inputDevice: " + inputDevice);
        content = inputDevice.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_INPUT_MI_IME_NOTIFY, content);
    }


    /**
     * Sends the right stick as two ops in one InputOPData list, X first and then Y, so both axes
     * arrive in a single frame. For example, point (1200, -800) with index 0 gives an
     * OP_XINPUT_THUMB_RX op with value 1200 and an OP_XINPUT_THUMB_RY op with value -800, both
     * carrying index 0.
     */
    public static byte[] getGamepadThumbRData(Point point, String vendor, int index) {

        byte[] content;
        GSSDK.OneInputOPData.Builder xInputBuilder = GSSDK.OneInputOPData.newBuilder();
        xInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_THUMB_RX);
        xInputBuilder.setValue(point.x);
        // A negative index means "no index": the field is left unset and the receiver sees its
        // default.
        if (index >= 0) {
            xInputBuilder.setXinputUserIndex(index); //索引号
        }
        // TextUtils.isEmpty is true for both null and "", so either one leaves vendor unset.
        if (!TextUtils.isEmpty(vendor)) {
            xInputBuilder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(xInputBuilder);
        GSSDK.OneInputOPData xInputData = xInputBuilder.build();
        // The list builder is created after the X op is built; the Y op is appended to the same
        // builder further down, which fixes the X-then-Y order.
        GSSDK.InputOPData.Builder opListBuilder = GSSDK.InputOPData.newBuilder();
        opListBuilder.addOpList(xInputData);

        GSSDK.OneInputOPData.Builder yInputBuilder = GSSDK.OneInputOPData.newBuilder();
        yInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_THUMB_RY);
        yInputBuilder.setValue(point.y);
        if (index >= 0) {
            yInputBuilder.setXinputUserIndex(index); //索引号
        }
        if (!TextUtils.isEmpty(vendor)) {
            yInputBuilder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(yInputBuilder);
        GSSDK.OneInputOPData yInputData = yInputBuilder.build();
        opListBuilder.addOpList(yInputData);

        GSSDK.InputOPData opDataBuilder = opListBuilder.build();
        content = opDataBuilder.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /**
     * Same layout as getGamepadThumbRData but with the left-stick ops OP_XINPUT_THUMB_LX and
     * OP_XINPUT_THUMB_LY; it also logs the built message.
     */
    public static byte[] getGamePadStickData(Point point, String vendor, int index) {
        byte[] content;
        GSSDK.OneInputOPData.Builder xInputBuilder = GSSDK.OneInputOPData.newBuilder();
        xInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_THUMB_LX);
        xInputBuilder.setValue(point.x);
        if (index >= 0) {
            xInputBuilder.setXinputUserIndex(index); //索引号
        }
        if (!TextUtils.isEmpty(vendor)) {
            xInputBuilder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(xInputBuilder);
        GSSDK.OneInputOPData xInputData = xInputBuilder.build();
        GSSDK.InputOPData.Builder opListBuilder = GSSDK.InputOPData.newBuilder();
        opListBuilder.addOpList(xInputData);

        GSSDK.OneInputOPData.Builder yInputBuilder = GSSDK.OneInputOPData.newBuilder();
        yInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_THUMB_LY);
        yInputBuilder.setValue(point.y);
        if (index >= 0) {
            yInputBuilder.setXinputUserIndex(index); //索引号
        }
        if (!TextUtils.isEmpty(vendor)) {
            yInputBuilder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(yInputBuilder);
        GSSDK.OneInputOPData yInputData = yInputBuilder.build();
        opListBuilder.addOpList(yInputData);

        GSSDK.InputOPData opDataBuilder = opListBuilder.build();
        content = opDataBuilder.toByteArray();
        // Logs the message's text form after passing it through StringUtils.replaceSpecialStr.
        LogUtils.i(TAG, "getGamePadStickData:" + StringUtils.replaceSpecialStr(opDataBuilder.toString()));
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /**
     * Builds a single left-trigger op whose value is passed through unchanged, with the same index
     * and vendor rules as the stick builders.
     */
    public static byte[] getGamePadLTData(int point, String vendor, int index) {
        byte[] content;
        GSSDK.OneInputOPData.Builder oneInputBuilder = GSSDK.OneInputOPData.newBuilder();
        oneInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_LEFT_TRIGGER);
        oneInputBuilder.setValue(point);
        if (index >= 0) {
            oneInputBuilder.setXinputUserIndex(index); //索引号
        }
        if (!TextUtils.isEmpty(vendor)) {
            oneInputBuilder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(oneInputBuilder);
        GSSDK.OneInputOPData oneInputData = oneInputBuilder.build();
        GSSDK.InputOPData.Builder opListBuilder = GSSDK.InputOPData.newBuilder();
        opListBuilder.addOpList(oneInputData);
        GSSDK.InputOPData opDataBuilder = opListBuilder.build();
        content = opDataBuilder.toByteArray();
        LogUtils.d(TAG, "getGamePadLTData bodyStr:" + StringUtils.replaceSpecialStr(opDataBuilder.toString()));
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /**
     * Right-trigger counterpart of getGamePadLTData.
     */
    public static byte[] getGamePadRTData(int point, String vendor, int index) {
        byte[] content;
        GSSDK.OneInputOPData.Builder oneInputBuilder = GSSDK.OneInputOPData.newBuilder();
        oneInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_RIGHT_TRIGGER);
        oneInputBuilder.setValue(point);
        if (index >= 0) {
            oneInputBuilder.setXinputUserIndex(index); //索引号
        }
        if (!TextUtils.isEmpty(vendor)) {
            oneInputBuilder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(oneInputBuilder);
        GSSDK.OneInputOPData oneInputData = oneInputBuilder.build();
        GSSDK.InputOPData.Builder opListBuilder = GSSDK.InputOPData.newBuilder();
        opListBuilder.addOpList(oneInputData);
        GSSDK.InputOPData opDataBuilder = opListBuilder.build();
        content = opDataBuilder.toByteArray();
        LogUtils.i(TAG, "getGamePadRTData:" + StringUtils.replaceSpecialStr(opDataBuilder.toString()));
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /**
     * Builds a wheel op with the value as given; no index or vendor is set because these fields
     * are only used for gamepad ops.
     */
    public static byte[] getMouseWheelData(int point) {
        byte[] content;
        GSSDK.OneInputOPData.Builder oneInputBuilder = GSSDK.OneInputOPData.newBuilder();
        oneInputBuilder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_MOUSE_WHEEL);
        oneInputBuilder.setValue(point);
        setSerialNumberAndTimestamp(oneInputBuilder);
        GSSDK.OneInputOPData oneInputData = oneInputBuilder.build();
        GSSDK.InputOPData.Builder opListBuilder = GSSDK.InputOPData.newBuilder();
        opListBuilder.addOpList(oneInputData);
        GSSDK.InputOPData opDataBuilder = opListBuilder.build();
        content = opDataBuilder.toByteArray();
        LogUtils.i(TAG, "getMouseWheelData:" + StringUtils.replaceSpecialStr(opDataBuilder.toString()));
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /*
     * get touch event proto buf data
     */
    public static byte[] getTouchData(List<GSSDK.OneInputOPData.PointerProperties> pointerProperties, final GSSDK.OneInputOPData.InputOP op, final int pointerCount) {
        // Sends one touch op that carries the whole pointer list plus the caller's pointerCount,
        // which is sent as given and not derived from the list size.
        byte[] content;
        GSSDK.OneInputOPData.Builder builder = GSSDK.OneInputOPData.newBuilder();
        // Only the first pointer's coordinates become the op's position; with an empty list no
        // position is set.
        if (pointerProperties != null && !pointerProperties.isEmpty()) {
            final GSSDK.OneInputOPData.PointerProperties properties = pointerProperties.get(0);
            final int mouseX = properties.getXPos();
            final int mouseY = properties.getYPos();
            GSSDK.CoordinatePos.Builder posBuilder = GSSDK.CoordinatePos.newBuilder();
            posBuilder.setX(mouseX);
            posBuilder.setY(mouseY);
            // The same posBuilder goes to both setters; each protobuf Builder-taking setter stores
            // posBuilder.build(), so cursor and mouse positions are equal copies.
            builder.setPosCursor(posBuilder);
            builder.setPosMouse(posBuilder);
        }
        builder.setInputOp(op);

        GSSDK.OneInputOPData.TouchEvent.Builder touchEventBuilder = GSSDK.OneInputOPData.TouchEvent.newBuilder();
        touchEventBuilder.setPointerCount(pointerCount);
        touchEventBuilder.addAllPointerProperties(pointerProperties);
        builder.setTouchEvent(touchEventBuilder);
        setSerialNumberAndTimestamp(builder);
        GSSDK.InputOPData.Builder opListBuilder = GSSDK.InputOPData.newBuilder();
        // addOpList also accepts a Builder and builds it when it is added.
        opListBuilder.addOpList(builder);
        GSSDK.InputOPData opDataBuilder = opListBuilder.build();
        content = opDataBuilder.toByteArray();
        LogUtils.i(TAG, "getTouchData:" + StringUtils.replaceSpecialStr(opDataBuilder.toString()));
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /*
     * get game pad keys proto buf data
     */
    public static byte[] getGamePadData(int point, String vendor, int index) {
        // The value passed in as point becomes the OP_XINPUT_BUTTONS op's value as given.
        LogUtils.i(TAG, "getGamePadData:" + point);
        byte[] content;
        GSSDK.OneInputOPData.Builder builder = GSSDK.OneInputOPData.newBuilder();
        builder.setInputOp(GSSDK.OneInputOPData.InputOP.OP_XINPUT_BUTTONS);
        builder.setValue(point);
        if (index >= 0) {
            builder.setXinputUserIndex(index); //索引号
        }
        if (!TextUtils.isEmpty(vendor)) {
            builder.setVendor(vendor);
        }
        setSerialNumberAndTimestamp(builder);
        GSSDK.OneInputOPData inputOP = builder.build();
        GSSDK.InputOPData.Builder inputOPBuilder = GSSDK.InputOPData.newBuilder();
        inputOPBuilder.addOpList(inputOP);
        GSSDK.InputOPData opDataBuilder = inputOPBuilder.build();
        content = opDataBuilder.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /*
     * get send mouse event data
     */
    public static byte[] getSendMouseData(int mouseX, int mouseY, int cursorX, int cursorY,
                                          GSSDK.OneInputOPData.PositionMode mode, GSSDK.OneInputOPData.InputOP op, GSSDK.OneInputOPData.InputState state) {
        // Builds one mouse op with value 0; position mode, op and input state all come from the
        // caller.
        byte[] content;
        GSSDK.OneInputOPData.Builder builder = GSSDK.OneInputOPData.newBuilder();
        builder.setPosMode(mode);
        builder.setInputOp(op);
        builder.setValue(0);
        builder.setInputState(state);
        GSSDK.CoordinatePos.Builder posBuilder = GSSDK.CoordinatePos.newBuilder();
        posBuilder.setX(mouseX);
        posBuilder.setY(mouseY);
        // Reusing posBuilder for the cursor is correct only because setPosMouse has already stored
        // a built copy of the mouse coordinates; if the order of these steps changed, both
        // positions would end up with the cursor values.
        builder.setPosMouse(posBuilder);
        posBuilder.setX(cursorX);
        posBuilder.setY(cursorY);
        builder.setPosCursor(posBuilder);
        setSerialNumberAndTimestamp(builder);
        GSSDK.OneInputOPData singleOneInputOPData = builder.build();
        GSSDK.InputOPData.Builder inputOPBuilder = GSSDK.InputOPData.newBuilder();
        inputOPBuilder.addOpList(singleOneInputOPData);
        GSSDK.InputOPData opDataBuilder = inputOPBuilder.build();
        content = opDataBuilder.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /*
     * send keyboard data
     */
    public static byte[] sendKeyboard(GSSDK.OneInputOPData.InputOP op, GSSDK.OneInputOPData.InputState state) {
        // The key is identified by op and the press state by state; value is always 0.
        byte[] content;
        GSSDK.OneInputOPData.Builder builder = GSSDK.OneInputOPData.newBuilder();
        builder.setInputOp(op);
        builder.setValue(0);
        builder.setInputState(state);
        setSerialNumberAndTimestamp(builder);
        GSSDK.OneInputOPData singleOneInputOPData = builder.build();
        GSSDK.InputOPData.Builder dataBuilder = GSSDK.InputOPData.newBuilder();
        dataBuilder.addOpList(singleOneInputOPData);
        GSSDK.InputOPData opDataBuilder = dataBuilder.build();
        content = opDataBuilder.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    private static void setSerialNumberAndTimestamp(GSSDK.OneInputOPData.Builder builder) {
    }

    public static byte[] sendCapLockStatus(GSSDK.OneInputOPData.InputState state) {
        byte[] content;
        GSSDK.OneInputOPData.Builder builder = GSSDK.OneInputOPData.newBuilder();
        // The op is looked up by its numeric value 20 rather than by an enum constant; forNumber
        // returns null for a number the enum lacks, and setInputOp would then throw.
        builder.setInputOp(GSSDK.OneInputOPData.InputOP.forNumber(20));
        builder.setValue(0);
        builder.setInputState(state);
        setSerialNumberAndTimestamp(builder);
        GSSDK.OneInputOPData singleOneInputOPData = builder.build();
        GSSDK.InputOPData.Builder dataBuilder = GSSDK.InputOPData.newBuilder();
        dataBuilder.addOpList(singleOneInputOPData);
        GSSDK.InputOPData opDataBuilder = dataBuilder.build();
        content = opDataBuilder.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, content);
    }

    /**
     * 发送键盘文字输入
     *
     * @param value 输入的文字
     * @return InputMethodChData
     */
    public static byte[] sendContent(String value) {
        // String.getBytes() encodes with the platform default charset, which is UTF-8 on Android;
        // a null value throws before any frame is built.
        byte[] content;
        GSSDK.InputMethodChData.Builder builder = GSSDK.InputMethodChData.newBuilder();
        builder.setInputBuf(ByteString.copyFrom(value.getBytes()));
        GSSDK.InputMethodChData data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_INPUT, content);
    }

    /*
     * send clip board
     */
    public static byte[] sendClipBoardText(String text) {
        // The clipboard text is encoded like sendContent's text, and ByteString.copyFrom copies
        // the bytes into the message.
        byte[] content;
        GSSDK.ClipBoardData.Builder builder = GSSDK.ClipBoardData.newBuilder();
        builder.setData(ByteString.copyFrom(text.getBytes()));
        GSSDK.ClipBoardData data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_64G0, content);
    }

    /**
     * 发送文件下载信息
     *
     * @param fileName  文件名
     * @param cloudPath 指定文件云端下载目录
     * @param copyState 复制状态
     * @return FileDownload
     */
    public static byte[] getFileDownloadData(String fileName, String cloudPath, int copyState) {
        // The cloud path is sent only when it is non-empty; copyState goes into the type field as
        // given.
        byte[] content;
        GSSDK.FileDownload.Builder builder = GSSDK.FileDownload.newBuilder();
        builder.setName(fileName);
        if (!TextUtils.isEmpty(cloudPath)) {
            builder.setPath(cloudPath);
        }
        builder.setType(copyState);
        GSSDK.FileDownload data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_6710, content);
    }

    /**
     * 手柄模拟鼠标
     */
    public static byte[] gamePadToMouse(boolean state) {
        // Sends a single boolean that switches the mode on or off.
        byte[] content;
        GSSDK.GamepadMouse.Builder builder = GSSDK.GamepadMouse.newBuilder();
        builder.setModeSwitch(state);
        GSSDK.GamepadMouse data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_60400, content);
    }

    /**
     * 发送文件上传信息
     *
     * @return fileUpload
     */
    public static byte[] getFileUploadData(FileUploadBean bean) {
        // Packs one block of an upload together with the whole file's metadata, so each block's
        // frame repeats name, type, size and block count.
        byte[] content;
        GSSDK.FileUpload.Builder builder = GSSDK.FileUpload.newBuilder();
        builder.setName(bean.name);
        builder.setType(bean.type);
        if (!TextUtils.isEmpty(bean.md5)) {
            builder.setMd5(bean.md5);
        }
        // The (int) casts keep only the low 32 bits, so values above Integer.MAX_VALUE would wrap
        // to negative numbers in the message.
        builder.setSize((int) bean.size);
        builder.setTotalBlocks((int) bean.totalBlocks);
        builder.setBlockIndex((int) bean.blockIndex);
        builder.setBlockSize(bean.blockSize);
        if (!TextUtils.isEmpty(bean.md5)) {
            builder.setBlockMd5(bean.blockMd5);
        }
        // ByteString.copyFrom copies the block bytes, so later changes to bean.blockData do not
        // affect the built message.
        builder.setBlockData(ByteString.copyFrom(bean.blockData));
        if (!TextUtils.isEmpty(bean.cloudPath)) {
            builder.setPath(bean.cloudPath);
        }

        GSSDK.FileUpload data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_6700, content);
    }

    /**
     * 发送shell命令
     *
     * @param content shell命令内容
     * @return ShellCommands
     */
    public static byte[] getShellCommandData(String content) {
        byte[] result;
        // The command text is sent as a plain string field; null throws in the protobuf setter.
        GSSDK.ShellCommands.Builder builder = GSSDK.ShellCommands.newBuilder();
        builder.setContent(content);
        GSSDK.ShellCommands data = builder.build();
        result = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_6720, result);
    }

    /**
     * 获取重置输入编码的消息体
     */
    public static byte[] getResetInputTimerData(int value) {
        // The value is logged and then sent unchanged in a ResetNoInputTimer message.
        LogUtils.d(TAG, "getResetInputTimerData:" + value);
        byte[] content;
        GSSDK.ResetNoInputTimer.Builder builder = GSSDK.ResetNoInputTimer.newBuilder();
        builder.setValue(value);
        GSSDK.ResetNoInputTimer data = builder.build();
        content = data.toByteArray();
        return getContent(PROTO_BUSINESS_CODE_6170, content);
    }

    /**
     * get data
     */
    private static byte[] getContent(byte[] hostCode, byte[] body) {
        // get total bytes (comm header byte[6]+ buffsize byte[4]+ host code byte[4] + body) bytes
        byte[] content = new byte[body.length + 14];

        // get buffer size
        byte[] contentSize = getBufferSize(content.length);

        // comm header
        System.arraycopy(PROTO_COMM_HEADER, 0, content, 0, 6);
        // buffsize
        System.arraycopy(contentSize, 0, content, 6, 4);
        // host code
        System.arraycopy(hostCode, 0, content, 10, 4);
        // body
        System.arraycopy(body, 0, content, 14, body.length);
        // Frame example: a 10-byte body gives a 24-byte array with the header at offsets 0 to 5,
        // the length bytes {24, 0, 0, 0} at 6 to 9, the code at 10 to 13 and the body from 14 on.
        // The length counts the header too, and hostCode must have at least 4 bytes or arraycopy
        // throws.
        return content;
    }

    /**
     * Converts one caller-side op to a GSSDK OneInputOPData, setting each optional field only when
     * it is non-null; value is always set. Both enums are matched by numeric value through
     * forNumber, so the caller-side enums must keep the same numbers as the GSSDK ones, or
     * forNumber returns null and the setter throws.
     */
    private static GSSDK.OneInputOPData getCustomOneInputOP(HMInputOpData.HMOneInputOPData customOneInputOPData) {
        if (customOneInputOPData == null) {
            return null;
        }
        GSSDK.OneInputOPData.Builder builder = GSSDK.OneInputOPData.newBuilder();

        if (customOneInputOPData.inputOp != null) {
            builder.setInputOp(GSSDK.OneInputOPData.InputOP.forNumber(customOneInputOPData.inputOp.getValue()));
        }

        builder.setValue(customOneInputOPData.value);

        if (customOneInputOPData.inputState != null) {
            builder.setInputState(GSSDK.OneInputOPData.InputState.forNumber(customOneInputOPData.inputState.getSate()));
        }

        if (customOneInputOPData.mousePosition != null) {
            GSSDK.CoordinatePos.Builder pos = GSSDK.CoordinatePos.newBuilder();
            pos.setX(customOneInputOPData.mousePosition.x);
            pos.setY(customOneInputOPData.mousePosition.y);
            builder.setPosMouse(pos);
        }

        if (customOneInputOPData.cursorPosition != null) {
            GSSDK.CoordinatePos.Builder pos = GSSDK.CoordinatePos.newBuilder();
            pos.setX(customOneInputOPData.cursorPosition.x);
            pos.setY(customOneInputOPData.cursorPosition.y);
            builder.setPosCursor(pos);
        }
        setSerialNumberAndTimestamp(builder);
        GSSDK.OneInputOPData data = builder.build();

        return data;
    }

    /**
     * A null or empty list returns null rather than a frame, and null entries are skipped. For
     * example, [a, null, b] gives two ops, while a list holding only nulls still gives a frame
     * with an empty op list.
     */
    public static byte[] getCustomInputOPData(ArrayList<HMInputOpData.HMOneInputOPData> customInputOPDataList) {
        byte[] result = null;
        if (customInputOPDataList == null || customInputOPDataList.size() == 0) {
            return null;
        }

        GSSDK.InputOPData.Builder builder = GSSDK.InputOPData.newBuilder();
        for (HMInputOpData.HMOneInputOPData customOneInputOPData : customInputOPDataList) {
            if (customOneInputOPData == null) {
                continue;
            }
            GSSDK.OneInputOPData oneInputOPData = getCustomOneInputOP(customOneInputOPData);
            if (oneInputOPData != null) {
                builder.addOpList(oneInputOPData);
            }

        }
        GSSDK.InputOPData data = builder.build();
        result = data.toByteArray();
        // Framed under the same code as the built-in input ops.
        return getContent(PROTO_BUSINESS_CODE_KEYBOARD_KEY, result);
    }

    /**
     * get buffer size
     */
    private static byte[] getBufferSize(int size) {
        // The frame length is always written as 4 bytes, least significant byte first.
        return little_intToByte(size, 4);
    }

    /**
     * Writes value little-endian. A valueLen of 1 or 2 gives that many low bytes; any other length
     * writes four bytes, so an array of length 0 or 3 makes the four-byte branch throw, and a
     * longer array keeps zeros after the fourth byte. For example, 300 with length 4 gives {44, 1,
     * 0, 0}.
     */
    static byte[] little_intToByte(int value, int valueLen) {
        byte[] b = new byte[valueLen];
        if (valueLen == 1) {
            b[0] = (byte) (value & 0xFF);
        } else if (valueLen == 2) {
            b[0] = (byte) (value & 0xFF);
            b[1] = (byte) ((value & 0xFF00) >> 8);
        } else {
            b[0] = (byte) (value & 0xFF);
            b[1] = (byte) ((value & 0xFF00) >> 8);
            b[2] = (byte) ((value & 0xFF0000) >> 16);
            // For negative values the shift is arithmetic and sign-extends, but the byte cast
            // keeps only the low 8 bits, so the top byte still comes out right.
            b[3] = (byte) ((value & 0xFF000000) >> 24);
        }
        return b;
    }
}
