package com.draletro.lpestimate.util;

public class ByteArrayUtil {

    /**
     * @return index of the first occurrence of sub in source, or -1
     */
    public static int indexOf(byte[] source, byte[] sub) {
        // Checks every start offset in turn. An empty sub matches at 0, and a sub longer than
        // source gives -1. Source {1,2,3,2,3} with sub {2,3} gives 1.
        outer:
        for (int i = 0; i <= source.length - sub.length; i++) {
            for (int j = 0; j < sub.length; j++) {
                if (source[i + j] != sub[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * @return a new array with the first dstLen bytes of dst followed by the first srcLen of src
     */
    public static byte[] append(byte[] dst, byte[] src, int dstLen, int srcLen) {
        // A new array each time; both inputs are left as they are. Lengths past either array make
        // arraycopy throw. dstLen 3 and srcLen 2 give 5 bytes.
        byte[] result = new byte[dstLen + srcLen];
        System.arraycopy(dst, 0, result, 0, dstLen);
        System.arraycopy(src, 0, result, dstLen, srcLen);
        return result;
    }
}
