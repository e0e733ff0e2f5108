/*
 * A two-button confirmation dialog that shows a message and runs an optional callback when the
 * user accepts. Each constructor inflates one of two layouts, sets the message, and wires the
 * buttons. Every button dismisses the dialog first and only then calls its callback, when one is
 * given. show() returns early if the context check fails; otherwise it shows the dialog, then
 * centers the window and sizes it to 247 by 134 dp.
 */
package com.privilin.hmcp.virtual.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.DialogUtils;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;

public class EnsureDialog extends Dialog {

    /**
     * Uses the plain layout. Cancel only dismisses, and sure dismisses and then calls sureClick.
     * No close icon is looked up here.
     */
    public EnsureDialog(Context context, String title, View.OnClickListener sureClick) {
        super(context, R.style.privilin_hmcp_virtual_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.hm_dialog_ensure, null, false);
        setContentView(view);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(title);
        // The dialog's own findViewById works here only because setContentView has already run.
        // Moving these lookups above it would return null views.
        TextView tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvSure = findViewById(R.id.tvSure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sureClick runs, so the callback always sees a
                // dismissed dialog.
                dismiss();
                if (sureClick != null) {
                    sureClick.onClick(v);
                }
            }
        });
    }

    /**
     * Uses the computer layout. The close icon is made visible and wired only when showClose is
     * true; otherwise it keeps whatever visibility the layout gives it.
     */
    public EnsureDialog(Context context, String title, View.OnClickListener sureClick, boolean showClose) {
        super(context, R.style.privilin_hmcp_virtual_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.hm_dialog_ensure_computer, null, false);
        setContentView(view);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(title);
        TextView tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvSure = findViewById(R.id.tvSure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureClick != null) {
                    sureClick.onClick(v);
                }
            }
        });
        ImageView closeImg = findViewById(R.id.closeImg);
        // The null check covers a layout without a closeImg view, in which case the icon step is
        // skipped.
        if (closeImg != null && showClose) {
            closeImg.setVisibility(View.VISIBLE);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Lets the caller set both button labels and a cancel callback. The close icon is always shown
     * when the layout has one, and pressing it only dismisses: it does not call cancelClick.
     */
    public EnsureDialog(Context context, String title, String sureText, String cancelText, View.OnClickListener sureClick, View.OnClickListener cancelClick) {
        super(context, R.style.privilin_hmcp_virtual_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.hm_dialog_ensure_computer, null, false);
        setContentView(view);
        TextView tvContent = view.findViewById(R.id.tvContent);
        tvContent.setText(title);
        TextView tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
            }
        });

        TextView tvSure = findViewById(R.id.tvSure);
        tvSure.setText(sureText);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureClick != null) {
                    sureClick.onClick(v);
                }
            }
        });
        ImageView closeImg = findViewById(R.id.closeImg);
        if (closeImg != null) {
            closeImg.setVisibility(View.VISIBLE);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        // Returns without showing, and without touching the window, when
        // DialogUtils.isContextValid reports the context as unusable.
        if (!DialogUtils.isContextValid(getContext())) return;
        try {
            super.show();
            // Gravity and size are applied after super.show(). The width and height are fixed dp
            // values converted to pixels through HmVirtualDeviceUtils.dp2px.
            getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = HmVirtualDeviceUtils.dp2px(247, getContext());
            lp.height = HmVirtualDeviceUtils.dp2px(134, getContext());
            getWindow().setAttributes(lp);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
