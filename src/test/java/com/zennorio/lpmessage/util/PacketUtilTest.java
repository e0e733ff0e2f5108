package com.zennorio.lpmessage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Packet framing: a 12-byte big-endian head (type, sequence, time) before the text, and the
 * response made from a request's head.
 */
public class PacketUtilTest {

    @Test
    public void requestFramesTextAndResponseKeepsItsId() {
        byte[] packet = PacketUtil.encodePacket("hello");
        // 17 bytes = the 12-byte head plus the 5 bytes of "hello".
        assertEquals(17, packet.length);
        // Type 2 is a request. The response made from it below reads as a response type.
        assertEquals(2, PacketUtil.readType(packet));
        assertTrue(PacketUtil.isValidType(PacketUtil.readType(packet)));
        assertFalse(PacketUtil.isResponseType(PacketUtil.readType(packet)));

        ByteBuffer head = ByteBuffer.wrap(packet);
        head.getShort();
        short seq = head.getShort();
        long time = head.getLong();
        String[] decoded = PacketUtil.decodePacket(packet);
        // The id is the hex sequence and hex time joined by "-". The sequence stays at or below
        // 0x3FFF, so toHexString never sign-extends it.
        assertEquals(Integer.toHexString(seq) + "-" + Long.toHexString(time), decoded[0]);
        assertEquals("hello", decoded[1]);

        byte[] response = PacketUtil.markAsResponse(packet);
        // A response is the head alone. The text is dropped and decodes as "".
        assertEquals(12, response.length);
        assertTrue(PacketUtil.isResponseType(PacketUtil.readType(response)));
        assertEquals(decoded[0], PacketUtil.getPacketId(response));
        assertEquals("", PacketUtil.decodePacket(response)[1]);
    }

    @Test
    public void shortPacketsAreRejectedAndSequenceWrapsAfter3fff() {
        // 11 bytes cannot hold a head. The type reads as 0, decoding gives null, and the response
        // is empty.
        byte[] shortPacket = new byte[11];
        assertEquals(0, PacketUtil.readType(shortPacket));
        assertFalse(PacketUtil.isValidType((short) 0));
        assertFalse(PacketUtil.isValidType((short) 4));
        assertNull(PacketUtil.decodePacket(shortPacket));
        assertArrayEquals(new byte[0], PacketUtil.markAsResponse(shortPacket));

        short seq = 0;
        // At most 0x4000 draws to reach 0x3FFF. The next sequence is 1, not 0.
        for (int i = 0; i <= 0x3FFF && seq != 0x3FFF; i++) {
            seq = ByteBuffer.wrap(PacketUtil.encodePacket("x")).getShort(2);
        }
        assertEquals(0x3FFF, seq);
        assertEquals(1, ByteBuffer.wrap(PacketUtil.encodePacket("x")).getShort(2));
    }
}
