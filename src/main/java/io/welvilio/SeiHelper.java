/*
 * Finds a send timestamp at the tail of an encoded H.264 or H.265 frame and reports how old it is.
 * handleSeiData jumps to a fixed offset before the frame length. isH264SeiData or isH265SeiData
 * then consumes the expected start code and NAL header bytes. handleSeiInner reads the timestamp,
 * reports the delay and restores the buffer. The caller's position is put back on both the found
 * and not-found paths.
 */
package io.welvilio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SeiHelper {
    // 8字节序列号 + 8字节timeSeq + 8字节发送时间 = 24, h264里还需要7字节sei头，h265需要8字节sei头
    public static final int H264SEILength = 32;
    public static final int H265SEILength = 33;

    public static long handleSeiData(ByteBuffer byteBuffer, VideoCodecMimeType type, int length, boolean isLittleEndianSei) {
        int currPos = byteBuffer.position();

        if (type == VideoCodecMimeType.H264 && length >= H264SEILength) {
            // The offset counts from index 0, not from the caller's position. With length 100 the
            // H.264 check starts at index 68: header at 68–73, type byte at 74 and the three longs
            // at 75–98.
            byteBuffer.position(length - H264SEILength);
            if (isH264SeiData(byteBuffer)) {
                return handleSeiInner(byteBuffer, isLittleEndianSei, currPos);
            }

        } else if (type == VideoCodecMimeType.H265 && length >= H265SEILength) {
            byteBuffer.position(length - H265SEILength);
            if (isH265SeiData(byteBuffer)) {
                return handleSeiInner(byteBuffer, isLittleEndianSei, currPos);
            }
        }

        // Reached when the codec, length or header doesn't match. The header check may already
        // have moved the position, so it is reset before 0 is returned.
        byteBuffer.position(currPos);
        return 0;
    }

    public static String toHexStringForLog(byte b[]) {
        StringBuilder output = new StringBuilder();

        if (b != null) {
            String raw;
            for (int i = 0; i < b.length; i++) {
                // 每次拿出一个byte 转int
                raw = Integer.toHexString(b[i] & 0xFF) + " ";
                // Pads single-digit values so every byte prints as two digits, e.g. 0x0A becomes
                // "0a ". A null array gives an empty string.
                if (raw.length() == 2) {
                    raw = "0" + raw;
                }
                // 将结果保存
                output.append(raw);
            }
        }
        return output.toString();
    }

    /**
     * Expects the position to sit just past the SEI header, and returns the raw send time rather
     * than the computed delay.
     */
    private static long handleSeiInner(ByteBuffer byteBuffer, boolean isLittleEndianSei, int currPos) {
        // 先取一个byte，表示type
        byteBuffer.get();
        // 再取一个long, 表示序列号
        byteBuffer.getLong();
        // 再取一个long, 表示timeSeq
        byteBuffer.getLong();

        //如果是小端模式，需要做大小端转换
        if (isLittleEndianSei) {
            // Only the send time is read in the requested order. The two longs before it are
            // skipped, so their byte order doesn't matter.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        // 最后取一个long, 表示发送时间
        long sendTime = byteBuffer.getLong();
        long delay = 0;
        // A zero send time reports a delay of 0 instead of the current clock value.
        if (sendTime != 0) {
            delay = System.currentTimeMillis() - sendTime;
        }

        VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_VIDEO_OP_DELAY, delay);

        byteBuffer.position(currPos);
        // This sets the order back to big-endian, not to whatever order the buffer had before the
        // call.
        if (isLittleEndianSei) {
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
        }
        return sendTime;
    }


    // 检查是否含有h264的SEI信息
    private static boolean isH264SeiData(ByteBuffer byteBuffer) {
        byte[] seiHeader = new byte[]{0x0, 0x0, 0x0, 0x1, 0x6, 0x5};
        for (int i = 0; i < seiHeader.length; i++) {
            try {
                byte readByte = byteBuffer.get();
                if (readByte != seiHeader[i]) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }
        }

        return true;
    }

    // 检查是否含有h265的SEI信息
    private static boolean isH265SeiData(ByteBuffer byteBuffer) {
        byte[] seiHeader = new byte[]{0x0, 0x0, 0x0, 0x1, 0x4E, 0x1, 0x5};
        for (int i = 0; i < seiHeader.length; i++) {
            try {
                byte readByte = byteBuffer.get();
                if (readByte != seiHeader[i]) {
                    return false;
                }
            } catch (IllegalStateException e) {
                return false;
            }
        }

        return true;
    }
}
