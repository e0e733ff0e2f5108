/*
 * Shows the account screen: login state, VIP badge and hint, entries to history screens, code
 * redemption, support contact and log upload. User data is read from the Store login info and
 * redrawn on every onResume through refreshUserInfo. Most entries open LoginActivity instead when
 * no one is logged in. The login row chooses its action from its own label text, which
 * refreshUserInfo writes, so the two must stay in step. Code redemption goes through MyPresenter,
 * which answers via exchangeCodeResult.
 */
package com.galmenia.MVPX.activity.main.fragment.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.core.api.APIFactory;
import com.draletro.play.api.OnLogUploadListener;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.login.LoginActivity;
import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.activity.my.exchangeHistory.ExchangeHistoryActivity;
import com.galmenia.MVPX.activity.my.gameHistory.GameHistoryActivity;
import com.galmenia.MVPX.activity.my.orderHistory.OrderHistoryActivity;
import com.galmenia.MVPX.activity.my.service.ContactServiceActivity;
import com.galmenia.MVPX.activity.vipCenter.VipCenterActivity;
import com.galmenia.MVPX.base.BaseFragment;
import com.galmenia.MVPX.databinding.FragmentMyBinding;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.dialog.ExchangeDialog;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.KeyboardUtils;
import com.galmenia.MVPX.utils.ToastyUtils;

public class MyFragment extends BaseFragment implements MyContract.View {

