package com.draletro.core.utils;

/**
 * Byte-order and hex helpers of the control packets.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * These and the reverseBytes overloads all swap byte order, e.g. reverseInt(0x01020304) is
     * 0x04030201.
     */
    public static short reverseShort(short value) {
        return Short.reverseBytes(value);
    }

    public static int reverseInt(int value) {
        return Integer.reverseBytes(value);
    }

    public static long reverseLong(long value) {
        return Long.reverseBytes(value);
    }

    public static short reverseBytes(short value) {
        return Short.reverseBytes(value);
    }

    public static int reverseBytes(int value) {
        return Integer.reverseBytes(value);
    }

    public static long reverseBytes(long value) {
        return Long.reverseBytes(value);
    }

    /**
     * The byte read as unsigned, 0 to 255.
     */
    public static int byteToInt(byte value) {
        // The mask undoes sign extension: byte 0xff gives 255, not -1.
        return value & 0xff;
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the ones a negative byte shifts in; 0xab gives "ab".
            // Two lower-case digits per byte, no separator.
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Index of the first occurrence of pattern in data, or -1.
     */
    public static int indexOfBytes(byte[] data, byte[] pattern) {
        // An empty pattern gives -1, not 0.
        if (data == null || pattern == null || pattern.length == 0 || pattern.length > data.length) {
            return -1;
        }
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
