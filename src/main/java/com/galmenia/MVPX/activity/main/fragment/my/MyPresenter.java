/*
 * Submits a redeem code to the API on an IO thread and reports a boolean outcome to the view on
 * the main thread. A new submission cancels any pending one through the single msubscription
 * field. No retry transformer is composed here, unlike the library requests.
 */
package com.galmenia.MVPX.activity.main.fragment.my;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.ResultBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyPresenter implements MyContract.Presenter {

    private Subscription msubscription;
    private MyContract.View mView;

    public MyPresenter(MyContract.View view) {
        this.mView = view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        for (Subscription s : subscriptions) {
            if (s != null && !s.isUnsubscribed())
                s.unsubscribe();
        }
    }

    @Override
    public void exchangeCode(String code) {
        // Cancel a previous submission so its late result cannot be reported after the new one's.
        unSubscribe(msubscription);
        RequestBean request = new RequestBean();
        request.exchangeCode = code;
        msubscription = NetWork.getApi()
                .exchangeCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<ResultBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Falls back to toString when the throwable has no message, so the toast
                        // still has text; the view is then told the exchange failed.
                        ToastyUtils.showError(e.getMessage() != null ? e.getMessage() : e.toString());
                        mView.exchangeCodeResult(false);
                    }

                    @Override
                    public void onNext(ApiResult<ResultBean> resultBean) {
                        // Only the success flag decides the outcome; the data is not checked.
                        // Either branch reports exactly one result per response.
                        if (resultBean.isSuccess()) {
                            mView.exchangeCodeResult(true);
                        } else {
                            ToastyUtils.showError(resultBean.msg);
                            mView.exchangeCodeResult(false);
                        }
                    }
                });
    }
}
