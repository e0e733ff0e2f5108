package com.controller.utils;

import com.draletro.core.controlstreamer.PacketCreator;

public class PacketCreatorUtils {

    /**
     * A text-input control packet carrying the UTF-8 bytes.
     */
    public static byte[] createByteData(byte[] data) {
        return PacketCreator.createInsertPacket(data);
    }
}
