/*
 * General confirm dialog. The static helpers pass preset title, message and button texts to one
 * eight-argument show, which stores the texts and autoDismiss in the arguments and keeps the two
 * listeners in fields. onViewCreated reads the arguments back, fills the views and wires the
 * buttons, and a null right-button text hides that button. The dialog cannot be cancelled by BACK
 * or by touching outside, so it closes only through a button when autoDismiss is set, or through
 * dismiss on the returned instance.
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

import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.databinding.DialogCommonBinding;
import com.galmenia.MVPX.utils.Tools;

/**
 * 通用的弹窗
 */
public class CommonDialog extends BaseDialogFragment<DialogCommonBinding> {
    private DialogListener leftBtnListener;
    private DialogListener rightBtnListener;

    /**
     * The right button has no listener, so it only closes the dialog.
     */
    public static CommonDialog showForExitQueueUp(FragmentActivity activity, DialogListener onClickExitQueueUp) {
        return show(activity, "温馨提示", "退出游戏后，下次进入需重新排队 确认退出吗？", "立即退出",
                onClickExitQueueUp, "继续排队", null);
    }

    /**
     * 展示“是否退出游戏？”对话框
     *
     * @param activity          活动
     * @param onClickExitGame   游戏退出回调
     * @param onClickPlayAgain  继续玩回调
     */
    public static CommonDialog showForExitGame(FragmentActivity activity, DialogListener onClickExitGame, DialogListener onClickPlayAgain) {
        // Both buttons have listeners here, unlike the other exit helpers.
        return show(activity, "退出游戏", "确定要退出游戏吗？", "立即退出",
                onClickExitGame, "再玩一会", onClickPlayAgain);
    }

    /**
     * 设置弹窗，退出应用
     *
     * @param activity    活动
     * @param onClickExit 确定回调
     */
    public static CommonDialog showForExitApp(FragmentActivity activity, DialogListener onClickExit) {
        return show(activity, "退出系统", "确定要退出" + MVPApp.getInstance().getString(R.string.app_name) + "吗？", "立即退出",
                onClickExit, "再玩一会", null);
    }

    /**
     * 提示启动游戏时要先开通会员
     *
     * @param activity     活动
     * @param onClickOkBtn 开通按钮回调
     */
    public static CommonDialog showForOpenVip(FragmentActivity activity, DialogListener onClickOkBtn) {
        // Here the listener is on the right button and the left one only closes; the right text is
        // non-null, so the right button is shown and takes focus.
        return show(activity, "温馨提示", "启动游戏请先开通会员~", "返回", null, "去开通", onClickOkBtn);
    }

    /**
     * 设置用户是否要退出登录
     *
     * @param activity         活动
     * @param onClickLogoutBtn 退出按钮回调
     */
    public static CommonDialog showForLogout(FragmentActivity activity, DialogListener onClickLogoutBtn) {
        return show(activity, "退出登录", "确定要退出登录吗？", "立即退出", onClickLogoutBtn, "不退出", null);
    }

    /**
     * 弹窗显示游戏时长不足
     *
     * @param activity      活动
     * @param onCancelBtn   确定按钮回调
     * @param onOkBtn       购买按钮回调
     */
    public static CommonDialog showForRemainCharging(FragmentActivity activity,
                                                     DialogListener onCancelBtn, DialogListener onOkBtn) {
        return show(activity, "时长提醒", "余额不足",
                "我知道了", onCancelBtn,
                "购买会员", onOkBtn);
    }

    /**
     * 弹窗显示游戏时长不足，游戏被回收
     *
     * @param activity 活动
     * @param onClick  确定按钮回调
     */
    public static CommonDialog showForRemainChargingFinish(FragmentActivity activity, DialogListener onClick) {
        // Uses the five-argument show, so only the left button is visible and it gets focus.
        return show(activity, "时长提醒", "余额不足，云游戏被回收", "退出游戏",
                onClick);
    }

    /**
     * 弹窗显示游戏长时间无操作，游戏关闭
     *
     * @param activity 活动
     * @param onClick  确定按钮回调
     */
    public static CommonDialog showForGameLongTimeRestFinish(FragmentActivity activity, DialogListener onClick) {
        return show(activity, "温馨提醒", "检测到您长时间未操作，游戏即将关闭", "确定",
                onClick);
    }

    /**
     * 弹窗显示游戏卡顿，询问是否退出游戏
     *
     * @param activity  活动
     * @param onCancel  取消按钮回调
     * @param onOk      确定按钮回调
     */
    public static CommonDialog showForGamePlayStop(FragmentActivity activity,
                                                   DialogListener onCancel, DialogListener onOk) {
        return show(activity, "温馨提醒", "检测到游戏长时间无响应，是否退出", "取消",
                onCancel, "确定", onOk);
    }

    /**
     * 传入文字，显示弹窗
     *
     * @param activity      活动
     * @param title         标题
     * @param content       内容
     * @param leftBtnText   左按钮文字
     * @param onLeftBtnClick 左按钮点击回调
     */
    public static CommonDialog show(FragmentActivity activity, String title, String content, String leftBtnText, DialogListener onLeftBtnClick) {
        // rightBtnText is null, so onViewCreated hides the right button; autoDismiss is true.
        return show(activity, title, content, leftBtnText, onLeftBtnClick, null, null, true);
    }

