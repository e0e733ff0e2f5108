package com.galmenia.MVPX.activity.my.gameHistory;

import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 查询游戏记录（一页，最多 1000 条）
 */
public class GameHistoryPresenter implements GameHistoryContract.Presenter {

    private Subscription msubscription;
    private GameHistoryContract.View mView;

    public GameHistoryPresenter(GameHistoryContract.View view) {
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
        RequestBean rb = new RequestBean();
        // Only page 1 of up to 1000 records is fetched, and records beyond that never appear. Both
        // values are sent as strings.
        rb.currPage = "1";
        rb.pageSize = "1000";
        msubscription = NetWork.getApi().getGameHistoryList(rb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<PageBean<GameHistoryBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A network error leaves the list as it was and shows no message.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<PageBean<GameHistoryBean>> result) {
                        // A success with a null page is handled as a failure, and its msg is
                        // shown.
                        if (result.isSuccess() && result.data != null)
                            mView.getHistoryListResult(result.data);
                        else
                            ToastyUtils.showError(result.msg);
                    }
                });
    }
}
