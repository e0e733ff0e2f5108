package com.galmenia.MVPX.utils;

import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenia.MVPX.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 遥控器焦点规则管理（全局单例）
 * <p>
 * 规则保存在控件的 tag 上（随控件释放），按控件（或列表的条目）和按键登记；按键按下时按优先级从高到低执行规则，
 * 有规则返回 true 即消费该按键，都返回 false 时交给系统处理。
 * 同一控件、按键、优先级重复登记时替换旧规则。
 */
public class FocusManager {

    /**
     * 控件焦点规则
     */
    public interface FocusRule {
        /**
         * @return true 消费按键
         */
        boolean onKey();
    }

    /**
     * 列表条目焦点规则
     */
    public interface ItemFocusRule {
        /**
         * @param position  当前焦点条目的 adapter 位置
         * @param direction 按键 keyCode
         * @return true 消费按键
         */
        boolean onKey(int position, int direction);
    }

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile FocusManager instance;

    private final View.OnKeyListener viewKeyListener = (v, keyCode, event) -> {
        // Only key down is matched. Key up always goes to the system, even after its down was
        // consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        TreeMap<Integer, FocusRule> rules = rulesFor(v, R.id.focus_manager_rules, keyCode);
        if (rules == null) return false;
        // Iterates a copy, so a rule may register rules for this key while running. The order is
        // highest priority first.
        for (FocusRule rule : new ArrayList<>(rules.values())) {
            if (rule.onKey()) return true;
        }
        return false;
    };

    private final View.OnKeyListener itemKeyListener = (v, keyCode, event) -> {
        // Only direct children of a RecyclerView are handled. Item rules live on the
        // RecyclerView's tag, not on the item.
        if (event.getAction() != KeyEvent.ACTION_DOWN || !(v.getParent() instanceof RecyclerView)) return false;
        RecyclerView recyclerView = (RecyclerView) v.getParent();
        TreeMap<Integer, ItemFocusRule> rules = rulesFor(recyclerView, R.id.focus_manager_item_rules, keyCode);
        if (rules == null) return false;
        int position = recyclerView.getChildAdapterPosition(v);
        // An item being removed or not yet laid out has no position, so the key goes to the
        // system.
        if (position == RecyclerView.NO_POSITION) return false;
        for (ItemFocusRule rule : new ArrayList<>(rules.values())) {
            if (rule.onKey(position, keyCode)) return true;
        }
        return false;
    };

    private FocusManager() {
    }

    public static FocusManager getInstance() {
        if (instance == null) {
            synchronized (FocusManager.class) {
                if (instance == null) {
                    instance = new FocusManager();
                }
            }
        }
        return instance;
    }

    /**
     * 给控件登记按键规则
     */
    public void setFocusRule(View view, int keyCode, int priority, FocusRule rule) {
        @SuppressWarnings("unchecked")
        Map<Integer, TreeMap<Integer, FocusRule>> rules = (Map<Integer, TreeMap<Integer, FocusRule>>) view.getTag(R.id.focus_manager_rules);
        if (rules == null) {
            rules = new HashMap<>();
            view.setTag(R.id.focus_manager_rules, rules);
        }
        putRule(rules, keyCode, priority, rule);
        // Replaces any other OnKeyListener on the view. All views share this one listener.
        view.setOnKeyListener(viewKeyListener);
    }

    /**
     * 给列表的所有条目登记按键规则
     */
    public void setRecyclerViewItemFocusRule(RecyclerView recyclerView, int keyCode, int priority, ItemFocusRule rule) {
        @SuppressWarnings("unchecked")
        Map<Integer, TreeMap<Integer, ItemFocusRule>> rules = (Map<Integer, TreeMap<Integer, ItemFocusRule>>) recyclerView.getTag(R.id.focus_manager_item_rules);
        // The attach listener is added only once, together with the tag map, so later calls just
        // add rules.
        if (rules == null) {
            rules = new HashMap<>();
            recyclerView.setTag(R.id.focus_manager_item_rules, rules);
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Overwrites any OnKeyListener the item already had.
                    view.setOnKeyListener(itemKeyListener);
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            });
            // Items attached before this call never trigger the attach callback, so they get the
            // listener here.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setOnKeyListener(itemKeyListener);
            }
        }
        putRule(rules, keyCode, priority, rule);
    }

    private static <T> void putRule(Map<Integer, TreeMap<Integer, T>> rules, int keyCode, int priority, T rule) {
        TreeMap<Integer, T> byPriority = rules.get(keyCode);
        if (byPriority == null) {
            // Reverse order makes iteration run from the highest priority to the lowest, e.g. 10,
            // 5, 0.
            byPriority = new TreeMap<>(Collections.reverseOrder());
            rules.put(keyCode, byPriority);
        }
        // The same key and priority replace the earlier rule.
        byPriority.put(priority, rule);
    }

    @SuppressWarnings("unchecked")
    private static <T> TreeMap<Integer, T> rulesFor(View view, int tagKey, int keyCode) {
        // The tag must hold the map the setter stored. Any other object under the same id fails
        // with ClassCastException.
        Map<Integer, TreeMap<Integer, T>> rules = (Map<Integer, TreeMap<Integer, T>>) view.getTag(tagKey);
        return rules == null ? null : rules.get(keyCode);
    }
}