    private FragmentMyBinding mBinding;
    private MyPresenter mPresenter;
    private ExchangeDialog exchangeDialog;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentMyBinding.inflate(inflater, container, false);
        // The host is cast to MainActivity because logout and the up-focus rule call
        // refreshUserInfo and getCurrentTab on it.
        activity = (MainActivity) getActivity();
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = new MyPresenter(this);
        setViewFocusRules();
        // A config string resource toggles the support row: empty or "0" hides it, any other value
        // shows it.
        String showContactService = getString(R.string.config_show_contact_service);
        if (TextUtils.isEmpty(showContactService) || "0".equals(showContactService)) {
            mBinding.llService.setVisibility(View.GONE);
        } else {
            mBinding.llService.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on each resume so changes made on the login or VIP screens show on return.
        refreshUserInfo();
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public void refreshUserInfo() {
        // Guard for calls that arrive before the view is inflated.
        if (mBinding == null) return;
        final UserBean userBean = Store.getLoginInfo().userBean;
        // Logged-out defaults are written first and the logged-in branch overrides the avatar and
        // hint, so every field is reset on each call.
        mBinding.ivUserHead.setImageResource(R.mipmap.avatar_n);
        mBinding.tvUserName.setText(userBean == null ? "您还没有登录哦~" : "用户" + userBean.memberId);
        // Only zennoRioVipStatus == 1 shows the VIP icon; any other value, or no user, shows the
        // non-VIP icon.
        mBinding.ivUserVip.setImageResource(userBean != null && userBean.zennoRioVipStatus == 1 ? R.mipmap.icon_vip : R.mipmap.icon_no_vip);
        mBinding.tvLogin.setText(userBean == null ? "立即登录" : "退出登录");
        mBinding.tvOpenVipHint.setVisibility(userBean == null ? View.GONE : View.VISIBLE);
        if (userBean != null) {
            mBinding.ivUserHead.setImageResource(R.mipmap.avatar);
            // Hint priority: status 1 with an expiry shows the expiry time; otherwise positive
            // remaining time in minutes, e.g. 30 gives "免费体验时长：30分钟"; otherwise the not-a-member
            // text.
            if (userBean.zennoRioVipStatus == 1 && userBean.zennoRioVipExpireTime != null) {
                mBinding.tvOpenVipHint.setText("会员到期时间：" + userBean.zennoRioVipExpireTime);
            } else if (userBean.zennoRioRemainTime > 0) {
                mBinding.tvOpenVipHint.setText("免费体验时长：" + userBean.zennoRioRemainTime + "分钟");
            } else {
                mBinding.tvOpenVipHint.setText("您还未开通会员哦~");
            }
        }
    }

    @Override
    public void setViewClickListeners() {
        mBinding.llVipCenter.setOnClickListener((View v) -> {
            if (Store.getLoginInfo().isLogin()) {
                VipCenterActivity.start(getActivity());
            } else {
                LoginActivity.start(getActivity());
            }
        });
        mBinding.llLogin.setOnClickListener((View v) -> {
            // The label written by refreshUserInfo decides the action, so these literals must
            // match the ones set there exactly.
            String str = mBinding.tvLogin.getText().toString();
            if ("立即登录".equals(str)) {
                LoginActivity.start(getActivity());
            } else if ("退出登录".equals(str)) {
                // After confirmation both login and user beans are cleared and persisted, then
                // MainActivity is asked to refresh its user display.
                CommonDialog.showForLogout(getActivity(), () -> {
                    Store.getLoginInfo().loginBean = null;
                    Store.getLoginInfo().userBean = null;
                    Store.saveLoginInfo();
                    activity.refreshUserInfo();
                });
            }
        });
        mBinding.llOrderHistory.setOnClickListener((View v) -> {
            if (Store.getLoginInfo().isLogin()) {
                OrderHistoryActivity.start(getActivity());
            } else {
                LoginActivity.start(getActivity());
            }
        });
        mBinding.llGameHistory.setOnClickListener((View v) -> {
            if (Store.getLoginInfo().isLogin()) {
                GameHistoryActivity.start(getActivity());
            } else {
                LoginActivity.start(getActivity());
            }
        });
        mBinding.llExchangeHistory.setOnClickListener((View v) -> {
            if (Store.getLoginInfo().isLogin()) {
                ExchangeHistoryActivity.start(getActivity());
            } else {
                LoginActivity.start(getActivity());
            }
        });
        mBinding.llExchangeCode.setOnClickListener((View v) -> {
            if (Store.getLoginInfo().isLogin()) {
                // The dialog handle is kept so exchangeCodeResult can dismiss it on success.
                exchangeDialog = ExchangeDialog.show(getActivity(), code -> mPresenter.exchangeCode(code));
            } else {
                LoginActivity.start(getActivity());
            }
        });
        mBinding.llService.setOnClickListener((View v) -> ContactServiceActivity.start(getActivity()));
        mBinding.llUpdateLog.setOnClickListener((View v) -> {
            // The loading indicator is shown before the upload and removed in onResult whatever
            // the outcome.
            showLoading();
            APIFactory.createILightPlay().asyncUploadLog(getActivity(), new OnLogUploadListener() {

                @Override
                public void onResult(int totalCount, int successCount, int failCount, String exceptionInfo) {
                    MVPApp.printLog("[云天][上传日志] totalCount：" + totalCount + " successCount：" + successCount + " failCount：" + failCount);
                    removeLoading();
                    // Success needs zero failures; e.g. total 5, success 4, fail 1 reports the
                    // fail count and exception text.
                    if (failCount == 0) {
                        ToastyUtils.show("日志上传成功：" + successCount);
                    } else {
                        ToastyUtils.show("日志上传失败：" + failCount + "，异常：" + exceptionInfo);
                    }
                }
            });
        });
    }

    @Override
    public void exchangeCodeResult(boolean result) {
        // User info is re-fetched whether or not the exchange succeeded; on failure the presenter
        // has already shown the error and the dialog stays open.
        MVPApp.getInstance().getNewsUserInfo();
        if (!result) return;
        ToastyUtils.show("兑换成功");
        if (exchangeDialog != null) exchangeDialog.dismiss();
        KeyboardUtils.hideKeyboard(getActivity(), mBinding.llExchangeCode);
    }

    @Override
    protected void setViewFocusRules() {
        // The VIP center row consumes left and right presses (the lambdas return true), and
        // pressing up moves focus to MainActivity's current tab.
        focusManager.setFocusRule(mBinding.llVipCenter, KeyEvent.KEYCODE_DPAD_LEFT, 1, () -> true);
        focusManager.setFocusRule(mBinding.llVipCenter, KeyEvent.KEYCODE_DPAD_RIGHT, 1, () -> true);
        focusManager.setFocusRule(mBinding.llVipCenter, KeyEvent.KEYCODE_DPAD_UP, 2, () -> {
            activity.getCurrentTab().requestFocus(); return true;
        });
    }
}
