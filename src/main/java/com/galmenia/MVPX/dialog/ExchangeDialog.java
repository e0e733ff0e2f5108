/*
 * Centered dialog for entering a redeem code. OK passes the trimmed, non-empty text to the
 * listener without closing the dialog, Cancel hides the keyboard and closes it, and the keyboard
 * opens half a second after the view is created.
 */
package com.galmenia.MVPX.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galmenia.MVPX.databinding.DialogExchangeBinding;
import com.galmenia.MVPX.utils.KeyboardUtils;
import com.galmenia.MVPX.utils.ToastyUtils;

/**
 * 兑换码的弹窗
 */
public class ExchangeDialog extends BaseDialogFragment<DialogExchangeBinding> {
    private DialogListener listener;

    public static ExchangeDialog show(FragmentActivity activity, DialogListener listener) {
        ExchangeDialog dialog = new ExchangeDialog();
        dialog.setArguments(new Bundle());
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    protected DialogExchangeBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogExchangeBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding.btnCancel.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(requireContext(), mBinding.etCode);
            dismiss();
        });
        mBinding.btnOk.setOnClickListener(v -> {
            // Surrounding whitespace is removed first, so input made only of spaces counts as
            // empty and shows the toast instead of calling back.
            String code = mBinding.etCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastyUtils.show("请输入兑换码");
                return;
            }
            // The dialog stays open after a valid code, so the caller must close it through the
            // returned instance.
            if (listener != null) {
                listener.onExchangeCode(code);
            }
        });
        // 弹窗可能已在延迟期间关闭
        mBinding.etCode.postDelayed(() -> {
            // requireContext throws once the fragment is detached, which is why isAdded is checked
            // first.
            if (isAdded()) KeyboardUtils.showKeyboard(requireContext(), mBinding.etCode);
        }, 500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public DialogSetting setGravity(DialogSetting dialogSetting) {
        // Cancelable, so BACK closes it, but touching outside does not.
        dialogSetting.isCanCancel = true;
        dialogSetting.isCanCanceledOnTouchOutside = false;
        dialogSetting.isShowDimBg = true;
        dialogSetting.gravity = Gravity.CENTER;
        return dialogSetting;
    }

    public interface DialogListener {
        void onExchangeCode(String code);
    }
}
