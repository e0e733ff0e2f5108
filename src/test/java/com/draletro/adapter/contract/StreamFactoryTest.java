package com.draletro.adapter.contract;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draletro.adapter.moon.MoonAdapter;
import com.draletro.adapter.websocket.WebSocketAdapter;
import com.draletro.adapter.xrtc.lite.LiteXrtcAdapter;
import com.draletro.core.datacenter.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * StreamFactory builds the transport that the protocol setting names, and only between init and
 * release.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFactoryTest {

    @Before
    public void setUp() {
        // The RTC classes are loaded before the flag is set. The flag starts on, so a test that
        // needs it off switches it off itself.
        RtcConfig.loadRtcClass();
        RtcConfig.setWebrtcEnabled(true);
    }

    @After
    public void tearDown() {
        // StreamFactory and the settings are static, so release and the protocol reset keep one
        // test's connection from reaching the next.
        StreamFactory.release();
        RtcConfig.setWebrtcEnabled(true);
        DataCenter.getInstance().getSettings().setBeStreamProtocol(0);
    }

    private static StreamConnection connectionFor(int protocol) {
        // The protocol is set first and the connection rebuilt after, because
        // createStreamConnection hands back the connection already kept.
        DataCenter.getInstance().getSettings().setBeStreamProtocol(protocol);
        return StreamFactory.recreateConnection();
    }

    @Test
    public void protocolPicksTransport() {
        StreamFactory.init();
        assertSame(LiteXrtcAdapter.class, connectionFor(4).getClass());
        // The connection is kept until it is recreated.
        assertSame(StreamFactory.getConnection(), StreamFactory.createStreamConnection());
    }

    @Test
    public void rtcSwitchedOffFallsBackToMoon() {
        StreamFactory.init();
        // Switching RTC off after init still counts, since the transport is chosen when the
        // connection is built.
        RtcConfig.setWebrtcEnabled(false);
        assertTrue(connectionFor(1) instanceof MoonAdapter);
    }

    @Test
    public void noConnectionOutsideInitAndRelease() {
        // Before init no connection is built, even for a valid protocol.
        DataCenter.getInstance().getSettings().setBeStreamProtocol(3);
        assertNull(StreamFactory.createStreamConnection());
        StreamFactory.init();
        assertTrue(StreamFactory.createStreamConnection() instanceof WebSocketAdapter);
        StreamFactory.release();
        assertNull(StreamFactory.getConnection());
        assertNull(StreamFactory.createStreamConnection());
    }

    @Test
    public void unknownProtocolIsRejected() {
        StreamFactory.init();
        try {
            connectionFor(7);
            fail("protocol 7 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
