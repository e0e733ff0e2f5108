package com.zennorio.lpmessage.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.draletro.core.helper.APPListenerHelper;
import com.zennorio.lpmessage.LPMessageInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A sent message is settled once: by the peer's response, or by the timeout when none came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageImplTest {
    /**
     * Released after each test in tearDown.
     */
    private final MessageImpl impl = new MessageImpl();
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        impl.release();
    }

    /**
     * Rebuilds a response head from a mid of the form "<seq hex>-<time hex>". For example, "1a-ff"
     * gives type 3, sequence 0x1a and time 0xff in 12 big-endian bytes.
     */
    private static byte[] responseHead(String mid) {
        String[] parts = mid.split("-");
        return ByteBuffer.allocate(12).putShort((short) 3).putShort((short) Integer.parseInt(parts[0], 16))
                .putLong(Long.parseLong(parts[1], 16)).array();
    }

    @Test
    public void responseSettlesOneMessageAndTimeoutFailsTheOther() {
        LPMessageInfo answered = impl.sendMessage("a", (ok, mid) -> results.add(mid + ":" + ok));
        LPMessageInfo silent = impl.sendMessage("b", (ok, mid) -> results.add(mid + ":" + ok));
        assertEquals("a", answered.getPayload());

        // The same response arrives twice. Only the first may settle the message.
        APPListenerHelper.getInstance().dispatchGameDataListener(responseHead(answered.getMid()));
        APPListenerHelper.getInstance().dispatchGameDataListener(responseHead(answered.getMid()));
        // The answered message is already settled, so its timeout must not report again.
        new TimeoutTask(impl, answered.getMid(), "a").run();
        new TimeoutTask(impl, silent.getMid(), "b").run();
        // Results reach the callbacks through the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertEquals(answered.getMid() + ":true", results.get(0));
        assertEquals(silent.getMid() + ":false", results.get(1));
    }
}
