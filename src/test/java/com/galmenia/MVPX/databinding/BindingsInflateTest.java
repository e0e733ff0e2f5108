package com.galmenia.MVPX.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every generated binding finds all its views, with their types, in the layout it inflates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {

    /**
     * These are names without the "Binding" suffix. A new layout needs its name added here, since
     * the count check compares against this array's length.
     */
    private static final String[] BINDINGS = {
            "ActivityAccountAdd", "ActivityContactService", "ActivityExchangeHistory", "ActivityGameDetail",
            "ActivityGameHistory", "ActivityGameLibrary", "ActivityHmPlay", "ActivityLogin", "ActivityMain",
            "ActivityOrderHistory", "ActivityPlayer", "ActivitySearch", "ActivitySplash", "ActivityVipCenter",
            "BannerItemLayout", "DialogChooseAccount", "DialogChoosePayType", "DialogCommon", "DialogExchange",
            "DialogFirstBonusMinutes", "DialogPayQrCode", "DialogPayResult", "FragmentGameHistory",
            "FragmentLibrary", "FragmentMy", "FragmentRecommend", "IncludeGameLibraryListFooter",
            "IncludeHistoryListFooter", "IncludeLibraryListFooter", "IncludeListEmpty", "IncludePageBottomAB",
            "ItemAccountList", "ItemCategory", "ItemDetailBanner", "ItemExchangeHistory", "ItemGameHistory",
            "ItemGameLibrary", "ItemGridGame", "ItemLabelName", "ItemMainTitle", "ItemOrderHistory",
            "ItemSearchList", "ItemVipShelves"};

    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the inflater is taken, so theme attributes referenced by the
        // layouts resolve.
        activity.setTheme(com.galmenia.MVPX.R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The parent only supplies layout params for each root; attachToRoot false keeps the
        // inflated views out of it, so layouts do not pile up.
        ViewGroup parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        int bound = 0;
        for (String name : BINDINGS) {
            // A missing class or inflate method throws straight out of the test, because only
            // InvocationTargetException is collected.
            Class<?> cls = Class.forName("com.galmenia.MVPX.databinding." + name + "Binding");
            Method inflate = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            try {
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater, parent, false);
                assertTrue(binding.getRoot() != null);
                bound++;
            } catch (InvocationTargetException e) {
                // Errors raised inside inflate, such as a missing id or a wrong view type, arrive
                // wrapped by reflection. Keeping the cause lets one run list every broken binding.
                failed.add(name + ": " + e.getCause());
            }
        }
        // The joined messages become the failure text, so each broken binding shows on its own
        // line.
        assertEquals(String.join("\n", failed), 0, failed.size());
        assertEquals(BINDINGS.length, bound);
    }
}
