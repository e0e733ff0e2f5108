package com.galmenia.MVPX.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.store.Store;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherStartsSplashWhichMovesToMainAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent checks that the manifest makes SplashActivity the entry
        // point, not just that the class works.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // A fresh store starts with isFirst true, so the flip below is observable.
        assertTrue(Store.getAppPrefer().isFirst);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        // first launch only clears the first-run flag
        assertFalse(Store.getAppPrefer().isFirst);
        // Nothing is started right after setup, because the move to main waits on a delay.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the paused main looper by exactly 2000 ms releases the delayed start; a longer
        // delay in SplashActivity would fail here.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        // The flag marks a relaunch onto an existing task, where the splash must finish during
        // create without scheduling MainActivity.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        assertTrue(splash.isFinishing());
        // Idling past the usual delay shows no start was queued before finishing.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
