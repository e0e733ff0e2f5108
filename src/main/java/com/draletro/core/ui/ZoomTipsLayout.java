package com.draletro.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The bar shown while the player zooms the stream: reset, cancel or apply the zoom. Its layout
 * is looked up by name so a plugin's resources can replace it.
 */
public class ZoomTipsLayout extends FrameLayout {

    public interface ActionListener {
        void onDefaultClick();

        void onCancelClick();

        void onApplyClick();
    }

    private ActionListener listener;

    public ZoomTipsLayout(Context context) {
        super(context);
    }

    /**
     * Inflates the bar; false when the layout resource is missing.
     */
    public boolean showTips() {
        Context context = getContext();
        // getIdentifier gives 0 when no layout of that name exists; the bar then stays empty and
        // showTips returns false.
        int layoutId = context.getResources().getIdentifier("core_zoom_tips", "layout", context.getPackageName());
        if (layoutId == 0) {
            return false;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        // Codes 0, 1 and 2 pick the callback in onClick; any other code would also reach
        // onApplyClick.
        bind(view, "core_zoom_default", 0);
        bind(view, "core_zoom_cancel", 1);
        bind(view, "core_zoom_apply", 2);
        return true;
    }

    private void bind(View root, String idName, final int action) {
        Context context = getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        // A button missing from the layout is skipped, so that action has no effect.
        View button = id == 0 ? null : root.findViewById(id);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after showTips still gets clicks;
                // with none the click is ignored.
                ActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (action == 0) {
                    l.onDefaultClick();
                } else if (action == 1) {
                    l.onCancelClick();
                } else {
                    l.onApplyClick();
                }
            }
        });
    }

    public void setOnActionClickListener(ActionListener listener) {
        this.listener = listener;
    }
}
