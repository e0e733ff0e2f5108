package org.webrtc.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The command filter hands messages and the channel-open notice to its process thread; an open
 * notice is dropped when the channel closed again or the filter was re-initialised meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmRtcCommandFilterTest {
    private final List<Runnable> posted = new ArrayList<>();
    private final List<Long> delays = new ArrayList<>();
    private final List<String> received = new ArrayList<>();

    /**
     * The poster records each runnable and delay instead of running it, so the test chooses when
     * the process thread runs.
     */
    private final HmRtcCommandFilter filter = new HmRtcCommandFilter(
            (runnable, delayMs) -> {
                posted.add(runnable);
                delays.add(delayMs);
            },
            new HmRtcCommandFilter.Listener() {
                @Override
                public void onTextMessage(String text) {
                    if ("boom".equals(text)) {
                        throw new IllegalStateException(text);
                    }
                    received.add("text:" + text);
                }

                @Override
                public void onBinMessage(byte[] bin) {
                    received.add("bin:" + bin.length);
                }

                @Override
                public void onInputTransportState(int state) {
                    received.add("state:" + state);
                }
            });

    /**
     * Copied and cleared first, so anything posted while running waits for the next round.
     */
    private void runPosted() {
        List<Runnable> copy = new ArrayList<>(posted);
        posted.clear();
        for (Runnable runnable : copy) {
            runnable.run();
        }
    }

    @Test
    public void messagesArePostedWithoutDelayAndListenerErrorsAreSwallowed() {
        // The listener throws on "boom". The filter must swallow it so later messages still
        // arrive.
        filter.onReceiveText("boom");
        filter.onReceiveText("hi");
        filter.onReceiveBinary(new byte[3]);
        // Nothing reaches the listener until the posted work runs.
        assertTrue(received.isEmpty());
        assertEquals(0L, (long) delays.get(0));

        runPosted();
        assertEquals(2, received.size());
        assertEquals("text:hi", received.get(0));
        assertEquals("bin:3", received.get(1));
    }

    @Test
    public void openNoticeIsDelayedAndDroppedWhenClosedOrReinitialised() {
        filter.init();
        filter.onAvailable(true);
        // The open notice waits 100 ms.
        assertEquals(100L, (long) delays.get(0));
        runPosted();
        assertEquals("state:" + HmRtcCommandFilter.STATE_OPEN, received.get(0));

        // Opened and closed before the notice runs, so it is dropped.
        filter.onAvailable(true);
        filter.onAvailable(false);
        runPosted();

        filter.onAvailable(true);
        // Re-initialising drops the pending notice too.
        filter.uninit();
        runPosted();

        assertEquals(1, received.size());
        // One delay per onAvailable(true). onAvailable(false) posts nothing.
        assertEquals(3, delays.size());
    }
}
