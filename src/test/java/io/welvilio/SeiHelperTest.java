package io.welvilio;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class SeiHelperTest {

    /** A frame without a trailing SEI is left whole for whoever reads it next. */
    @Test
    public void frameWithoutSeiKeepsItsPosition() {
        ByteBuffer frame = ByteBuffer.allocate(64);

        // 64 zero bytes hold no SEI: the result is 0 and the position is left untouched.
        assertEquals(0, SeiHelper.handleSeiData(frame, VideoCodecMimeType.H264, frame.remaining(), true));
        assertEquals(64, frame.remaining());
    }
}
