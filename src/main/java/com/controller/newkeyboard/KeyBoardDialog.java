package com.controller.newkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.controller.input.virtualController.entity.NewKeyboardEntry;

/**
 * Dialog around the key picker with save and cancel.
 */
public class KeyBoardDialog extends Dialog {
    /**
     * May stay null; the buttons then only dismiss.
     */
    private NewKeyboardView.UserSaveEditListener listener;

    public KeyBoardDialog(Activity activity, NewKeyboardEntry entry) {
        super(activity);
        final NewKeyboardView keyboardView = new NewKeyboardView(activity, entry);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(keyboardView);
        LinearLayout bar = new LinearLayout(activity);
        Button save = new Button(activity);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Hands over the picker's own map, not a copy.
                    listener.saveEdit(keyboardView.getSelected());
                }
                // Dismissed after the callback, whether or not a listener was set.
                dismiss();
            }
        });
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelEdit();
                }
                dismiss();
            }
        });
        bar.addView(save);
        bar.addView(cancel);
        root.addView(bar);
        setContentView(root);
    }

    public void setUserSaveEditListener(NewKeyboardView.UserSaveEditListener listener) {
        this.listener = listener;
    }
}
