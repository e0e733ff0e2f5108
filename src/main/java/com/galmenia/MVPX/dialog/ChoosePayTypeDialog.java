/*
 * Centered, cancelable dialog with two buttons, each of which reports a fixed pay-type string to
 * the listener and then closes the dialog.
 */
package com.galmenia.MVPX.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galmenia.MVPX.databinding.DialogChoosePayTypeBinding;

/**
 * 选择支付类型的弹窗
 */
public class ChoosePayTypeDialog extends BaseDialogFragment<DialogChoosePayTypeBinding> {
    private DialogListener listener;

    public static ChoosePayTypeDialog show(FragmentActivity activity, DialogListener listener) {
        ChoosePayTypeDialog dialog = new ChoosePayTypeDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "");
        // Setting the listener after show still works because the commit runs later and the
        // handlers are wired in onViewCreated; the listener is not in the arguments, so a
        // recreated dialog has none and the null checks skip the call.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    protected DialogChoosePayTypeBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogChoosePayTypeBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding.btnWechat.setOnClickListener(v -> {
            // btnWechat reports "4", the value PayQrCodeDialog treats as its payTypeIsWechat case;
            // the "2" sent by btnAlipay takes the other branch there.
            if (listener != null)
                listener.choosePayType("4");
            dismiss();
        });
        mBinding.btnAlipay.setOnClickListener(v -> {
            if (listener != null)
                listener.choosePayType("2");
            dismiss();
        });
        mBinding.btnWechat.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public DialogSetting setGravity(DialogSetting dialogSetting) {
        dialogSetting.isCanCancel = true;
        dialogSetting.isCanCanceledOnTouchOutside = false;
        dialogSetting.isShowDimBg = true;
        dialogSetting.gravity = Gravity.CENTER;
        return dialogSetting;
    }

    public interface DialogListener {
        void choosePayType(String payType);
    }
}
