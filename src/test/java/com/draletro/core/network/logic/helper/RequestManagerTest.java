package com.draletro.core.network.logic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Replies find their request by id (or by command when the id is empty); unanswered requests are
 * resent and finally time out.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final List<NetworkError> sent = new ArrayList<>();
    private final List<Object> responses = new ArrayList<>();
    private final List<NetworkError> timeouts = new ArrayList<>();

    /**
     * Resends are recorded here instead of being written to a channel.
     */
    private final RequestManager manager = new RequestManager(NetworkConfig.ChannelType.ACC) {
        @Override
        public void send(NetworkError request) {
            sent.add(request);
        }
    };

    private final NetworkApi.NetworkCallback callback = new NetworkApi.NetworkCallback() {
        @Override
        public void onResponse(int cmdType, Object response, NetworkError request) {
            responses.add(response);
        }

        @Override
        public void onTimeout(NetworkError request) {
            timeouts.add(request);
        }
    };

    /**
     * ParsedMessage is an inner class, so it needs an enclosing MessageParser to be created.
     */
    private MessageParser.ParsedMessage reply(String requestId, int cmd, Object payload) {
        MessageParser.ParsedMessage message = new MessageParser().new ParsedMessage();
        message.requestId = requestId;
        message.cmdType = cmd;
        message.payload = payload;
        return message;
    }

    @Test
    public void repliesMatchByIdOrElseByCommand() {
        NetworkError byId = new NetworkError("a", 7, new byte[0], callback, 10000);
        NetworkError byCmd = new NetworkError("b", 33, new byte[0], callback, 10000);
        manager.addRequest(byId);
        manager.addRequest(byCmd);

        // The reply has command 8, not 7, but matches by id; a request is removed once answered,
        // so the same id again finds nothing.
        assertTrue(manager.dispatchResponse(reply("a", 8, "launch")));
        assertFalse(manager.dispatchResponse(reply("a", 8, "again")));
        // With an empty id the reply's command decides: 34 answers the request sent as 33, and
        // only once.
        assertTrue(manager.dispatchResponse(reply("", 34, "alloc")));
        assertFalse(manager.dispatchResponse(reply("", 34, "alloc")));

        assertEquals(2, responses.size());
        assertEquals("launch", responses.get(0));
        assertEquals("alloc", responses.get(1));
    }

    @Test
    public void unansweredRequestsAreResentThenTimedOut() {
        // Arguments are id, command, body, callback and timeout in ms. Sent 4000 ms ago, this one
        // is due for a resend but far from its 9000 ms timeout.
        NetworkError due = new NetworkError("r", 5, new byte[0], callback, 9000);
        due.lastSendTime -= 4000;
        NetworkError noRetry = new NetworkError("s", 21, new byte[0], callback, 9000);
        // Same age as the one above, but with retry off it is neither resent nor timed out.
        noRetry.retryEnabled = false;
        noRetry.lastSendTime -= 4000;
        NetworkError expired = new NetworkError("t", 9, new byte[0], callback, 1000);
        // Started a full timeout (1000 ms) ago, so it expires: onTimeout is called and it is
        // removed, so the late reply below finds nothing.
        expired.startTime -= 1000;
        manager.addRequest(due);
        manager.addRequest(noRetry);
        manager.addRequest(expired);

        manager.checkTimeouts();

        assertEquals(1, sent.size());
        assertSame(due, sent.get(0));
        assertEquals(1, timeouts.size());
        assertSame(expired, timeouts.get(0));
        assertFalse(manager.dispatchResponse(reply("t", 10, "late")));
    }
}
