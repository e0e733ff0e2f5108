package com.galmenia.MVPX.activity.my.exchangeHistory;

import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 查询兑换记录
 */
public class ExchangeHistoryPresenter implements ExchangeHistoryContract.Presenter {

    private Subscription msubscription;
    private ExchangeHistoryContract.View mView;

    public ExchangeHistoryPresenter(ExchangeHistoryContract.View view) {
        mView = view;
    }

    @Override
    public void unSubscribe() {
        // Does nothing when no request was started or it has already ended.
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
        // Any earlier request is cancelled first, so only the latest result reaches the view.
        unSubscribe(msubscription);
        // The network call runs on the io scheduler, and callbacks come on the main thread because
        // the view updates widgets.
        msubscription = NetWork.getApi().getExchangeHistoryList(new RequestBean())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<ExchangeHistoryBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A network error leaves the list as it was and shows no message.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<List<ExchangeHistoryBean>> result) {
                        // A success with null data is handled as a failure, and its msg is shown.
                        if (result.isSuccess() && result.data != null)
                            mView.getHistoryListResult(result.data);
                        else
                            ToastyUtils.showError(result.msg);
                    }
                });
    }
}
