package com.privilin.hmcp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Point;

import com.privilin.hmcp.beans.HMInputOpData;
import com.privilin.hmcp.proto.GSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtoBufUtilTest {

    /**
     * Frame layout: 6-byte header, 4-byte little-endian length of the whole frame, 4-byte business
     * code, then the InputOPData protobuf.
     */
    private static GSSDK.InputOPData body(byte[] frame, byte[] businessCode) throws Exception {
        assertArrayEquals(ProtoBufUtil.PROTO_COMM_HEADER, Arrays.copyOfRange(frame, 0, 6));
        // Little-endian, so bytes 44 1 0 0 read as 44 + 1·256 = 300.
        int size = (frame[6] & 0xFF) | (frame[7] & 0xFF) << 8 | (frame[8] & 0xFF) << 16 | (frame[9] & 0xFF) << 24;
        assertEquals(frame.length, size);
        assertArrayEquals(businessCode, Arrays.copyOfRange(frame, 10, 14));
        return GSSDK.InputOPData.parseFrom(Arrays.copyOfRange(frame, 14, frame.length));
    }

    @Test
    public void keyboardFrameCarriesHeaderSizeCodeAndOp() throws Exception {
        byte[] frame = ProtoBufUtil.sendKeyboard(GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_A,
                GSSDK.OneInputOPData.InputState.OP_STATE_DOWN);

        GSSDK.OneInputOPData op = body(frame, ProtoBufUtil.PROTO_BUSINESS_CODE_KEYBOARD_KEY).getOpList(0);
        assertEquals(GSSDK.OneInputOPData.InputOP.OP_KEY_KEY_A, op.getInputOp());
        assertEquals(GSSDK.OneInputOPData.InputState.OP_STATE_DOWN, op.getInputState());
    }

    @Test
    public void capsLockIsVirtualKey20AndSizeIsLittleEndian() throws Exception {
        GSSDK.OneInputOPData op = body(ProtoBufUtil.sendCapLockStatus(GSSDK.OneInputOPData.InputState.OP_STATE_UP),
                ProtoBufUtil.PROTO_BUSINESS_CODE_KEYBOARD_KEY).getOpList(0);
        assertEquals(GSSDK.OneInputOPData.InputOP.OP_KEY_VK_CAPITAL, op.getInputOp());
        // 300 = 0x12C, which splits low byte first into 44, 1, 0, 0.
        assertArrayEquals(new byte[]{44, 1, 0, 0}, ProtoBufUtil.little_intToByte(300, 4));
    }

    @Test
    public void customOpsKeepTheirNumbersAndPositions() throws Exception {
        HMInputOpData.HMOneInputOPData data = new HMInputOpData.HMOneInputOPData();
        data.inputOp = HMInputOpData.HMOneInputOPData_InputOP.HMOneInputOPData_InputOP_OpMouseButtonRight;
        data.inputState = HMInputOpData.HMOneInputOPData_InputState.HMOneInputOPData_InputState_OpStateUp;
        data.mousePosition = new Point(3, 4);
        ArrayList<HMInputOpData.HMOneInputOPData> list = new ArrayList<>();
        list.add(data);

        // Custom ops also go under the keyboard business code. The mouse position travels as
        // posMouse.
        GSSDK.OneInputOPData op = body(ProtoBufUtil.getCustomInputOPData(list),
                ProtoBufUtil.PROTO_BUSINESS_CODE_KEYBOARD_KEY).getOpList(0);
        assertEquals(GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT, op.getInputOp());
        assertEquals(GSSDK.OneInputOPData.InputState.OP_STATE_UP, op.getInputState());
        assertEquals(3, op.getPosMouse().getX());
        assertEquals(4, op.getPosMouse().getY());
    }
}
