/*
 * Common setup for full-screen landscape activities. onCreate configures the window, registers the
 * activity with MVPApp and takes the shared FocusManager, and onStart calls the subclass's click
 * and focus hooks. onDestroy passes the activity back to MVPApp, pairing with the registration in
 * onCreate. Screen sizing goes through AutoSize's CustomAdapt, and the loading and error methods
 * are empty defaults for subclasses.
 */
package com.galmenia.MVPX.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.utils.FocusManager;

import me.jessyan.autosize.internal.CustomAdapt;

public abstract class BaseActivity extends FragmentActivity implements CustomAdapt {

    public FocusManager focusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        MVPApp.getInstance().addActivity(this);
        //设置横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //设置输入键盘模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        focusManager = FocusManager.getInstance();
    }

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible again, so both hooks may run more
        // than once per instance.
        super.onStart();
        //设置监听事件和焦点监听
        setViewClickListeners();
        setViewFocusRules();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MVPApp.getInstance().finishActivity(this);
    }

//***************************屏幕适配*********************************

    @Override
    public float getSizeInDp() {
        // Returning 0 leaves the design size to AutoSize's global setting, and scaling is based on
        // screen width.
        return 0.0F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

//*************************抽象方法*********************************

    public abstract void setViewClickListeners();

    public abstract void setViewFocusRules();

    //*************************子类实现*********************************
    public void showLoading() {
    }

    public void removeLoading() {
    }

    public void requestError(Throwable throwable) {
    }
}