    /**
     * 传入文字，显示弹窗
     *
     * @param activity      活动
     * @param title         标题
     * @param content       内容
     * @param leftBtnText   左按钮文字
     * @param onLeftBtnClick 左按钮点击回调
     * @param autoDismiss   点击按钮后，是否自动隐藏
     */
    public static CommonDialog show(FragmentActivity activity, String title, String content, String leftBtnText,
                                    DialogListener onLeftBtnClick, boolean autoDismiss) {
        // With autoDismiss false a click leaves the dialog open, and the caller must dismiss the
        // returned instance.
        return show(activity, title, content, leftBtnText, onLeftBtnClick, null, null, autoDismiss);
    }

    /**
     * 传入文字，显示弹窗
     *
     * @param activity      活动
     * @param title         标题
     * @param content       内容
     * @param leftBtnText   左按钮文字
     * @param onLeftBtnClick 左按钮点击回调
     * @param rightBtnText  右按钮文字，无则传null
     * @param onRightBtnClick 右按钮点击回调
     */
    public static CommonDialog show(FragmentActivity activity, String title, String content, String leftBtnText,
                                    DialogListener onLeftBtnClick, String rightBtnText, DialogListener onRightBtnClick) {
        return show(activity, title, content, leftBtnText, onLeftBtnClick, rightBtnText, onRightBtnClick, true);
    }

    /**
     * 传入文字，显示弹窗
     *
     * @param activity      活动
     * @param title         标题
     * @param content       内容
     * @param leftBtnText   左按钮文字
     * @param onLeftBtnClick 左按钮点击回调
     * @param rightBtnText  右按钮文字，无则传null
     * @param onRightBtnClick 右按钮点击回调
     * @param autoDismiss   点击按钮后，是否自动隐藏
     */
    public static CommonDialog show(FragmentActivity activity, String title, String content, String leftBtnText, DialogListener onLeftBtnClick,
                                    String rightBtnText, DialogListener onRightBtnClick, boolean autoDismiss) {
        // Texts and autoDismiss go into the arguments, so they survive recreation; the listeners
        // are only fields, so a recreated dialog has none and its buttons just close it when
        // autoDismiss is set.
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("leftBtn", leftBtnText);
        bundle.putString("rightBtn", rightBtnText);
        bundle.putBoolean("autoClose", autoDismiss);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(),"");
        // Assigning the listeners after show works because the commit runs later and the click
        // handlers read these fields at click time.
        dialog.leftBtnListener = onLeftBtnClick;
        dialog.rightBtnListener = onRightBtnClick;
        return dialog;
    }

    @Override
    protected DialogCommonBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogCommonBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = getArguments().getString("title");
        String content = getArguments().getString("content");
        String leftBtn = getArguments().getString("leftBtn");
        String rightBtn = getArguments().getString("rightBtn");
        // getBoolean defaults to false, but every show path reaches the eight-argument show, which
        // always writes this key.
        boolean autoDismiss = getArguments().getBoolean("autoClose");

        mBinding.tvTitle.setText(Tools.noNull(title));
        mBinding.tvContent.setText(Tools.noNull(content));
        mBinding.btnLeft.setText(Tools.noNull(leftBtn));
        mBinding.btnLeft.setOnClickListener(v -> {
            // dismiss is requested before the callback, so the callback runs with the dismissal
            // already under way.
            if (autoDismiss) dismiss();
            if (leftBtnListener != null) leftBtnListener.btnClick();
        });
        // Example: showForExitApp passes a right text, so the right button is visible, gets a
        // handler with a null listener and takes focus; showForGameLongTimeRestFinish passes none,
        // so the right button is GONE and the left one takes focus.
        mBinding.btnRight.setVisibility(rightBtn == null ? View.GONE : View.VISIBLE);
        if (rightBtn != null) {
            mBinding.btnRight.setText(Tools.noNull(rightBtn));
            mBinding.btnRight.setOnClickListener(v -> {
                if (autoDismiss) dismiss();
                if (rightBtnListener != null) rightBtnListener.btnClick();
            });
            mBinding.btnRight.requestFocus();
        } else {
            mBinding.btnLeft.requestFocus();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public DialogSetting setGravity(DialogSetting dialogSetting) {
        // Not cancelable: the base class then consumes BACK and touching outside does nothing, so
        // a button or a dismiss call must close it.
        dialogSetting.isCanCancel = false;
        dialogSetting.isCanCanceledOnTouchOutside = false;
        dialogSetting.isShowDimBg = true;
        dialogSetting.gravity = Gravity.CENTER;
        return dialogSetting;
    }

    /**
     * The callback takes no arguments, so each button needs its own listener to tell which one was
     * pressed.
     */
    public interface DialogListener {
        /**
         * 弹窗按钮被点击
         */
        void btnClick();
    }
}
