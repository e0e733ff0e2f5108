/*
 * Minimal screen skeleton: start launches it with a bare intent, onCreate sets an inflated binding
 * as its content and creates its presenter, and the init, click and focus hooks it supplies are
 * all left empty.
 */
package com.galmenia.MVPX.activity.empty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityLoginBinding;

public class EmptyActivity extends BaseActivity implements EmptyContract.View {

    /**
     * The login screen's generated binding serves as this screen's layout.
     */
    private ActivityLoginBinding mBinding;
    private EmptyPresenter mPresenter;

    public static void start(Context context) {
        Intent starter = new Intent(context, EmptyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mPresenter = new EmptyPresenter(this);
        initView();
    }

    private void initView() {

    }

    @Override
    public void setViewClickListeners() {

    }

    @Override
    public void setViewFocusRules() {

    }
}
