/*
 * Shows one game's details on a D-pad driven screen and launches the game. onCreate reads the
 * gameId extra and asks the presenter for details; getGameDetailResult fills in text, labels and
 * banner cards and, when account sharing is on, loads accounts, whose first entry returns through
 * setChooseAccount. Pressing play checks login and play rights, then requests a cloud check, and
 * yunCheckResult either sends the user to login or opens one of two SDK screens with the current
 * account and launch path. The account dialog lets the user add, pick, delete or skip an account
 * before playing.
 */
package com.galmenia.MVPX.activity.gameDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.accountManager.ChooseAccountDialog;
import com.galmenia.MVPX.activity.accountManager.add.AccountAddActivity;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameDetail.adapter.GameLabelAdapter;
import com.galmenia.MVPX.activity.gameSDK.GameSDKActivity;
import com.galmenia.MVPX.activity.gameSDK.GameSDKUtils;
import com.galmenia.MVPX.activity.gameSDK.model.SteamPathBean;
import com.galmenia.MVPX.activity.gameSDKHm.HmGameSDKActivity;
import com.galmenia.MVPX.activity.login.LoginActivity;
import com.galmenia.MVPX.activity.vipCenter.VipCenterActivity;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityGameDetailBinding;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.YunCheckBean;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.Tools;

import java.util.Arrays;

public class GameDetailActivity extends BaseActivity implements GameDetailContract.View{

    ActivityGameDetailBinding mBinding;
    GameDetailPresenter mPresenter;
    private String gameId;
    /**
     * Account handed to the SDK screen at launch; null means the game starts without a preset
     * account.
     */
    AccountBean currentAccount;
    /**
     * Null until details arrive; both click handlers return early while it is null.
     */
    GameDetailBean gameDetailBean;

