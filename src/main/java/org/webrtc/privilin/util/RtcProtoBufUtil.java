/*
 * Builds framed binary messages for an input-method status notice. A registered HmProtoCallback
 * supplies the body for a StatusType. getContent puts in front of it a fixed 6-byte header, the
 * total frame length as a 4-byte little-endian int and a 4-byte business code, so the body starts
 * at offset 14. With no callback registered, getIMStatusData logs and returns null.
 */
package org.webrtc.privilin.util;

import org.webrtc.Logging;
import org.webrtc.privilin.listeners.HmProtoCallback;

public class RtcProtoBufUtil {

    public static final String GSPROXY_SDP = "gsproxy_sdp";

    /**
     * Static and shared by all callers; the last registration wins.
     */
    private static HmProtoCallback mProtoCallback;

    private static final String TAG = RtcProtoBufUtil.class.getSimpleName();

    public static final String MSG_PONG = "pong:";
    public static final String MSG_BITRATEMODIFIEDTO = "BitrateModifiedTo:";

    public static final byte[] PROTO_COMM_HEADER = new byte[]{0x43, 0x55, 0x50, 0x4B, 0x01, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_KEYBOARD_KEY = new byte[]{0x06, 0x01, 0x00, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_KEYBOARD_INPUT = new byte[]{0x06, 0x01, 0x02, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_INPUT_MI_IME = new byte[]{0x06, 0x01, 0x01, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_INPUT_MI_IME_NOTIFY = new byte[]{0x06, 0x01, 0x03, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_6350 = new byte[]{0x06, 0x03, 0x05, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_6480 = new byte[]{0x06, 0x04, 0x08, 0x00};
    public static final byte[] PROTO_BUSINESS_CODE_64B0 = new byte[]{0x06, 0x04, 0x0B, 0x00};


    private RtcProtoBufUtil() {

    }

    public static void registerCallback(HmProtoCallback callback) {
        mProtoCallback = callback;
    }

    public enum StatusType {
        STATUS_HIDE,
        STATUS_SHOW;
    }

    public static byte[] getIMStatusData(StatusType statusType) {
        Logging.d(TAG, "statusType:" + statusType);
        if (mProtoCallback == null) {
            Logging.e(TAG, "mProtoCallback is null, getIMStatusData Failed.");
            return null;
        }
        byte[] body = mProtoCallback.handleProtoResult(statusType);
        // The callback's body must be non-null, because getContent reads its length.
        return getContent(PROTO_BUSINESS_CODE_INPUT_MI_IME_NOTIFY, body);
    }

    private static byte[] getContent(byte[] businessCode, byte[] body) {
        int bodyLength = body.length;
        // Example: a 6-byte body gives a 20-byte frame, whose length field at offsets 6 to 9 holds
        // 14 00 00 00.
        byte[] result = new byte[14 + bodyLength];
        byte[] size = getBufferSize(14 + bodyLength);

        // The copies rely on the header having 6 bytes and the business code 4, true for every
        // constant shown.
        System.arraycopy(PROTO_COMM_HEADER, 0, result, 0, 6);
        System.arraycopy(size, 0, result, 6, 4);//buffer size
        System.arraycopy(businessCode, 0, result, 10, 4);//proto type
        System.arraycopy(body, 0, result, 14, body.length);//content

        return result;
    }

    private static byte[] getBufferSize(int size) {
        // 使用小端序模式编码：低字节在前，高字节在后
        return little_intToByte(size, 4);//4;buffer size:4
    }

    static byte[] little_intToByte(int number, int byteCount) {
        byte[] result = new byte[byteCount];
        // 使用小端序模式编码：低字节在前，高字节在后
        if (byteCount == 1) {
            result[0] = (byte) (number & 0xFF);
        } else if (byteCount == 2) {
            result[0] = (byte) (number & 0xFF);
            result[1] = (byte) ((number & 0xFF00) >> 8);
        } else {
            result[0] = (byte) (number & 0xFF);
            result[1] = (byte) ((number & 0xFF00) >> 8);
            result[2] = (byte) ((number & 0xFF0000) >> 16);
            // The cast to byte keeps only the low 8 bits, so the sign fill from the shift does not
            // matter; 0x12345678 becomes 78 56 34 12.
            result[3] = (byte) ((number & 0xFF000000) >> 24);
        }
        return result;
    }

}
