package com.draletro.core.utils;

/**
 * Decrypts the init_params a host app hands to prepareForParams. The cipher and key of that
 * payload are not part of this source, so decrypt() gives back no data and the caller reports the
 * parameters as missing.
 */
public class CipherUtils {

    private static final CipherUtils instance = new CipherUtils();

    public static CipherUtils getInstance() {
        return instance;
    }

    /**
     * Ignores data; every call, even with null, returns a new empty array.
     */
    public byte[] decrypt(byte[] data) {
        return new byte[0];
    }
}