    /**
     * Puts the id under the gameId extra that onCreate reads back.
     */
    public static void start(Context context, String gameId) {
        Intent starter = new Intent(context, GameDetailActivity.class);
        starter.putExtra("gameId", gameId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityGameDetailBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new GameDetailPresenter(this);

        gameId = getIntent().getStringExtra("gameId");
        // Details load asynchronously; until getGameDetailResult runs, the play and account
        // buttons do nothing.
        mPresenter.getGameDetailById(gameId);
        mBinding.llPlay.postDelayed(()->{
            mBinding.llPlay.requestFocus();
        },100);

        //获取用户权益
         new Handler().postDelayed(()->
                 MVPApp.getInstance().getNewsUserInfo(),1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads accounts every time the screen returns, for example after adding one; the
        // presenter ignores this until details have loaded.
        mPresenter.getAccountList();
    }

    @Override
    public void setViewFocusRules() {
        // The left rule on the play button only returns true; the right rule on the account button
        // moves focus to the first banner card when any banner exists.
        focusManager.setFocusRule(mBinding.llPlay, KeyEvent.KEYCODE_DPAD_LEFT, 1, ()->{
            return true;
        });
        focusManager.setFocusRule(mBinding.llAccountManager, KeyEvent.KEYCODE_DPAD_RIGHT, 2, ()->{
            if (mBinding.llBanner.getChildCount() > 0) {
                mBinding.llBanner.getChildAt(0).requestFocus();
            }
            return true;
        });
    }

    @Override
    public void setViewClickListeners() {
        //登录游戏
        mBinding.llPlay.setOnClickListener(view -> {
            if (gameDetailBean == null) {
                return;
            }

            // Order matters: a logged-out user goes to login, a logged-in user without play rights
            // gets the VIP dialog, and only then is the cloud check sent.
            if (!Store.getLoginInfo().isLogin()) {
                LoginActivity.start(this);
                return;
            }

            if (!Store.getLoginInfo().canPlay()) {
                CommonDialog.showForOpenVip(this, ()->
                        VipCenterActivity.start(this));
                return;
            }

            // zennoRioId goes out as the check's gid and the detail id as its gameInfoId; the
            // answer arrives in yunCheckResult.
            mPresenter.yunCheck(gameDetailBean.zennoRioId, gameDetailBean.id, gameDetailBean.defaultStart);
        });

        //选择登录账号
        mBinding.llAccountManager.setOnClickListener(view -> {
            if (gameDetailBean == null) {
                return;
            }
            if (!Store.getLoginInfo().isLogin()) {
                LoginActivity.start(this);
                return;
            }
            String gameId = gameDetailBean.gameInfoId; // the game's accounts are saved, listed and bound under it
            ChooseAccountDialog.show(this, gameId, currentAccount, new ChooseAccountDialog.DialogListener() {
                @Override
                public void addAccount() {
                    //进入添加账号界面
                    AccountAddActivity.start(GameDetailActivity.this, gameDetailBean.gameInfoId, gameDetailBean.gameName);
                }

                @Override
                public void manualLogin() {
                    // The presenter's account and this field are both cleared, so the click below
                    // launches with a null account.
                    mPresenter.unBindAccount();
                    currentAccount = null;
                    //手动登录，直接进去游戏
                    mBinding.llPlay.performClick();
                }

                @Override
                public void chooseAccount(AccountBean account) {
                    // Stores, displays and binds the account before the click, so the launch uses
                    // it.
                    setChooseAccount(account);
                    //选择登录账号，直接进去游戏
                    mBinding.llPlay.performClick();
                }

                @Override
                public void editAccount(AccountBean account) {
                    // The edit action deletes the account on the server, after which the presenter
                    // reloads the list.
                    mPresenter.deleteAccount(account.id);
                }
            });
        });
    }

    @Override
    public void yunCheckResult(YunCheckBean bean, SteamPathBean steamPathBean) {
        // Example: channelType 2 with queueNum 0 launches the game, while queueNum 3 opens login
        // and closes this screen.
        if (bean.channelType == 1 || bean.queueNum > 0) {//渠道类型为1或有排队人数时 跳转登录
            LoginActivity.start(this);
            finish();
        } else {
            //海马云启动
            if ("hmy".equals(gameDetailBean.defaultStart)) {
                HmGameSDKActivity.start(this,
                        gameDetailBean.id,
                        currentAccount,
                        steamPathBean != null ? steamPathBean.hmy : null);
            } else {
                //渔天启动
                GameSDKActivity.start(this,
                        gameDetailBean.id,
                        currentAccount,
                        steamPathBean != null ? steamPathBean.yutian : null);
            }
        }
    }

    /**
     * Reached both from the presenter with the first listed account and from the dialog's choose
     * action; either way the choice is also bound on the server through chooseAccount.
     */
    @Override
    public void setChooseAccount(AccountBean bean) {
        currentAccount = bean;
        mBinding.tvAccount.setText(Tools.noNull(bean.account));
        mPresenter.chooseAccount(currentAccount);
    }

    @Override
    public void getGameDetailResult(GameDetailBean bean) {
        gameDetailBean = bean;
        mBinding.tvName.setText(Tools.noNull(bean.gameName));
        mBinding.tvSubTitle.setText(Tools.noNull(bean.recommonDesc));
        mBinding.tvDesc.setText(Tools.noNull(bean.gameDesc));
        addLabel(bean.categoryNameList);
        addBanner(bean.publicImgUrlsList);
        GameSDKUtils.getGameBallForQueueExit();

        // The button shows only for shSupport 1; in that case accounts load right away, and the
        // first is selected when none is current.
        mBinding.llAccountManager.setVisibility(bean.shSupport == 1 ? View.VISIBLE : View.GONE);
        if (bean.shSupport == 1) {
            mPresenter.getAccountList();
        }
    }

    /**
     * Each URL becomes an inflated card whose image Glide loads; a focused card scales to 1.1 with
     * elevation 4 and returns to normal over 200 ms when focus leaves. A null array adds nothing,
     * and each call appends to cards already present.
     */
    private void addBanner(String []bannerList) {
        if (bannerList == null) {
            return;
        }
        for (String url: bannerList) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_detail_banner, null);
            ImageView imgView = view.findViewById(R.id.iv_img);
            Glide.with(this).load(url).apply(Tools.getGlideOptions()).into(imgView);
            view.findViewById(R.id.card_view).setOnFocusChangeListener((cardView, hasFocus) -> {
                cardView.animate().scaleX(hasFocus ? 1.1f : 1f)
                        .scaleY(hasFocus ? 1.1f : 1f)
                        .setDuration(200)
                        .start();
                cardView.setElevation(hasFocus ? 4 : 0);
            });
            mBinding.llBanner.addView(view);
        }
    }

    private void addLabel(String[] labelList) {
        if (labelList == null) {
            return;
        }
        // Row direction with wrapping and start justification lays labels left to right and wraps
        // them onto new lines.
        FlexboxLayoutManager fblm = new FlexboxLayoutManager(this);
        fblm.setFlexDirection(FlexDirection.ROW);//方向,默认水平,
        fblm.setFlexWrap(FlexWrap.WRAP);
        fblm.setJustifyContent(JustifyContent.FLEX_START);
        mBinding.recyclerViewLabel.setLayoutManager(fblm);
        GameLabelAdapter adapter = new GameLabelAdapter(Arrays.asList(labelList));
        mBinding.recyclerViewLabel.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request so no callback reaches this destroyed screen, then drops
        // references, removing banner views before the binding is released.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        if (mBinding != null) {
            mBinding.llBanner.removeAllViews();
            mBinding = null;
        }
        gameDetailBean = null;
    }
}
