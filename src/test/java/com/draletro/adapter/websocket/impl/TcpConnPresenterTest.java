package com.draletro.adapter.websocket.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.draletro.core.controlstreamer.PacketCreator;
import com.limelight.lightstream.av.video.VideoRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The WebSocket AV path: key frames are split into parameter sets and picture before decoding,
 * pictures are dropped while a key frame is awaited, and key-frame requests go out at most once
 * every 2 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpConnPresenterTest {
    /**
     * Each constant is one unit with its 0 0 0 1 start code. The split keeps that prefix on every
     * part, so each part compares equal to its constant.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x61, (byte) 0x9a, 0x02};
    private static final byte[] VPS_265 = {0, 0, 0, 1, 0x40, 0x01, 0x0c};
    private static final byte[] SPS_265 = {0, 0, 0, 1, 0x42, 0x01, 0x01};
    private static final byte[] PPS_265 = {0, 0, 0, 1, 0x44, 0x01, (byte) 0xc1};
    private static final byte[] IDR_265 = {0, 0, 0, 1, 0x26, 0x01, (byte) 0xaf};

    /** One submitted unit: type and bytes. */
    private static class Unit {
        final int type;
        final int frameNumber;
        final byte[] data;

        Unit(int type, int frameNumber, byte[] data) {
            this.type = type;
            this.frameNumber = frameNumber;
            this.data = data;
        }
    }

    /**
     * Records control packets instead of sending them, so key-frame requests can be counted.
     */
    private static class RecordingConnection extends AvcConnection {
        final List<byte[]> control = new ArrayList<>();

        RecordingConnection(ConnectionCallback callback) {
            super("127.0.0.1", 1, callback);
        }

        @Override
        public void sendControl(byte[] data) {
            control.add(data);
        }
    }

    private final List<Unit> units = new ArrayList<>();
    private int renderResult;
    private TcpConnPresenter presenter;
    private ConnectionCallback callback;
    private RecordingConnection connection;

    @Before
    public void setUp() throws Exception {
        presenter = new TcpConnPresenter();
        presenter.init(RuntimeEnvironment.getApplication());
        presenter.setRenders(new VideoRenderer() {
            @Override
            public int submitDecodeUnit(byte[] data, int length, int type, int frameNumber, long receiveTimeMs,
                                        long enqueueTimeMs, long param1, long param2) {
                // Only the first length bytes belong to the unit, so the copy is cut to that size.
                units.add(new Unit(type, frameNumber, Arrays.copyOf(data, length)));
                // Zero by default. A test sets -1 to make a decode fail.
                return renderResult;
            }
        }, null);
        // Reflection reaches the private connectionListener and connection fields, so renaming
        // either field breaks this setup.
        callback = (ConnectionCallback) field("connectionListener").get(presenter);
        connection = new RecordingConnection(callback);
        field("connection").set(presenter, connection);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = TcpConnPresenter.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            byte[] next = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, next, all.length, part.length);
            all = next;
        }
        return all;
    }

    @Test
    public void keyFramesAreSplitBeforeDecoding() {
        callback.onVideoData(concat(SPS, PPS, IDR));
        assertEquals(3, units.size());
        // SPS is type 1, PPS 2 and the picture 0. For the 265 key frame the leading VPS gets 3.
        assertEquals(1, units.get(0).type);
        assertArrayEquals(SPS, units.get(0).data);
        assertEquals(2, units.get(1).type);
        assertArrayEquals(PPS, units.get(1).data);
        assertEquals(0, units.get(2).type);
        assertArrayEquals(IDR, units.get(2).data);
        // All parts of one key frame share its frame number, and the next key frame gets the next
        // number.
        assertEquals(units.get(0).frameNumber, units.get(2).frameNumber);

        callback.onVideoData(concat(VPS_265, SPS_265, PPS_265, IDR_265));
        assertEquals(7, units.size());
        assertEquals(3, units.get(3).type);
        assertArrayEquals(VPS_265, units.get(3).data);
        assertEquals(1, units.get(4).type);
        assertEquals(2, units.get(5).type);
        assertEquals(0, units.get(6).type);
        assertArrayEquals(IDR_265, units.get(6).data);
        assertEquals(units.get(2).frameNumber + 1, units.get(3).frameNumber);

        callback.onVideoData(P_FRAME);
        assertEquals(0, units.get(7).type);
        assertArrayEquals(P_FRAME, units.get(7).data);
        // With no wait in progress, nothing asks for a key frame.
        assertEquals(0, connection.control.size());
    }

    @Test
    public void picturesWaitForKeyFrameAndRequestsAreThrottled() throws Exception {
        callback.onConnectedComplete(0);            // a new connection waits for a key frame
        callback.onVideoData(P_FRAME);
        callback.onVideoData(P_FRAME);
        // Pictures that come before the awaited key frame are dropped.
        assertEquals(0, units.size());
        assertEquals(1, connection.control.size()); // one request within 2 s
        // A key-frame request goes out as an empty handshake.
        assertArrayEquals(PacketCreator.createEmptyHandshake(), connection.control.get(0));

        callback.onVideoData(concat(SPS, PPS, IDR)); // the key frame ends the wait
        callback.onVideoData(P_FRAME);
        // Three key-frame parts plus the picture after them.
        assertEquals(4, units.size());

        renderResult = -1;                           // a failed decode asks again once 2 s passed
        callback.onVideoData(P_FRAME);
        // The first request went out under 2 s ago, so the failed decode sends nothing.
        assertEquals(1, connection.control.size());
        // Backdating the last request by 2001 ms, just past the 2000 ms window, saves sleeping in
        // the test.
        field("lastIdrRequestTime").setLong(presenter, System.currentTimeMillis() - 2001);
        callback.onVideoData(P_FRAME);
        assertEquals(2, connection.control.size());
    }
}
