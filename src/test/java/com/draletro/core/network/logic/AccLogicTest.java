package com.draletro.core.network.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.TokenInvalidEvent;
import com.draletro.core.network.NetworkApi;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkError;
import com.draletro.core.network.socket.ConnInfo;
import com.google.protobuf.nano.MessageNano;
import com.pb.nano.Zennorio;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ACC channel hands what the socket receives to the right place: notifications to the
 * listeners, replies no request claims to the handlers, and a token-invalid close to the flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AccLogicTest {
    private final AccLogic logic = new AccLogic();
    private final List<Object> notified = new ArrayList<>();
    private final List<Object> unclaimed = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        logic.init();
        logic.addListener(new NetworkApi.NetworkListener() {
            @Override
            public void handleNotify(NetworkConfig.ChannelType channel, int cmdType, String msgID, Object rsp) {
                // Each notice adds three entries: cmd type, message id and body.
                notified.add(cmdType);
                notified.add(msgID);
                notified.add(rsp);
            }
        });
        logic.addHandler(new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(int cmdType, Object response, NetworkError request) {
                // Only replies that no pending request claims arrive here.
                unclaimed.add(response);
            }

            @Override
            public void onTimeout(NetworkError request) {
            }
        });
    }

    @After
    public void tearDown() {
        logic.unInit();
    }

    @Subscribe
    public void onEvent(TokenInvalidEvent event) {
        events.add(event);
    }

    private static byte[] envelope(int cmd, String requestId, MessageNano body, Zennorio.CommonHeader header) {
        // The header belongs to the body, so the request id has to be set before the body is
        // serialized, or the payload would lack it.
        header.requestId = requestId;
        Zennorio.CGMessage message = new Zennorio.CGMessage();
        message.cmdtype = cmd;
        message.payload = MessageNano.toByteArray(body);
        return MessageNano.toByteArray(message);
    }

    private static byte[] heartbeatReply(String requestId) {
        Zennorio.CGRspHeartbeat rsp = new Zennorio.CGRspHeartbeat();
        rsp.header = new Zennorio.CommonHeader();
        rsp.result = new Zennorio.CommonResult();
        return envelope(6, requestId, rsp, rsp.header);
    }

    @Test
    public void notificationsGoToListenersAndUnclaimedRepliesToHandlers() {
        Zennorio.CGNtfGameStatus status = new Zennorio.CGNtfGameStatus();
        status.header = new Zennorio.CommonHeader();
        status.gameStatus = 1;
        logic.onMessage(envelope(17, "n1", status, status.header), ConnInfo.create(1, "c"));
        assertEquals(17, notified.get(0));
        assertEquals("n1", notified.get(1));
        assertEquals(1, ((Zennorio.CGNtfGameStatus) notified.get(2)).gameStatus);
        assertTrue(unclaimed.isEmpty());

        // No request is pending for r2, so the reply goes to the handlers and not to the
        // listeners.
        logic.onMessage(heartbeatReply("r2"), ConnInfo.create(1, "c"));
        assertEquals(3, notified.size());
        assertEquals(1, unclaimed.size());
        assertTrue(unclaimed.get(0) instanceof Zennorio.CGRspHeartbeat);

        // These bytes reach neither the listeners nor the handlers.
        logic.onMessage(new byte[]{(byte) 0x0a, (byte) 0xff}, ConnInfo.create(1, "c"));
        assertEquals(1, unclaimed.size());
    }

    @Test
    public void tokenInvalidCloseReachesTheFlow() {
        // The test subscribes only here and unsubscribes in finally, so a failed assert does not
        // leave it on the shared bus.
        EventBusManager.getInstance().register(TokenInvalidEvent.class, this);
        try {
            logic.onClosed(NetworkConfig.CLOSE_TOKEN_INVALID, "token", true, ConnInfo.create(1, "c"));
            // The event is delivered through the main looper, which has to be drained before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, events.size());
            assertSame(TokenInvalidEvent.class, events.get(0).getClass());
        } finally {
            EventBusManager.getInstance().unregister(TokenInvalidEvent.class, this);
        }
    }
}
