package com.galmenia.MVPX.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FocusManagerTest {

    private Activity activity;
    private LinearLayout root;
    private TextView button;
    /**
     * This logs which rules ran and in what order. JUnit builds a new instance per test, so every
     * test starts with an empty log.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        button = focusable("button");
        root.addView(button);
        // Setting the root as content attaches the views, so they can take focus and receive
        // dispatched keys.
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    private TextView focusable(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setFocusable(true);
        return view;
    }

    /**
     * Focus is requested first because keys go to the focused view. Dispatching from the root
     * follows normal dispatch, and the result says whether anything consumed the key.
     */
    private static boolean press(View focused, int keyCode) {
        focused.requestFocus();
        return focused.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void ruleRunsOnKeyDownAndConsumesOnlyWhenItReturnsTrue() {
        FocusManager.getInstance().setFocusRule(button, KeyEvent.KEYCODE_DPAD_LEFT, 1, () -> {
            calls.add("left");
            return true;
        });
        FocusManager.getInstance().setFocusRule(button, KeyEvent.KEYCODE_DPAD_RIGHT, 1, () -> {
            calls.add("right");
            return false;
        });

        // The left rule returns true, so the key is consumed. The right rule runs too, but its
        // false leaves the key unconsumed.
        assertTrue(press(button, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(press(button, KeyEvent.KEYCODE_DPAD_RIGHT));
        // key-up and keys without a rule reach no rule
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // Up has no rule, so the log must stay at two entries.
        press(button, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of("left", "right"), calls);
    }

    @Test
    public void higherPriorityRunsFirstAndReRegisteringReplaces() {
        FocusManager fm = FocusManager.getInstance();
        // ArrayList.add returns true, so this low rule consumes the key whenever it runs.
        fm.setFocusRule(button, KeyEvent.KEYCODE_DPAD_DOWN, 1, () -> calls.add("low"));
        fm.setFocusRule(button, KeyEvent.KEYCODE_DPAD_DOWN, 2, () -> {
            calls.add("high-old");
            return true;
        });
        // onStart registers the same rule again: it replaces the old one instead of adding one
        fm.setFocusRule(button, KeyEvent.KEYCODE_DPAD_DOWN, 2, () -> {
            calls.add("high");
            return false;
        });

        // The high rule returns false, so the low rule runs next and consumes the key. The absence
        // of "high-old" shows the re-registration replaced the earlier rule.
        assertTrue(press(button, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(List.of("high", "low"), calls);
    }

    @Test
    public void recyclerViewItemRuleGetsFocusedPositionAndKeyCode() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView item = focusable("");
                // Items of 40 px in a 400 px list lay out all five at once, so getChildAt(3) is
                // position 3.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // The rule is registered before the list is attached and still applies once it is. It gets
        // the adapter position and key code, and it consumes only at position 0.
        FocusManager.getInstance().setRecyclerViewItemFocusRule(list, KeyEvent.KEYCODE_DPAD_UP, 2, (position, direction) -> {
            calls.add(position + ":" + direction);
            return position == 0;
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // This layout pass creates the children read below.
        ShadowLooper.idleMainLooper();

        assertTrue(press(list.getChildAt(0), KeyEvent.KEYCODE_DPAD_UP));
        // At position 3 the rule returns false, so the key stays unconsumed.
        assertFalse(press(list.getChildAt(3), KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(List.of("0:" + KeyEvent.KEYCODE_DPAD_UP, "3:" + KeyEvent.KEYCODE_DPAD_UP), calls);
    }
}
