package com.privilin.hmcp.virtual.dialogs;

import android.content.Context;

/**
 * The add dialog for gamepad keys; in more-key mode several keys make one view.
 */
public class HmAddXboxDialog extends HmBaseAddDialog {

    public HmAddXboxDialog(Context context, boolean isMoreKeyMode, AddListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.isMoreKeyMode = isMoreKeyMode;
        this.mListener = listener;
    }
}
