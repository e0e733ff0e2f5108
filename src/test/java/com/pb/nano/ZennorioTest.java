package com.pb.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

/**
 * The session websocket's messages survive the wire: what one side encodes the other decodes.
 */
public class ZennorioTest {

    private static Zennorio.CommonHeader header(String requestId) {
        Zennorio.CommonHeader header = new Zennorio.CommonHeader();
        header.requestId = requestId;
        // The timestamp exceeds the int range, so it exercises 64-bit encoding.
        header.timestamp = 1700000000123L;
        header.token = "tk";
        return header;
    }

    @Test
    public void nestedAndRepeatedFieldsRoundTrip() throws Exception {
        Zennorio.CGNtfGameStatus status = new Zennorio.CGNtfGameStatus();
        status.header = header("n-17");
        status.gameStatus = 1;
        status.gameResource = new Zennorio.GameResource();
        status.gameResource.resourceIpv4Address = "127.0.0.1";
        status.gameResource.resourceIpv4Portseg = 123;
        Zennorio.PadInfo pad1 = new Zennorio.PadInfo();
        pad1.vpadId = 1;
        Zennorio.PadInfo pad2 = new Zennorio.PadInfo();
        pad2.vpadId = 2;
        pad2.dpadId = 5;
        // The second pad sets dpadId, which checks that repeated message elements keep their own
        // fields.
        status.gameResource.vpadInfo = new Zennorio.PadInfo[]{pad1, pad2};
        Zennorio.ResourceAddress spare = new Zennorio.ResourceAddress();
        spare.resourceDomain = "spare.example";
        status.gameResource.spareResourceAddress = new Zennorio.ResourceAddress[]{spare};
        status.decodeInfo = new Zennorio.DecodeInfo();
        status.decodeInfo.decodeType = 1;
        status.failureReason = new Zennorio.CommonResult();
        status.failureReason.gerrcode = 400011;

        // Encoding with toByteArray and decoding with parseFrom is the same path the two sides of
        // the wire use.
        Zennorio.CGNtfGameStatus got = Zennorio.CGNtfGameStatus.parseFrom(MessageNano.toByteArray(status));

        assertEquals(1, got.gameStatus);
        assertEquals("127.0.0.1", got.gameResource.resourceIpv4Address);
        assertEquals(123, got.gameResource.resourceIpv4Portseg);
        assertEquals(2, got.gameResource.vpadInfo.length);
        assertEquals(5, got.gameResource.vpadInfo[1].dpadId);
        assertEquals("spare.example", got.gameResource.spareResourceAddress[0].resourceDomain);
        assertEquals(1, got.decodeInfo.decodeType);
        assertEquals(400011, got.failureReason.gerrcode);
        // A nested message that was never set comes back null, not as an empty instance.
        assertNull(got.gameInfo);

        Zennorio.CGNtfGameEvent event = new Zennorio.CGNtfGameEvent();
        event.event = 6;
        // The values span varint sizes: 7 takes one byte, 1 << 40 several, and -3 is negative,
        // which int64 encodes in ten bytes.
        event.player = new long[]{7L, 1L << 40, -3L};
        assertArrayEquals(event.player, Zennorio.CGNtfGameEvent.parseFrom(MessageNano.toByteArray(event)).player);
    }

    /**
     * A server built from another protobuf stack may pack repeated numbers and add fields this
     * client does not know; both must still decode.
     */
    @Test
    public void packedRepeatedAndUnknownFieldsDecode() throws Exception {
        // 64 bytes hold every write below; only the used part is copied out afterwards.
        byte[] buf = new byte[64];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buf);
        // Field 2 is the event. Field 99 is unknown to this message and must be skipped.
        out.writeInt32(2, 13);
        out.writeString(99, "future field");
        int packedSize = CodedOutputByteBufferNano.computeInt64SizeNoTag(11L) + CodedOutputByteBufferNano.computeInt64SizeNoTag(22L);
        // Wire type 2 on field 4 is the packed form of player. Its length is precomputed: 11 and
        // 22 take one byte each, so the length is 2.
        out.writeTag(4, 2);
        out.writeRawVarint32(packedSize);
        out.writeInt64NoTag(11L);
        out.writeInt64NoTag(22L);
        // A plain element for the same field follows, and the parser must append 33 after the
        // packed 11 and 22.
        out.writeInt64(4, 33L);
        // spaceLeft gives the unused tail, so only the written bytes are parsed.
        byte[] bytes = new byte[buf.length - out.spaceLeft()];
        System.arraycopy(buf, 0, bytes, 0, bytes.length);

        Zennorio.CGNtfGameEvent got = Zennorio.CGNtfGameEvent.parseFrom(bytes);

        assertEquals(13, got.event);
        assertArrayEquals(new long[]{11L, 22L, 33L}, got.player);
        // A fresh heartbeat response encodes to zero bytes, because default values are not
        // written.
        assertEquals(0, MessageNano.toByteArray(new Zennorio.CGRspHeartbeat()).length);
    }
}
