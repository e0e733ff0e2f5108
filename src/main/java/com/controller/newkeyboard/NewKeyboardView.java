package com.controller.newkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.controller.input.virtualController.entity.LineNumberBean;
import com.controller.input.virtualController.entity.NewKeyboardEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The key picker of the layout editor: the keys of editkeyboard.json in rows; tapping a key
 * selects or unselects it.
 */
public class NewKeyboardView extends LinearLayout {
    /**
     * Key id to a single {view type: command} entry; a missing id means unselected.
     */
    private final HashMap<Integer, Map<Integer, Integer>> selected = new HashMap<>();

    public interface UserSaveEditListener {
        /**
         * The chosen keys: key id to {view type: command}.
         */
        void saveEdit(HashMap<Integer, Map<Integer, Integer>> selectedKeys);

        void cancelEdit();
    }

    public NewKeyboardView(Context context, NewKeyboardEntry entry) {
        super(context);
        setOrientation(VERTICAL);
        // A null entry gives an empty picker, and getSelected stays empty.
        if (entry == null || entry.keys == null) {
            return;
        }
        for (List<LineNumberBean> row : entry.keys) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (final LineNumberBean bean : row) {
                final Button button = new Button(context);
                button.setAllCaps(false);
                // The label falls back to the id when the key has no data.
                button.setText(bean.keyData == null ? String.valueOf(bean.id) : bean.keyData.name);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(bean, button);
                    }
                });
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
    }

    private void toggle(LineNumberBean bean, Button button) {
        // A second tap unselects. Beans sharing an id share one entry, but only the tapped button
        // changes colour.
        if (selected.containsKey(bean.id)) {
            selected.remove(bean.id);
            button.setTextColor(Color.BLACK);
            return;
        }
        Map<Integer, Integer> action = new HashMap<>();
        // Only the first command is kept, 0 when there is none: cmd [30, 42] stores 30.
        int cmd = bean.keyData != null && bean.keyData.cmd != null && !bean.keyData.cmd.isEmpty() ? bean.keyData.cmd.get(0) : 0;
        action.put(bean.keyData == null ? 0 : bean.keyData.viewType, cmd);
        selected.put(bean.id, action);
        button.setTextColor(Color.RED);
    }

    public HashMap<Integer, Map<Integer, Integer>> getSelected() {
        return selected;
    }
}
