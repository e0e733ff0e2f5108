/*
 * Loads the banner and new-game lists over the network and hands each successful list to the view.
 * Each load first cancels its own earlier subscription, then runs the request on the IO scheduler,
 * delivers results on the Android main thread and applies the shared retry transformer. A failed
 * request shows a network toast, and a reply that is not successful or carries no data shows the
 * server message instead, so the view only receives non-null lists. The two stored subscriptions
 * let unSubscribe() stop both loads.
 */
package com.galmenia.MVPX.activity.main.fragment.recommend;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.net.RetryUtil;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendPresenter implements RecommendContract.Presenter {
    private RecommendContract.View mView;
    /**
     * Current banner request, replaced on each getBannerList call.
     */
    private Subscription mBannerSubscription;
    private Subscription mNewGameSubscription;

    public RecommendPresenter(RecommendContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void unSubscribe() {
        // Cancels whichever of the two loads is still running.
        unSubscribe(mBannerSubscription, mNewGameSubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            // Skips subscriptions that were never started or have already ended, so a call before
            // any load, or a second call, does nothing.
            if (subscription == null || subscription.isUnsubscribed()) {
                continue;
            }
            subscription.unsubscribe();
        }
    }

    @Override
    public void getBannerList() {
        // Cancelling the previous banner request first means that after repeated calls only the
        // latest request can reach the view.
        unSubscribe(mBannerSubscription);
        mBannerSubscription = NetWork.getApi()
                .getBannerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryUtil.retryTransformer())
                .subscribe(new Observer<ApiResult<List<BannerBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.show("游戏资源获取失败，请检查网络连接");
                    }

                    @Override
                    public void onNext(ApiResult<List<BannerBean>> listApiResult) {
                        // The view is never called with failed or null data; the server's message
                        // is shown instead.
                        if (!listApiResult.isSuccess() || listApiResult.data == null) {
                            ToastyUtils.showError(listApiResult.msg);
                            return;
                        }
                        mView.getBannerListResult(listApiResult.data);
                    }
                });
    }

    @Override
    public void getNewGameList() {
        // The same cancel-then-replace step as in the banner load.
        unSubscribe(mNewGameSubscription);
        mNewGameSubscription = NetWork.getApi()
                .getNewGameList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryUtil.retryTransformer())
                .subscribe(new Observer<ApiResult<List<GameListBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.show("游戏资源获取失败，请检查网络连接");
                    }

                    @Override
                    public void onNext(ApiResult<List<GameListBean>> listApiResult) {
                        if (!listApiResult.isSuccess() || listApiResult.data == null) {
                            ToastyUtils.showError(listApiResult.msg);
                            return;
                        }
                        mView.getNewGameListResult(listApiResult.data);
                    }
                });
    }
}
