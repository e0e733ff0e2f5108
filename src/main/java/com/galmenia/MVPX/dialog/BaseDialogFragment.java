/*
 * Abstract base for the app's view-binding dialogs. onCreate asks the subclass's setGravity to
 * fill a fresh DialogSetting, dialogSetting copies it into private fields, and setStyle applies
 * the animation style chosen there. Those fields are then read in lifecycle order: by
 * onCreateDialog for the cancel rules and BACK handling, by onCreateView for the title, gravity,
 * width and the subclass's binding, and by onStart for the final size and background. show commits
 * with state loss allowed, and dismiss falls back to the state-loss variant, so both can run after
 * the host's state is saved.
 */
package com.galmenia.MVPX.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import com.galmenia.MVPX.R;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment<T extends ViewBinding> extends DialogFragment {
    public T mBinding;
    private boolean mIsCanCancel;
    private boolean mIsCanceledOnTouchOutside;
    private int mGravity;
    private int mStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setStyle and before the dialog is built, because onCreateDialog and
        // onCreateView read the fields it fills; a null from setGravity falls back to the defaults
        // in dialogSetting.
        dialogSetting(setGravity(new DialogSetting()));
        setStyle(STYLE_NORMAL, mStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, so the size is set after it: full width, height
        // wrapping the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(null); // 去除4个角
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = mGravity;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        mBinding = getContentViewBinding(inflater, container);
        return mBinding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(mIsCanCancel);
        dialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
        // 不可取消时拦截BACK键
        if (!mIsCanCancel) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Returning true consumes every BACK event, both down and up, so the dialog
                    // stays open; other keys return false and are handled normally.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        return dialog;
    }

    protected abstract T getContentViewBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * 弹窗设置
     */
    public void dialogSetting(DialogSetting dialogSetting) {
        // With a null setting the defaults are centered, cancelable by BACK and by touching
        // outside, and no dim, which picks BottomDialogAnimation as the style for onCreate.
        int gravity = dialogSetting == null ? Gravity.CENTER : dialogSetting.gravity;
        boolean mIsCanCancel = dialogSetting == null || dialogSetting.isCanCancel;
        boolean mIsCanceledOnTouchOutside = dialogSetting == null || dialogSetting.isCanCanceledOnTouchOutside;
        boolean mIsShowDimBg = dialogSetting != null && dialogSetting.isShowDimBg;


        mGravity = gravity;
        mStyle = mIsShowDimBg ? R.style.DarkDialogAnimation : R.style.BottomDialogAnimation;
        this.mIsCanCancel = mIsCanCancel;
        this.mIsCanceledOnTouchOutside = mIsCanceledOnTouchOutside;
    }

    /**
     * 是否可取消、是否可触摸外部取消、是否显示蒙层
     */
    public class DialogSetting {
        public boolean isCanCancel;
        public boolean isCanCanceledOnTouchOutside;
        public boolean isShowDimBg;
        public int gravity;
    }

    /**
     * 弹窗设置
     */
    public abstract DialogSetting setGravity(DialogSetting dialogSetting);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * 改写show方法，以commitAllowingStateLoss添加弹窗
     *
     * @param manager Fragment管理器
     * @param tag     标签
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Any exception from the reflective lookup or field writes is swallowed, so the
        // transaction below runs either way.
        try {
            Class c = Class.forName("android.support.v4.app.DialogFragment");
            @SuppressLint("BlockedPrivateApi")
            Object obj = c.getConstructor().newInstance();

            Field mDismissedField = c.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(obj, false);

            Field mShownByMeField = c.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(obj, false);
        } catch (Exception ignore) {
        }

        // commitAllowingStateLoss avoids the exception a plain commit throws after the host has
        // saved its state; the commit runs later, so the view does not exist yet when show
        // returns.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // If the normal dismiss throws, for example because the state is already saved, the
        // state-loss variant removes the fragment instead.
        try {
            super.dismiss();
        } catch (Exception e) {
            dismissAllowingStateLoss();
        }

    }

}
