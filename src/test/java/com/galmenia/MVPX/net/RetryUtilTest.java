package com.galmenia.MVPX.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryUtilTest {

    private final TestScheduler scheduler = new TestScheduler();

    @Before
    public void setUp() {
        // The retry delays run on the computation scheduler, so swapping in a TestScheduler lets
        // virtual time drive them.
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
    }

    @After
    public void tearDown() {
        // This restores the real schedulers so later tests are not left on the frozen one.
        RxJavaHooks.reset();
    }

    /**
     * Each subscription counts a call and fails until the count passes failures. defer makes every
     * resubscription run the check again: with failures = 3, calls 1–3 error and call 4 emits
     * "ok".
     */
    private Observable<String> failing(AtomicInteger calls, int failures) {
        return Observable.defer(() -> calls.incrementAndGet() <= failures
                ? Observable.<String>error(new IOException("down"))
                : Observable.just("ok"));
    }

    @Test
    public void retriesThreeTimesThreeSecondsApart() {
        AtomicInteger calls = new AtomicInteger();
        TestSubscriber<String> sub = new TestSubscriber<>();
        failing(calls, 3).compose(RetryUtil.<String>retryTransformer()).subscribe(sub);

        // At 2999 ms only the first call has happened, because the retry fires at exactly 3000 ms.
        scheduler.advanceTimeBy(2999, TimeUnit.MILLISECONDS);
        assertEquals(1, calls.get());
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(2, calls.get());
        // Two more 3 s waits follow, giving call 3 at 6000 ms and call 4 at 9000 ms.
        scheduler.advanceTimeBy(6000, TimeUnit.MILLISECONDS);
        sub.assertValue("ok");
        assertEquals(4, calls.get());
    }

    @Test
    public void fourthErrorGoesDownstream() {
        AtomicInteger calls = new AtomicInteger();
        TestSubscriber<String> sub = new TestSubscriber<>();
        failing(calls, 4).compose(RetryUtil.<String>retryTransformer()).subscribe(sub);

        // One minute is far past three retries of 3 s each, so a count still at 4 shows the fourth
        // error is not retried.
        scheduler.advanceTimeBy(1, TimeUnit.MINUTES);
        assertEquals(4, calls.get());
        sub.assertNoValues();
        // The error that reaches the subscriber wraps the IOException instead of being it.
        assertTrue(sub.getOnErrorEvents().get(0).getCause() instanceof IOException);
    }
}
