/*
 * Loads the order history for OrderHistoryContract.View with one network request through
 * NetWork.getApi(). The request runs on an IO thread and delivers its result on the Android main
 * thread. Only the latest request is held in msubscription, and each call cancels the one before
 * it, so only the newest request reports back. A successful response with data goes to the view,
 * and anything else is shown as an error toast.
 */
package com.galmenia.MVPX.activity.my.orderHistory;

import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderHistoryPresenter implements OrderHistoryContract.Presenter {

    private Subscription msubscription;
    private OrderHistoryContract.View mView;

    public OrderHistoryPresenter(OrderHistoryContract.View view) {
        mView = view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscription) {
        for (Subscription mSubscription : subscription) {
            if (null != mSubscription && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
        }
    }

    @Override
    public void getHistoryList() {
        unSubscribe(msubscription);
        RequestBean rb = new RequestBean();
        // Requests up to 1000 records on page 1 in a single call. No further pages are ever
        // requested.
        rb.currPage = "1";
        rb.pageSize = "1000";
        msubscription = NetWork.getApi().getOrderHistoryList(rb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<PageBean<OrderHistoryBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<PageBean<OrderHistoryBean>> result) {
                        // A failed result, or a success without data, skips the view callback and
                        // shows result.msg as an error toast.
                        if (result.isSuccess() && result.data != null)
                            mView.getHistoryListResult(result.data);
                        else
                            ToastyUtils.showError(result.msg);
                    }
                });
    }
}
