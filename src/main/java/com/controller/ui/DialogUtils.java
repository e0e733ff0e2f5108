package com.controller.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no confirmation dialog built step by step.
 */
public class DialogUtils {
    /**
     * One shared instance. Settings persist between dialogs, so any not set again carry over from
     * the previous one.
     */
    private static final DialogUtils INSTANCE = new DialogUtils();
    private Context context;
    private String titleMsg;
    private String positiveMsg;
    private String negativeMsg;
    private OnClickCallBack positive;
    private OnClickCallBack negative;
    private AlertDialog dialog;

    public interface OnClickCallBack {
        void onClick(DialogInterface dialog, int which);
    }

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    public DialogUtils setContext(Context context) {
        this.context = context;
        return this;
    }

    public DialogUtils setTitleMsg(String msg) {
        titleMsg = msg;
        return this;
    }

    public DialogUtils setPositiveMsg(String msg) {
        positiveMsg = msg;
        return this;
    }

    public DialogUtils setNegativemMsg(String msg) {
        negativeMsg = msg;
        return this;
    }

    public DialogUtils setOnClickCallBack_posive(OnClickCallBack callBack) {
        positive = callBack;
        return this;
    }

    public DialogUtils setOnClickCallBack_negative(OnClickCallBack callBack) {
        negative = callBack;
        return this;
    }

    public void shown() {
        // The callbacks are copied now, so setters or clear after show do not change this dialog's
        // buttons.
        final OnClickCallBack yes = positive;
        final OnClickCallBack no = negative;
        // Needs a context. Each call replaces the stored dialog without dismissing one still
        // showing.
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleMsg)
                .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (yes != null) {
                            yes.onClick(d, which);
                        }
                    }
                })
                .setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (no != null) {
                            no.onClick(d, which);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Title and button texts are kept; only the dialog, context and callbacks are reset.
     */
    public void clear() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        context = null;
        positive = null;
        negative = null;
    }
}
