/*
 * Dialog that inflates the upload layout from the configured resources and exposes its message
 * text view to callers. The constructor inflates right after the super call, so contentView is set
 * once construction returns, though it is null when findViewById finds no matching view.
 */
package com.draletro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draletro.ui.resource.ResourceHelper;

public final class UploadDialog extends Dialog {
    public TextView contentView;

    public final void inflateView() {
        Context context = ResourceHelper.context;
        // Falls back to ResourceHelper.networkHelper as the inflation context when no context is
        // set.
        LayoutInflater inflater = LayoutInflater.from(context == null ? ResourceHelper.networkHelper : context);
        // the layout is looked up in the override package and resources when set, else in the defaults
        int layoutId = ResourceHelper.getIdentifier("lp_dialog_upload", "layout", TextUtils.isEmpty(ResourceHelper.packageName) ? ResourceHelper.defaultPackageName : ResourceHelper.packageName);
        Resources resources = ResourceHelper.resources;
        // Uses the override Resources when set, else the defaults; the null parent is fine because
        // setContentView attaches the view.
        View view = inflater.inflate((resources == null ? ResourceHelper.defaultResources : resources).getLayout(layoutId), null);
        setContentView(view);
        contentView = view.findViewById(ResourceHelper.getIdentifier("tv_content", "id", TextUtils.isEmpty(ResourceHelper.packageName) ? ResourceHelper.defaultPackageName : ResourceHelper.packageName));
    }

    public UploadDialog(Context context, int theme) {
        super(context, theme);
        inflateView();
    }
}
