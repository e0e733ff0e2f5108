/*
 * Shows a centered, dimmed dialog. The static show method puts the given name into the fragment
 * arguments and displays the dialog, onViewCreated reads the name back into the subtitle, and the
 * OK button dismisses it.
 */
package com.galmenia.MVPX.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.galmenia.MVPX.databinding.DialogPayResultBinding;

public class PayResultDialog extends BaseDialogFragment<DialogPayResultBinding> {

    /**
     * The name travels in the arguments rather than a field, so the fragment can read it again
     * after Android recreates it. The tag given to the fragment manager is empty.
     */
    public static PayResultDialog show(FragmentActivity act, String name) {
        PayResultDialog dialog = new PayResultDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        dialog.show(act.getSupportFragmentManager(), "");
        return dialog;
    }

    private DialogListener listener;

    public interface DialogListener {
        void btnClick();
    }

    @Override
    protected DialogPayResultBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogPayResultBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String name = args.getString("name");

        // The subtitle is the passed name followed by a fixed suffix; a null name shows as the
        // text null.
        mBinding.tvSubTitle.setText(name + "购买成功");
        mBinding.btnOk.setOnClickListener(v -> dismiss());
        mBinding.btnOk.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public DialogSetting setGravity(DialogSetting setting) {
        // Back can close the dialog, but a touch outside it cannot.
        setting.isCanCancel = true;
        setting.isCanCanceledOnTouchOutside = false;
        setting.isShowDimBg = true;// 显示背景蒙层
        setting.gravity = Gravity.CENTER;
        return setting;
    }
}
