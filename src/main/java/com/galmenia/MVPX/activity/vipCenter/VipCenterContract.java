/*
 * Pairs the VIP center view and presenter. The presenter loads packages, submits orders and
 * queries pay status, then calls the matching view method with the package list, the order holding
 * its QR code, or the pay result and message.
 */
package com.galmenia.MVPX.activity.vipCenter;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.VipShelvesBean;

import java.util.List;

public interface VipCenterContract {

    interface View extends BaseView {
        void getVipShelvesListResult(List<VipShelvesBean> list);

        void getOrderCode(String payType, OrderBean orderBean);

        void getPayStatusResult(boolean status, String msg);
    }

    interface Presenter extends BasePresenter {
        void getVipShelvesList();

        void submitOrder(String vipId, String payType);

        void getPayStatus(String orderSn);
    }
}
