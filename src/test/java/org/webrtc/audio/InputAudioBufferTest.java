package org.webrtc.audio;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ring buffer between the app's own audio source and the stream's record: once it overflows,
 * the oldest data is dropped and reading goes on from the oldest byte kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputAudioBufferTest {
    @Test
    public void overflowKeepsReadingFromTheOldestKeptByte() {
        // Capacity 160 bytes, less than the 200 written below.
        InputAudioBuffer buffer = new InputAudioBuffer(160, 0);
        buffer.start();
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        buffer.write(data, 0, 100);
        // This write overruns the capacity by 40 bytes, which are dropped from the front.
        buffer.write(data, 100, 100);

        ByteBuffer out = ByteBuffer.allocate(100);
        assertEquals(100, buffer.read(out, 100));
        // 200 bytes written into 160: bytes 40..199 are kept, so the read starts at 40.
        assertEquals(40, out.get(0));
        // Byte 139 reads as negative when signed, hence the mask.
        assertEquals(139, out.get(99) & 0xff);
    }
}
