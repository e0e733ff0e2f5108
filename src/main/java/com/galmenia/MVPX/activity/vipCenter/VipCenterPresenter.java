/*
 * Makes the VIP center's three network calls on the io scheduler and delivers their results to the
 * view on the Android main thread. Each call first unsubscribes its own previous subscription, so
 * a repeated request replaces an in-flight one of the same kind. A response is passed on only when
 * isSuccess is true and data is non-null; otherwise its msg is shown as an error toast. Observable
 * errors trigger neither a toast nor a view call.
 */
package com.galmenia.MVPX.activity.vipCenter;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.VipShelvesBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipCenterPresenter implements VipCenterContract.Presenter {
    /**
     * There is one subscription per request kind, so each can be cancelled without touching the
     * others.
     */
    private Subscription msubscription, submitOrder, getPayStatus;
    private VipCenterContract.View mView;

    public VipCenterPresenter(VipCenterContract.View view) {
        this.mView = view;
    }

    @Override
    public void unSubscribe() {
        // Only the package-list subscription is cancelled here; any order or pay-status
        // subscription keeps running.
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            // Null and already-unsubscribed entries are skipped, so a field can be passed before
            // its first request has been made.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void getVipShelvesList() {
        unSubscribe(msubscription);
        msubscription = NetWork.getApi().getVipShelvesList(new RequestBean())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<VipShelvesBean>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(ApiResult<List<VipShelvesBean>> apiResult) {
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            mView.getVipShelvesListResult(apiResult.data);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }
                });
    }

    @Override
    public void submitOrder(String vipId, String payType) {
        unSubscribe(submitOrder);
        RequestBean bean = new RequestBean();
        bean.payType = payType;
        bean.shelvesId = vipId;
        // orderType, orderSource and goodNum are fixed on every order; shelvesId carries the
        // chosen package id.
        bean.orderType = "14";
        bean.orderSource = "5";
        bean.goodNum = "1";
        // Requires a logged-in user: the mobile number is read from the stored user bean without a
        // null check.
        bean.mobile = Store.getLoginInfo().userBean.mobile;
        submitOrder = NetWork.getApi().submitOrder(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<OrderBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(ApiResult<OrderBean> apiResult) {
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            // payType is passed back so the view can show the QR dialog for the
                            // same pay type.
                            mView.getOrderCode(payType, apiResult.data);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }
                });
    }

    @Override
    public void getPayStatus(String orderSn) {
        unSubscribe(getPayStatus);
        RequestBean bean = new RequestBean();
        bean.orderSn = orderSn;
        getPayStatus = NetWork.getApi().getPayStatus(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<OrderBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(ApiResult<OrderBean> apiResult) {
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            // Forwards payStatus with its message; the view acts only when the
                            // status is true.
                            mView.getPayStatusResult(apiResult.data.payStatus, apiResult.data.payStatusMsg);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }
                });
    }
}
