package com.privilin.hmcp.virtual.dialogs;

import android.content.Context;

/**
 * The add dialog for keyboard keys; in more-key mode several keys make one view.
 */
public class HmAddKeyboardDialog extends HmBaseAddDialog {

    public HmAddKeyboardDialog(Context context, boolean isMoreKeyMode, AddListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.isMoreKeyMode = isMoreKeyMode;
        this.mListener = listener;
    }
}
