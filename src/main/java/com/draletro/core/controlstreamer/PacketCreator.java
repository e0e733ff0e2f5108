/*
 * Builds the byte arrays for a binary control protocol, with one static factory method per
 * message, each returning a packet ready to send. Most builders fill a payload that opens with a
 * 4-byte big-endian command code and pass it to wrapPacket, which prepends a little-endian header:
 * packet type, a 2-byte length and a 4-byte payload length. createHeaderPing, the two handshake
 * builders and createStringPacket write a shorter 4-byte header themselves. The static sequence
 * counter is shared by every builder that stamps packets: each reads it and then increments it,
 * and resetSequence sets it back to zero. createStateSync also reads and sets a flag on the
 * session held by DataCenter, so it yields a packet only while that flag is clear.
 */
package com.draletro.core.controlstreamer;

import android.view.MotionEvent;

import com.draletro.core.api.BitrateAdjustMode;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.utils.ByteUtils;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.mobile.MobileGameTouchDispatcher;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCreator {

    /**
     * Shared by all builders with no per-instance copy. Each stamped packet takes the current
     * value and then increments it, so consecutive packets carry consecutive numbers. Past
     * Integer.MAX_VALUE the int wraps to a negative value.
     */
    private static int sequence;

    public static void resetSequence() {
        sequence = 0;
    }

    public static byte[] createHeaderPing() {
        // The payload is a single zero byte, so the result is 5 bytes: type 775 and length 1, both
        // little-endian, then 0x00.
        byte[] payload = new byte[1];
        ByteBuffer buf = ByteBuffer.allocate(4 + payload.length);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short)775);
        buf.putShort((short)payload.length);
        buf.put(payload);
        return buf.array();
    }


    public static byte[] createScreenOn() {
        ByteBuffer bb = ByteBuffer.allocate(5);

        bb.order(ByteOrder.BIG_ENDIAN);
        // Command 0x48 is followed by a sub-command byte. Here it is 0x01; createScreenOff uses
        // 0x00, createStatusQuery 0x02 and createSwitchQuery 0x03, all under packet type 0x0401.
        bb.putInt(0x48);
        bb.put((byte)0x01);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createScreenOff() {
        ByteBuffer bb = ByteBuffer.allocate(5);

        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x48);
        bb.put((byte)0x00);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createEmptyHandshake() {
        // A 4-byte header followed by 24 zero bytes, 28 bytes in total. The header is written by
        // hand, so unlike wrapPacket output there is no inner 4-byte length.
        ByteBuffer buf = ByteBuffer.allocate(28);

        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short)0x0301);
        buf.putShort((short)24);
        buf.put(new byte[24]);

        return buf.array();
    }

    public static byte[] createHandshakeHeader() {
        // Two zero bytes of data after the 4-byte header, 6 bytes in total.
        byte[] data = new byte[2];
        ByteBuffer buf = ByteBuffer.allocate(6);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort((short)0x0305);
        buf.putShort((short)data.length);
        buf.put(data);
        return buf.array();
    }

    /**
     * The header is little-endian: type 0x0700, then a 2-byte length of the encoded bytes.
     */
    public static byte[] createStringPacket(String s) {
        // getBytes uses the platform default charset, so the length field counts encoded bytes,
        // not characters. A length above 65535 does not fit the 2-byte field and wraps.
        byte[] bytes = s.getBytes();
        ByteBuffer bb = ByteBuffer.allocate(4 + bytes.length);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short)0x0700);
        bb.putShort((short)bytes.length);
        bb.put(bytes);
        return bb.array();
    }

    public static byte[] createFileChunk(byte[] data) {
        // 7 + data.length bytes: the 4-byte code, a zero sub-command byte, a 2-byte data length,
        // then the data.
        ByteBuffer bb = ByteBuffer.allocate(3 + 2 + 2 + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        // Command 0x29 is shared by several builders and told apart by the byte after it: 0x00
        // here, 0x01 in createResumeRequest, 0x02 in createSessionToggle, 0x04 in
        // createQualityRequest and 0x05 in createDisplayModeRequest.
        bb.putInt(0x29);
        bb.put((byte)0x00);
        bb.putShort((short)data.length);
        bb.put(data);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createFilePacket(byte[] data) {
        // No inner length field is written, so the receiver can learn the data size only from the
        // wrapPacket header.
        ByteBuffer bb = ByteBuffer.allocate(4 + data.length);

        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x31);
        bb.put(data);

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createInputState(byte stateFlag) {
        ByteBuffer bb = ByteBuffer.allocate(5);

        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x30);
        bb.put(stateFlag);
        return wrapPacket((short)0x0206, bb).array();
    }


    public static byte[] createControlRequest(byte flag, byte value) {
        ByteBuffer bb = ByteBuffer.allocate(4 + 1 + 4 + 4 + 8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x05);

        // The flag is masked to 0..255 and then incremented, so flag 2 is sent as 3, and
        // (byte)0xFF becomes 256, which the byte cast turns into 0x00.
        bb.put((byte)((flag & 0xff) + 1));
        // The value byte goes out as an unsigned 4-byte int; for example (byte)-1 is sent as 255.
        bb.putInt(value & 0xff);
        // The sequence and then the wall-clock time close the payload, both passed through
        // ByteUtils.reverseBytes before the big-endian put. createTouchEvent, createPointerEvent,
        // createButtonEvent, createMotionEvent, createSizeRequest and createScrollCommand end the
        // same way.
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createButtonEvent(byte buttonState, byte buttonKey, byte modifier, byte keyState, short scanCode, short vkCode) {
        // A 24-byte payload: the code, four state bytes, the 2-byte scan and VK codes, the
        // sequence, then the timestamp.
        ByteBuffer bb = ByteBuffer.allocate(4 + 4 + 8 + 8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x23);

        bb.put(buttonState);
        bb.put(buttonKey);
        bb.put(modifier);
        bb.put(keyState);
        bb.putShort(scanCode);
        bb.putShort(vkCode);
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createTouchEvent(byte action, byte flags, byte touchCount, float x, float y) {
        // A 28-byte payload: the code, a zero byte, action, flags and touch count, two big-endian
        // IEEE 754 floats, the sequence, then the timestamp.
        ByteBuffer bb = ByteBuffer.allocate(28);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x22);

        bb.put((byte)0x00);
        bb.put(action);
        bb.put(flags);
        bb.put(touchCount);
        bb.putFloat(x);
        bb.putFloat(y);
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createPointerEvent(byte actionFlags, byte button, byte direction, short x, short y) {

        ByteBuffer bb = ByteBuffer.allocate(24);
        bb.order(ByteOrder.BIG_ENDIAN);
        // 35 decimal is the same value as 0x23, the code createButtonEvent writes. The 24-byte
        // layout here has a zero byte, three flag bytes and two 2-byte coordinates.
        bb.putInt(35);

        bb.put((byte)0);
        bb.put(actionFlags);
        bb.put(button);
        bb.put(direction);
        bb.putShort(x);
        bb.putShort(y);
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createMotionEvent(byte rotationAngle, byte eventType, final MotionEvent event,
                                           int viewWidth, int viewHeight, boolean mouseMode, float xOffset, float yOffset, int touchId) {
        // In mouse mode exactly one point is sent and the MotionEvent is never read, so event may
        // be null there. Otherwise the event's pointer count is used.
        int pointerCount = mouseMode ? 1 : event.getPointerCount();
        // 18 fixed bytes plus 11 per point. For example, two pointers give 18 + 22 = 40 payload
        // bytes, and 48 once wrapped.
        ByteBuffer bb = ByteBuffer.allocate(4 + 1 + 1 + 4 + 8 + (pointerCount * (1 + 1 + 1 + 4 + 4)));
        bb.order(ByteOrder.BIG_ENDIAN);



        bb.putInt(0x21);
        bb.put((byte)(0x01));
        bb.put((byte)(pointerCount));
        if (mouseMode) {
            // a single point built from the given offsets
            float x = MobileGameTouchDispatcher.convertX(xOffset, yOffset, viewWidth, viewHeight);
            float y = MobileGameTouchDispatcher.convertY(xOffset, yOffset, viewWidth, viewHeight);
            // The point is built from the given offsets with touchId as its id, truncated to a
            // byte. rotationAngle lands in the second byte of the point, the slot writeTouchPoint
            // calls pointerIndex.
            writeTouchPoint(bb, (byte) touchId, rotationAngle, eventType, x, y);
        } else {
            for (int i = 0; i < event.getPointerCount(); i++) {
                float x = MobileGameTouchDispatcher.convertX(event.getX(i), event.getY(i), viewWidth, viewHeight);
                float y = MobileGameTouchDispatcher.convertY(event.getX(i), event.getY(i), viewWidth, viewHeight);
                // Each pointer is sent under its own pointer id, not its index, so the id stays
                // stable as other fingers lift.
                writeTouchPoint(bb, (byte) event.getPointerId(i), rotationAngle, eventType, x, y);
            }
        }
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createSensorData(float value1, float value2, float value3) {
        // A 20-byte payload: the code, a zero 2-byte sensor type, byte 0x04, byte 12 (the float
        // data length), then three floats. value2 is written before value1.
        ByteBuffer bb = ByteBuffer.allocate(4 + 2 + 1 + 1 + 12);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x25); // code 37
        bb.putShort((short)0);
        bb.put((byte)0x04);
        bb.put((byte)12);
        bb.putFloat(value2);  // data[0]
        bb.putFloat(value1);  // data[1]
        bb.putFloat(value3);  // data[2]

        return wrapPacket((short)0x0206, bb).array();
    }

    private static ByteBuffer wrapPacket(short packetType, ByteBuffer payload) {
        // wrapPacket's result has 8 + capacity bytes. For a 5-byte payload, the little-endian
        // header is the type, then 9 (4 + 5) as a short, then 5 as an int; 13 bytes in all. A
        // payload above 65531 bytes wraps the 2-byte length.
        ByteBuffer packet = ByteBuffer.allocate(4 + 4 + payload.capacity());
        packet.order(ByteOrder.LITTLE_ENDIAN);
        packet.putShort(packetType);
        packet.putShort((short)(4 + payload.capacity()));

        packet.putInt(payload.capacity());
        // array() copies the whole backing array whatever the payload's position, so bytes never
        // written go out as zeros. The payload must be array-backed, as ByteBuffer.allocate gives.
        packet.put(payload.array());

        return packet;
    }

    public static byte[] createStateSync(boolean againSend, boolean slideUp) {
        // Returns null when the session already records a sent sync, so callers must handle null.
        if (DataCenter.getInstance().getLsSession().isStateSyncSent()) {
            return null;
        }
        // The flag is set before the packet is built, so a second call returns null even if this
        // packet is never sent.
        DataCenter.getInstance().getLsSession().setStateSyncSent(true);
        ByteBuffer bb = ByteBuffer.allocate(18);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x11);
        bb.put((byte)(againSend ? 1 : 0));
        bb.put((byte)(slideUp ? 1 : 0));
        // Unlike the input builders, the sequence and timestamp are written here without
        // ByteUtils.reverseBytes, in plain big-endian order.
        bb.putInt(sequence++);
        bb.putLong(System.currentTimeMillis());
        return wrapPacket((short)0x0304, bb).array();
    }

    public static byte[] createValueArray(ReportPacket packet) {
        // 26 fixed bytes (code, report type, source id, two 8-byte sequence bounds, element size,
        // element count) plus the values. For example, elementSize 4 and elementCount 3 give 26 +
        // 12 = 38.
        int packetLength = 24 + 2 + packet.elementSize * packet.elementCount;

        ByteBuffer bb = ByteBuffer.allocate(packetLength);

        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x35);
        bb.put(packet.reportType);
        bb.putShort(packet.sourceId);
        bb.putLong(packet.startSeq);
        bb.putLong(packet.endSeq);

        bb.put(packet.elementSize);
        bb.putShort(packet.elementCount);

        // each value is written with the width given by elementSize
        for (int i = 0; i < packet.elementCount; ++i) {
            // Only the array that matches elementSize is read, and it must hold at least
            // elementCount entries. Any other elementSize writes nothing in the loop, leaving the
            // value bytes zero.
            if (packet.elementSize == 0x01) bb.put(packet.byteValues[i]);
            if (packet.elementSize == 0x02) bb.putShort(packet.shortValues[i]);
            if (packet.elementSize == 0x04) bb.putInt(packet.intValues[i]);
            if (packet.elementSize == 0x08) bb.putLong(packet.longValues[i]);
        }

        return wrapPacket((short)0x0210, bb).array();
    }

    public static byte[] createCodecProfile(int codecProfile) {
        // Each call is logged with the profile value.
        VIULogger.water(VIULogger.INFO, "PacketCreator", "send codecProfile:" + codecProfile);
        ByteBuffer buf = ByteBuffer.allocate(5);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.putInt(0x43);
        buf.put((byte)codecProfile);
        return wrapPacket((short)0x0401, buf).array();
    }

    public static byte[] createAxisData(short sensorType, byte valueCount, float... eventValues) {
        // Maps the value count to a report mode: 4 gives 3, 2 gives 2, 1 gives 1, and any other
        // count, 3 included, gives 0.
        int reportMode = 0;
        if (valueCount == 4) {
            reportMode = 3;
        } else if (valueCount == 2) {
            reportMode = 2;
        } else if (valueCount == 1) {
            reportMode = 1;
        }

        // There is room for exactly three floats. Fewer values, or null varargs, leave trailing
        // zeros, while a fourth float throws BufferOverflowException even though valueCount 4
        // selects mode 3.
        int bufferCapacity = 4 + 2 + 1 + 1 + 12;
        ByteBuffer bb = ByteBuffer.allocate(bufferCapacity);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x25);            // code 37
        bb.putShort(sensorType);
        bb.put((byte)reportMode);
        // Constant 3, written whatever valueCount is.
        bb.put((byte)3);
        if (eventValues != null) {
            for (int i = 0; i < eventValues.length; ++i) {
                bb.putFloat(eventValues[i]);
            }
        }

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createTextPacket(String event) {
        // Code 0x35 is the same as in createValueArray, but it goes under outer type 0x0206
        // instead of 0x0210. The text is encoded with the default charset, and getBytes is called
        // twice with the same result.
        ByteBuffer bb = ByteBuffer.allocate(4 + event.getBytes().length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x35);
        bb.put(event.getBytes());
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createLockRequest(int value) {
        int size = 5;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x4A);
        // Only the low byte of the int is sent; for example, 300 goes out as 44. The same holds
        // for createPresetRequest and createCursorPacket.
        bb.put((byte)value);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createPresetRequest(int value) {
        int size = 5;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x46);
        bb.put((byte)value);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createCursorPacket(int value) {
        VIULogger.water(VIULogger.INFO, "PacketCreator", "send cursor:" + value);
        int size = 5;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x44);
        bb.put((byte)value);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createMouseSensitivity(int value) {
        int size = 6;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x41);
        // Only the low 16 bits of the sensitivity are sent.
        bb.putShort((short)value);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createYuvData(int y, int u, int v) {
        int size = 7;
        // Logged at WATER level on every call; y, u and v are each truncated to one byte.
        VIULogger.water(VIULogger.WATER, "PacketCreator", "createYUVData: y" + y + ",u" + u + ",v:" + v);
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x47);
        bb.put((byte)y);
        bb.put((byte)u);
        bb.put((byte)v);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createRegionUpdate(int x, int y, int w, int h) {
        int size = 16;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x45);
        // The wire order is the code, width as a 4-byte int, then height, x and y as 2-byte
        // values, then two zero bytes. This differs from the parameter order.
        bb.putInt(w);
        bb.putShort((short)h);
        bb.putShort((short)x);

        bb.putShort((short)y);
        bb.put((byte)0X00);
        bb.put((byte)0X00);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createMtuConfig(int value) {
        int size = 6;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x24);
        // The MTU value is truncated to 16 bits under code 0x24.
        bb.putShort((short)value);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createSessionToggle() {
        int size = 7;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x29);
        bb.put((byte)0x02);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createPingRequest() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.BIG_ENDIAN);
        // Two ints, 12 and 0x20, under packet type 0x0602, the same type createPingAck uses.
        bb.putInt(12);
        bb.putInt(0x20);
        return wrapPacket((short)0x0602, bb).array();
    }

    public static byte[] createPingAck() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(10);
        return wrapPacket((short)0x0602, bb).array();
    }

    public static byte[] createSizeRequest(short w, short h, byte fps) {

        // Only an fps of 8 is changed, to 9, before encoding.
        if (fps == 8) {
            fps += 1;
        }

        ByteBuffer bb = ByteBuffer.allocate(24);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(8);
        // reverse followed by a big-endian put leaves fps in little-endian byte order; fps 60 goes
        // out as 3C 00 00 00. The & 0xff makes byte values above 127 count as 128..255.
        bb.putInt(reverse(fps & 0xff));
        bb.putShort(w);
        bb.putShort(h);
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createBitrateAdjust(BitrateAdjustMode mode) {
        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x49);
        // The wire value is the enum's declaration position, so reordering BitrateAdjustMode
        // changes what is sent. A null mode throws NullPointerException.
        bb.put((byte)(mode.ordinal()));
        return wrapPacket((short)0x0401, bb).array();
    }
    public static byte[] createQualityRequest(int level) {
        int size = 5 + 2;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x29);
        bb.put((byte)0x04);
        // The level is truncated to 16 bits after sub-command 0x04.
        bb.putShort((short)level);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createDisplayModeRequest(int displayModel) {
        int size = 5 + 2;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x29);
        bb.put((byte)0x05);
        bb.putShort((short)displayModel);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createStatusQuery() {
        int size = 5;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x48);
        bb.put((byte)0x02);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createSwitchQuery() {
        int size = 5;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x48);
        bb.put((byte)0x03);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createAudioFrame(byte[] data, long ts) {
        // A 16-byte header: code 0x01, the 8-byte timestamp and four fixed bytes, followed by the
        // audio data. It goes under outer type 0x0208, which createAckFlag shares.
        int size = 16 + data.length;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x01);
        bb.putLong(ts);
        bb.put((byte)0x0a);
        bb.put((byte)0x04);
        bb.put((byte)0x01);
        bb.put((byte)0x00);

        bb.put(data);
        return wrapPacket((short)0x0208, bb).array();
    }

    public static byte[] createRawPayload(byte[] p) {
        int size = 4 + p.length;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x32);
        bb.put(p);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createAckFlag(boolean flag) {
        int size = 4;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        // true sends code 0x2 and false sends 0x3; the payload is just that 4-byte code.
        bb.putInt(flag ? 0x2 : 0x3);

        return wrapPacket((short)0x0208, bb).array();
    }

    public static byte[] createInputCommand(short vk, byte buttonStatus, byte scanCode) {
        int size = 4 + 1 + 4 + 2 + 1 + 2 + 4 + 8;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The buffer is little-endian, so reverse(0xa) goes out as 00 00 00 0A, the same bytes a
        // big-endian putInt(0xa) gives. The later fields, the sequence and timestamp included,
        // stay little-endian.
        bb.putInt(reverse(0xa));
        bb.put(buttonStatus);
        // Four zero bytes separate the status from the VK code, and two zero bytes follow the scan
        // code, for 26 bytes in all.
        bb.putInt(0x00);
        bb.putShort(vk);
        bb.put(scanCode);
        bb.putShort((short)0x00);
        bb.putInt(sequence++);
        bb.putLong(System.currentTimeMillis());

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createControllerLayout(short w, short h, short leftX, byte leftY, byte rightFlag, short rightX, short rightY, short maxWidth, short maxHeight) {
        ByteBuffer bb = ByteBuffer.allocate(46);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The same reverse trick puts the code on the wire as 00 00 00 1E, with the rest of the
        // 46-byte payload little-endian.
        bb.putInt(reverse(0x1e));

        int textIndex = 0x0c;
        bb.putInt(textIndex);
        // key evaluates to 26. It is followed by w, h and the fixed value 20.
        short key = 13 * 2;
        bb.putShort(key);
        bb.putShort(w);
        bb.putShort(h);
        bb.putShort((short)20);
        bb.putShort(leftX);
        bb.put(leftY);
        bb.put(rightFlag);
        bb.putShort(rightX);
        bb.putShort(rightY);
        bb.putShort(maxWidth);
        bb.putShort(maxHeight);
        // The fixed int 0x9c and short 0x55 are written little-endian, just before the raw
        // sequence and timestamp.
        bb.putInt(0x9c);
        bb.putShort((short)0x55);
        // sequence number
        bb.putInt(sequence++);
        // timestamp
        bb.putLong(System.currentTimeMillis());

        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createDataPacket(byte[] data) {
        int size = 4 + data.length;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x36);
        bb.put(data);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createResumeRequest() {
        int size = 5 + 2;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x29);
        bb.put((byte)0x01);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createClipboardPacket(byte[] data) {
        int size = 7 + data.length;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x28);
        bb.put((byte)0x01);
        // The 2-byte length lets the receiver find the end of the clipboard data, for 7 +
        // data.length bytes in all.
        bb.putShort((short)data.length);
        bb.put(data);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createLinkId(int id) {
        int linkidInt = 0x40;
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(linkidInt);
        // The id is sent as a full 4-byte big-endian int after code 0x40.
        bb.putInt(id);

        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createResolutionAdjust(int width, int height) {
        VIULogger.water(VIULogger.WATER, "PacketCreator", "createResolutionAdjust width: " + width + ", height: " + height);
        int resolutionReset = 0x42;
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(resolutionReset);
        // Width and height are truncated to 16 bits; values above 32767 turn negative.
        bb.putShort((short) width);
        bb.putShort((short) height);

        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createStreamData(long timestamp, byte framesType, short width, short height, short headerFlag, byte channelFlag, short credits, short displayUpdateFlags, byte[] framesData) {
        // constants
        int headerSize = 0x18;

        // build layout
        int packetCount = 1;
        // The 24-byte header holds the count 1, the 8-byte timestamp, the frame type, width,
        // height, header flag, channel flag, credits and display flags, followed by the frame
        // data.
        ByteBuffer bb = ByteBuffer.allocate(headerSize + framesData.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(packetCount);
        bb.putLong(timestamp);
        bb.put(framesType);
        bb.putShort(width);
        bb.putShort(height);
        bb.putShort(headerFlag);
        bb.put(channelFlag);
        bb.putShort(credits);
        bb.putShort(displayUpdateFlags);
        bb.put(framesData);

        // packet
        return wrapPacket((short)0x20a, bb).array();
    }

    public static byte[] createTimeSync(long currentTimeMillis) {
        int responeSize = 8;
        ByteBuffer bb = ByteBuffer.allocate(responeSize);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The payload is only the time as a little-endian long, unlike most payloads here, under
        // type 0x0601.
        bb.putLong(currentTimeMillis);
        return wrapPacket((short)0x0601, bb).array();
    }

    public static byte[] createScrollCommand(byte value) {
        // Only value 1 scrolls by +120; any other value, 0 included, gives -120.
        int wheel_offset = value == 1 ? 120 : -120;
        int mouseHeaderSize = 0x1a;
        int flagsIdentifyMouse = 10;
        short eventButtonId = 10;
        // A 26-byte payload: code 10, button id 10, three zero bytes, the 2-byte wheel offset,
        // four zero bytes, the sequence, then the timestamp.
        ByteBuffer bb = ByteBuffer.allocate(mouseHeaderSize);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(flagsIdentifyMouse);
        bb.put((byte) eventButtonId);
        bb.put(new byte[]{0, 0, 0});
        bb.putShort((short) wheel_offset);
        byte[] padding = new byte[2];
        bb.put(padding);
        bb.put(padding);
        bb.putInt(ByteUtils.reverseBytes(sequence++));
        bb.putLong(ByteUtils.reverseBytes(System.currentTimeMillis()));

        return wrapPacket((short)0x0206, bb).array();
    }

    /**
     * Appends one 11-byte point at the buffer's current position and returns the same buffer, so
     * callers must reserve 11 bytes per point. Pointer id 3 goes out as 0x83, and an id that
     * already has the high bit set is unchanged.
     */
    public static ByteBuffer writeTouchPoint(ByteBuffer buffer, byte pointerId, byte pointerIndex, byte action, float x, float y) {
        // touch pointer ID with the high bit set
        buffer.put((byte) (pointerId | 0x80));
        buffer.put(pointerIndex);
        buffer.put(action);
        buffer.putFloat(x);
        buffer.putFloat(y);
        return buffer;
    }

    // Swaps the byte order of a 32-bit value.
    private static int reverse(int value) {
        int mask = 0x000000FF;
        // For example, 0x0000001E becomes 0x1E000000.
        return (value >> 24) & mask | ((value & mask) << 24) | ((value >> 8) & mask) << 16 | ((value >> 16) & mask) << 8;
    }

    // ---- Stream settings (0x0401), codes after the ones above: 0x4B frame rate, 0x4C stream
    // params, 0x4D volume, 0x4E game state, 0x4F recording, 0x50 input-type query.

    /**
     * The frame rate in frames per second, as StreamState keeps it for the enum.
     */
    public static byte[] createFrameRateAdjust(PlayFrameRate frameRate) {
        // F120 maps to 120 and F60 to 60; every other value, null included, falls through to 30.
        int fps = frameRate == PlayFrameRate.F120 ? 120 : frameRate == PlayFrameRate.F60 ? 60 : 30;
        ByteBuffer bb = ByteBuffer.allocate(4 + 2);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x4B);
        bb.putShort((short) fps);
        return wrapPacket((short)0x0401, bb).array();
    }

    public static byte[] createStreamParamsData(int width, int height, int bitrateKbps, int fps) {
        // A 14-byte payload; width, height and fps are truncated to 16 bits, while the bitrate
        // keeps all 32.
        ByteBuffer bb = ByteBuffer.allocate(4 + 2 + 2 + 4 + 2);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x4C);
        bb.putShort((short) width);
        bb.putShort((short) height);
        bb.putInt(bitrateKbps);
        bb.putShort((short) fps);
        return wrapPacket((short)0x0401, bb).array();
    }

    /**
     * Volume 0 to 100.
     */
    public static byte[] createVolumeData(int volume) {
        // The volume is truncated to 16 bits, which the 0 to 100 range fits.
        return createFlagCommand(0x4D, 0x01, volume);
    }

    /**
     * Asks for the game's volume; the answer comes back as a volume packet.
     */
    public static byte[] createGetVolume() {
        return createFlagCommand(0x4D, 0x00, 0);
    }

    /**
     * 0 pauses the game, 1 resumes it.
     */
    public static byte[] createGameState(int state) {
        return createFlagCommand(0x4E, 0x00, state);
    }

    public static byte[] createStartRecording() {
        return createFlagCommand(0x4F, 0x00, 0);
    }

    public static byte[] createStopRecording() {
        return createFlagCommand(0x4F, 0x01, 0);
    }

    public static byte[] createPauseRecording() {
        return createFlagCommand(0x4F, 0x02, 0);
    }

    public static byte[] createResumeRecording() {
        return createFlagCommand(0x4F, 0x03, 0);
    }

    public static byte[] createQueryInputType() {
        return createFlagCommand(0x50, 0x00, 0);
    }

    /**
     * Payload: the code (4 bytes), a sub-command byte and a 2-byte value.
     */
    private static byte[] createFlagCommand(int code, int subCommand, int value) {
        // A 7-byte payload; for example, createVolumeData(50) gives 00 00 00 4D 01 00 32 before
        // wrapping.
        ByteBuffer bb = ByteBuffer.allocate(4 + 1 + 2);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(code);
        bb.put((byte) subCommand);
        bb.putShort((short) value);
        return wrapPacket((short)0x0401, bb).array();
    }

    // ---- Input (0x0206): 0x37 soft keyboard, 0x38 activity extra, 0x39 input cover, 0x3A paste.

    public static byte[] createDismissPacket() {
        return createImeCommand(0x00, new byte[0]);
    }

    public static byte[] createEnterPacket() {
        return createImeCommand(0x01, new byte[0]);
    }

    public static byte[] createInsertPacket(byte[] text) {
        return createImeCommand(0x02, text);
    }

    public static byte[] createDeletePacket(int length) {
        // A new ByteBuffer defaults to big-endian, so a length of 5 becomes 00 00 00 05.
        return createImeCommand(0x03, ByteBuffer.allocate(4).putInt(length).array());
    }

    public static byte[] createKeyboardHeightPacket(int height) {
        return createImeCommand(0x04, ByteBuffer.allocate(4).putInt(height).array());
    }

    public static byte[] createAndroidEventCodePacket(int code) {
        return createImeCommand(0x05, ByteBuffer.allocate(4).putInt(code).array());
    }

    /**
     * Payload: 0x37, the sub-command byte, the data length (2 bytes), then the data.
     */
    private static byte[] createImeCommand(int subCommand, byte[] data) {
        // With empty data, as for dismiss and enter, the payload is 7 bytes ending in a zero
        // length.
        ByteBuffer bb = ByteBuffer.allocate(4 + 1 + 2 + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(0x37);
        bb.put((byte) subCommand);
        bb.putShort((short) data.length);
        bb.put(data);
        return wrapPacket((short)0x0206, bb).array();
    }

    public static byte[] createActivityExtraData(String actionData) {
        // The action data is encoded with the platform default charset.
        return createLengthPrefixed(0x38, actionData.getBytes());
    }

    public static byte[] createInputCoverData(byte[] text) {
        return createLengthPrefixed(0x39, text);
    }

    public static byte[] createPasteData(byte[] text) {
        return createLengthPrefixed(0x3A, text);
    }

    private static byte[] createLengthPrefixed(int code, byte[] data) {
        // 6 + data.length bytes; data above 65535 bytes wraps the 2-byte length.
        ByteBuffer bb = ByteBuffer.allocate(4 + 2 + data.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(code);
        bb.putShort((short) data.length);
        bb.put(data);
        return wrapPacket((short)0x0206, bb).array();
    }
}
