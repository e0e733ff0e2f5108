/*
 * Lists VIP packages in a horizontal list, shows the current user's membership status, and runs
 * the payment flow. Tapping a package asks for a pay type, the presenter submits an order, and the
 * returned QR code appears in a dialog. While both the dialog and the order are held, a runnable
 * polls the pay status through the presenter every 3 seconds. A successful result stops the
 * polling, closes the dialog, shows a result dialog and reloads user info and packages. Pending
 * handler callbacks are cleared in onDestroy.
 */
package com.galmenia.MVPX.activity.vipCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.vipCenter.adapter.VipShelvesAdapter;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityVipCenterBinding;
import com.galmenia.MVPX.dialog.ChoosePayTypeDialog;
import com.galmenia.MVPX.dialog.PayQrCodeDialog;
import com.galmenia.MVPX.dialog.PayResultDialog;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.model.VipShelvesBean;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.FocusManager;

import java.util.ArrayList;
import java.util.List;

public class VipCenterActivity extends BaseActivity implements VipCenterContract.View {
    private ActivityVipCenterBinding mBinding;
    private VipCenterPresenter mPresenter;
    private FocusManager focusManager;

    private final ArrayList<VipShelvesBean> vipList = new ArrayList<>();
    private VipShelvesAdapter vipShelvesAdapter;

    private PayQrCodeDialog payQrCodeDialog;
    private OrderBean orderBean;

    private final Handler handler = new Handler();
    /**
     * Reposts itself every 3000 ms only while both payQrCodeDialog and orderBean are non-null.
     * Once either is cleared, the next run does nothing and the loop ends.
     */
    private final Runnable refreshPayStatus = new Runnable() {
        @Override
        public void run() {
            if (payQrCodeDialog != null && orderBean != null) {
                mPresenter.getPayStatus(orderBean.orderSn);
                handler.postDelayed(this, 3000);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, VipCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityVipCenterBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new VipCenterPresenter(this);
        focusManager = FocusManager.getInstance();
        initAdapter();
        mPresenter.getVipShelvesList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the app object to reload user info on every resume, not only on the first start.
        MVPApp.getInstance().refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending refreshPayStatus run so polling does not go on after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setViewFocusRules() {

    }

    @Override
    public void setViewClickListeners() {

    }

    private void initAdapter() {
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        vipShelvesAdapter = new VipShelvesAdapter(vipList);
        mBinding.recyclerView.setAdapter(vipShelvesAdapter);
        vipShelvesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChoosePayTypeDialog.show(VipCenterActivity.this, payType -> {
                    // The position is read only after the user picks a pay type, so it indexes
                    // whatever vipList holds at that moment.
                    VipShelvesBean vipBean = vipList.get(position);
                    mPresenter.submitOrder(vipBean.id, payType);
                });
            }
        });
    }

    /**
     * Fills the header from the stored login info. Without a user bean it shows the not-logged-in
     * name and the no-VIP icon, and hides the hint. For a logged-in user the hint uses the first
     * case that fits: VIP status 1 with an expiry time shows that time; otherwise a positive
     * remaining time shows free minutes (30 gives "免费体验时长：30分钟"); otherwise it shows the
     * not-a-member prompt.
     */
    public void refreshUserInfo() {
        UserBean bean = Store.getLoginInfo().userBean;
        // The default avatar is set first and replaced with the logged-in avatar below when a user
        // bean exists.
        mBinding.ivUserHead.setImageResource(R.mipmap.avatar_n);
        mBinding.tvUserName.setText(bean == null ? "您还没有登录哦~" : "用户" + bean.memberId);
        mBinding.ivUserVip.setImageResource(bean != null && bean.zennoRioVipStatus == 1 ? R.mipmap.icon_vip : R.mipmap.icon_no_vip);
        mBinding.tvOpenVipHint.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        if (bean != null) {
            mBinding.ivUserHead.setImageResource(R.mipmap.avatar);
            if (bean.zennoRioVipStatus == 1 && bean.zennoRioVipExpireTime != null) {
                mBinding.tvOpenVipHint.setText("会员到期时间：" + bean.zennoRioVipExpireTime);
            } else if (bean.zennoRioRemainTime > 0) {
                mBinding.tvOpenVipHint.setText("免费体验时长：" + bean.zennoRioRemainTime + "分钟");
            } else {
                mBinding.tvOpenVipHint.setText("您还未开通会员哦~");
            }
        }
    }

    @Override
    public void getVipShelvesListResult(List<VipShelvesBean> data) {
        // Clears and refills the same list instance that was handed to the adapter rather than
        // assigning a new one, then notifies the adapter.
        vipList.clear();
        vipList.addAll(data);
        vipShelvesAdapter.notifyDataSetChanged();
    }

    @Override
    public void getOrderCode(String payType, OrderBean orderBean) {
        this.orderBean = orderBean;
        // If a QR dialog is already resumed, only its code is swapped for the new order's. If
        // there is no dialog, or it is not resumed, a new one is shown and stored.
        if (payQrCodeDialog != null && payQrCodeDialog.isResumed()) {
            payQrCodeDialog.updatePayQrCode(orderBean.qrCode);
        } else {
            payQrCodeDialog = PayQrCodeDialog.show(this, payType, orderBean.qrCode);
        }
        // Removing the callback before posting keeps a single polling chain. A second order within
        // 3 seconds restarts the delay instead of starting a parallel loop.
        handler.removeCallbacks(refreshPayStatus);
        handler.postDelayed(refreshPayStatus, 3000);
    }

    @Override
    public void getPayStatusResult(boolean status, String msg) {
        // A false status changes nothing, so polling continues. On true, orderBean is cleared and
        // the callback removed, which ends the loop.
        if (status) {
            if (orderBean != null) {
                PayResultDialog.show(this, orderBean.goodsName);
            }
            orderBean = null;
            handler.removeCallbacks(refreshPayStatus);
            // The dialog field is cleared only when the dialog was resumed and dismissed here.
            // Otherwise it keeps its old reference, and the cleared orderBean alone stops the
            // polling.
            if (payQrCodeDialog != null && payQrCodeDialog.isResumed()) {
                payQrCodeDialog.dismiss();
                payQrCodeDialog = null;
            }
            MVPApp.getInstance().getNewsUserInfo();
            mPresenter.getVipShelvesList();
        }
    }
}
