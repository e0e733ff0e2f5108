/*
 * Shows a one-time notice of the free play minutes granted at first login, and only when the
 * stored login data calls for it; both buttons just close it.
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

import com.galmenia.MVPX.databinding.DialogFirstBonusMinutesBinding;
import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.store.Store;

/**
 * 用户第一次登入，赠送时长以后会显示此弹窗
 */
public class FirstBonusMinutesDialog extends BaseDialogFragment<DialogFirstBonusMinutesBinding> {

    public static FirstBonusMinutesDialog show(FragmentActivity activity) {
        if (Store.getLoginInfo().loginBean == null) return null;
        LoginBean loginBean = Store.getLoginInfo().loginBean;
        // Returns null without showing when this is not the first login, no minutes were granted,
        // or the user is VIP; for example isFirst true, bonusMinutes 30 and not VIP shows the
        // dialog.
        if (!loginBean.isFirst || loginBean.bonusMinutes == 0 || Store.getLoginInfo().isVip()) return null;

        FirstBonusMinutesDialog dialog = new FirstBonusMinutesDialog();
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    protected DialogFirstBonusMinutesBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogFirstBonusMinutesBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loginBean is read from Store again rather than from the arguments, so the login data
        // must still be set when the view is created; with 30 minutes the message contains 获得30分钟.
        mBinding.tvSubTitle.setText("恭喜你！获得" + Store.getLoginInfo().loginBean.bonusMinutes + "分钟的游戏体验时长！");
        mBinding.btnCancel.setOnClickListener(v -> dismiss());
        mBinding.btnOk.setOnClickListener(v -> dismiss());
        mBinding.btnOk.requestFocus();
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
}
