package com.draletro.core.network.logic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.core.helper.MessageBuilder;
import com.draletro.play.api.ConnectionType;
import com.google.protobuf.nano.MessageNano;
import com.pb.nano.Zennorio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the flow sends is built by MessageBuilder, decoded as a stand-in server would, and what the
 * server answers is decoded by MessageParser.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRoundTripTest {
    private final MessageParser parser = new MessageParser();

    /**
     * Wraps a body the way a reply arrives on the wire: the command type plus the serialized
     * payload, so the parser gets exactly the bytes it would read.
     */
    private static byte[] envelope(int cmd, MessageNano body) {
        Zennorio.CGMessage message = new Zennorio.CGMessage();
        message.cmdtype = cmd;
        message.payload = MessageNano.toByteArray(body);
        return MessageNano.toByteArray(message);
    }

    /**
     * Serializes and parses again, so the assertions see only what survives the encoding, not
     * fields merely set on the Java object.
     */
    private static Zennorio.CGMessage onServer(Zennorio.CGMessage sent) throws Exception {
        return Zennorio.CGMessage.parseFrom(MessageNano.toByteArray(sent));
    }

    @Test
    public void requestsOfTheFlowDecodeOnTheServerSide() throws Exception {
        Zennorio.CGMessage hello = onServer(MessageBuilder.buildHeartbeatMessage("r5"));
        assertEquals(5, hello.cmdtype);
        assertEquals("r5", Zennorio.CGReqHeartbeat.parseFrom(hello.payload).header.requestId);

        Zennorio.CGMessage exit = onServer(MessageBuilder.buildExitGameMessage("r9", 77L));
        assertEquals(9, exit.cmdtype);
        assertEquals(77L, Zennorio.CGReqExitGame.parseFrom(exit.payload).gameId);

        Zennorio.CGMessage alloc = onServer(MessageBuilder.buildAllocVPadMessage("r33", 2, 1, ConnectionType.Remote));
        Zennorio.CGReqAllocVPad allocBody = Zennorio.CGReqAllocVPad.parseFrom(alloc.payload);
        assertEquals(33, alloc.cmdtype);
        assertEquals(2L, allocBody.vpadId);
        assertEquals(1, allocBody.vpadUsage);
        // With ConnectionType.Remote no certificate is sent, and an unset string field decodes as
        // empty.
        assertEquals("", allocBody.vpadCert);

        Zennorio.CGMessage option = onServer(MessageBuilder.buildSessionOptionMessage("r53", 30, 60, 90));
        Zennorio.SessionOption sessionOption = Zennorio.CGReqSetSessionOption.parseFrom(option.payload).sessionOption;
        assertEquals(53, option.cmdtype);
        assertEquals(30, sessionOption.heartbeatTimeout);
        assertEquals(90, sessionOption.inactiveTimeout);

        Zennorio.CGMessage status = onServer(MessageBuilder.buildStreamStatusMessage("r37", true));
        // The boolean is sent as a number: true arrives as status 1.
        assertEquals(1, Zennorio.CGCNtfStreamStatus.parseFrom(status.payload).status);
    }

    @Test
    public void repliesCarryRequestIdAndResult() {
        Zennorio.CGRspHeartbeat rsp = new Zennorio.CGRspHeartbeat();
        rsp.header = new Zennorio.CommonHeader();
        rsp.header.requestId = "r5";
        rsp.result = new Zennorio.CommonResult();
        rsp.result.errcode = 3;
        rsp.result.gerrcode = 400013;
        rsp.result.message = "late";
        rsp.period = 4000;

        // Command 6 is the heartbeat reply, one above the request's 5.
        MessageParser.ParsedMessage parsed = parser.parse(envelope(6, rsp));

        assertEquals(6, parsed.cmdType);
        assertEquals("r5", parsed.requestId);
        assertEquals(3, parsed.errCode);
        assertEquals(400013, parsed.gErrCode);
        assertEquals("late", parsed.errMessage);
        assertEquals(4000, ((Zennorio.CGRspHeartbeat) parsed.payload).period);
        // isReply stays false for a command the parser decodes; the next test shows it set for one
        // it does not know.
        assertFalse(parsed.isReply);
    }

    @Test
    public void unknownCommandsAreMarkedForListeners() {
        Zennorio.CGNtfGameStatus status = new Zennorio.CGNtfGameStatus();
        status.header = new Zennorio.CommonHeader();
        status.header.requestId = "n1";
        status.gameStatus = 1;
        // Command 99 has no decoder, so the payload is null and the header is not read: requestId
        // stays empty although the body carries "n1".
        MessageParser.ParsedMessage unknown = parser.parse(envelope(99, status));
        assertTrue(unknown.isReply);
        assertNull(unknown.payload);
        assertEquals("", unknown.requestId);
    }
}
