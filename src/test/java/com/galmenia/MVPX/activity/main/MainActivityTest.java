package com.galmenia.MVPX.activity.main;

import static org.junit.Assert.assertSame;

import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;

import com.galmenia.MVPX.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs under television landscape qualifiers so resources resolve as they would on a TV device
 * rather than on the default phone configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainActivityTest {

    @Test
    public void headerButtonsReachEachOtherWhereTheFocusRulesLetThrough() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work still queued on the main looper, so the views are laid out before FocusFinder
        // compares their positions.
        ShadowLooper.idleMainLooper();
        View search = activity.findViewById(R.id.btn_search);
        View vip = activity.findViewById(R.id.btn_open_vip);
        // FocusFinder searches inside the root it is given, so the whole window hierarchy is
        // passed rather than the header's parent.
        ViewGroup root = (ViewGroup) search.getRootView();
        // the rules consume left on 开通会员 and right on 搜索, so the two sit as VIP | search
        assertSame(vip, FocusFinder.getInstance().findNextFocus(root, search, View.FOCUS_LEFT));
        assertSame(search, FocusFinder.getInstance().findNextFocus(root, vip, View.FOCUS_RIGHT));
    }
}
