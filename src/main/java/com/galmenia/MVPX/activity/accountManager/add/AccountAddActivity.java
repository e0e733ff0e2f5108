/*
 * Collects an account name, password and remark for one game and hands them to
 * AccountAddPresenter. The screen closes once the presenter reports success. The game id and name
 * arrive as intent extras, and the name pre-fills the remark field.
 */
package com.galmenia.MVPX.activity.accountManager.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityAccountAddBinding;
import com.galmenia.MVPX.utils.ToastyUtils;
import com.galmenia.MVPX.utils.Tools;

public class AccountAddActivity extends BaseActivity implements AccountAddContract.View {

    private ActivityAccountAddBinding mBinding;
    private AccountAddPresenter mPresenter;

    private String gameId;
    private String gameName;

    /**
     * The extra keys written here must match the ones read back in onCreate.
     */
    public static void start(Context context, String yyxGameConfigId, String yyxGameConfigName) {
        Intent intent = new Intent(context, AccountAddActivity.class);
        intent.putExtra("gameId", yyxGameConfigId);
        intent.putExtra("gameName", yyxGameConfigName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityAccountAddBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new AccountAddPresenter(this);
        gameId = getIntent().getStringExtra("gameId");
        gameName = getIntent().getStringExtra("gameName");
        // The user can keep the game name as the remark or replace it.
        mBinding.etRemark.setText(Tools.noNull(gameName));
    }

    @Override
    public void setViewClickListeners() {
        mBinding.btnSubmit.setOnClickListener(v -> {
            // All three inputs are trimmed, so a value made only of spaces counts as empty and the
            // password is sent without leading or trailing spaces.
            String account = mBinding.etAccount.getText().toString().trim();
            String password = mBinding.etPassword.getText().toString().trim();
            String remark = mBinding.etRemark.getText().toString().trim();
            // Fields are checked in order and only the first empty one is reported. The request is
            // sent only when all three are filled.
            if (TextUtils.isEmpty(account)) {
                ToastyUtils.show("请输入账号");
            } else if (TextUtils.isEmpty(password)) {
                ToastyUtils.show("请输入密码");
            } else if (TextUtils.isEmpty(remark)) {
                ToastyUtils.show("请输入备注");
            } else {
                mPresenter.addAccount(account, password, remark, gameId, gameName);
            }
        });
    }

    @Override
    public void addAccountResult() {
        // Called only after the server reports success, so a failed add keeps the entered values
        // on screen.
        finish();
    }

    @Override
    public void setViewFocusRules() {
    }
}
