/*
 * Loads the play record for the view. Each getGameRecord call first cancels the stored
 * subscription, then sends an empty RequestBean on the IO scheduler through the retry transformer
 * and delivers on the main thread. Successful results with non-null data go to the view's
 * getGameListResult; any other result shows its msg as an error toast. unSubscribe cancels that
 * single stored subscription.
 */
package com.galmenia.MVPX.activity.main.fragment.history;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.net.RetryUtil;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameRecordPresenter implements GameRecordContract.Presenter{
    private GameRecordContract.View mView;
    private Subscription msubscription;

    public GameRecordPresenter(GameRecordContract.View view) {
        this.mView = view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void getGameRecord() {
        // Cancelling first means a second call before the first answer drops the earlier response.
        unSubscribe(msubscription);
        RequestBean resquest = new RequestBean();
        msubscription = NetWork.getApi().getGameRecord(resquest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryUtil.retryTransformer())
                .subscribe(new Observer<ApiResult<List<GameListBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors reaching the observer are ignored, so the view keeps its current list
                    // and no message is shown.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<List<GameListBean>> result) {
                        // A success carrying null data also takes the toast branch.
                        if (result.isSuccess() && result.data!=null) {
                            mView.getGameListResult(result.data);
                        }else{
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }
}
