/*
 * Two-button alert dialog showing a message, configured fluently before it is shown. The builder
 * methods only store listeners and content. onCreate, which runs when the dialog is first shown,
 * calls init to inflate the layout, wire both buttons and copy any non-empty stored text onto the
 * views. Values set after that first show are not pushed to the views.
 */
package com.draletro.opensdk.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draletro.opensdk.R;

public class CustomAlertDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvContent;

    private View.OnClickListener leftBtnClickListener;
    private View.OnClickListener rightBtnClickListener;

    private String sContent;
    private String sTitle;
    private String sLeftText;
    private String sRightText;

    private View leftBtn;
    private TextView tvLeft;
    private View rightBtn;
    private TextView tvRight;


    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {

        // Window features must be requested before setContentView, which is why the window setup
        // comes first; a dim amount of zero leaves the screen behind unshaded.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setDimAmount(0.0f);

        // The back key and outside touches cannot close the dialog, so it goes away only through
        // one of the two buttons or a dismiss call.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dlg_custom_alert);

        leftBtn = findViewById(R.id.btn_left);
        tvLeft = findViewById(R.id.tv_left);
        // Each button runs its optional listener with the button view, then always dismisses the
        // dialog, so a listener needs no dismiss of its own.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftBtnClickListener != null) {
                    leftBtnClickListener.onClick(leftBtn);
                }
                CustomAlertDialog.this.dismiss();
            }
        });

        // An empty or null stored string leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(sLeftText)) {
            tvLeft.setText(sLeftText);
        }

        rightBtn = findViewById(R.id.btn_right);
        tvRight = findViewById(R.id.tv_right);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightBtnClickListener != null) {
                    rightBtnClickListener.onClick(rightBtn);
                }
                CustomAlertDialog.this.dismiss();
            }
        });

        if (!TextUtils.isEmpty(sRightText)) {
            tvRight.setText(sRightText);
        }

        tvTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(sTitle)) {
            tvTitle.setText(sTitle);
        }

        tvContent = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(sContent)) {
            tvContent.setText(sContent);
        }
    }

    public CustomAlertDialog leftClickListener(View.OnClickListener clickListener) {
        leftBtnClickListener = clickListener;
        return this;
    }

    public CustomAlertDialog rightClickListener(View.OnClickListener clickListener) {
        rightBtnClickListener = clickListener;
        return this;
    }

    public CustomAlertDialog content(String content) {
        sContent = content;
        return this;
    }

    /**
     * Returns an unshown dialog; chain the setters and call show, as Utils.showCustomAlertDlg
     * does.
     */
    public static CustomAlertDialog createDlg(Context context) {
        return new CustomAlertDialog(context);
    }
}
