/*
 * Loads the newest game list for the library screen over the network on the IO scheduler and hands
 * it to the view on the main thread. Only one request at a time is tracked, in msubscription. A
 * failed call or an unsuccessful response is shown as an error toast and is not passed to the
 * view.
 */
package com.galmenia.MVPX.activity.gameLibrary;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameLibraryPresenter implements GameLibraryContract.Presenter {

    private Subscription msubscription;
    private GameLibraryContract.View mView;

    public GameLibraryPresenter(GameLibraryContract.View view) {
        mView = view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        // Skips null and already-cancelled subscriptions, so calling it before any request has
        // started does nothing.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void getNewGameList() {
        // Cancels any earlier request so that only the latest list reaches the view.
        unSubscribe(msubscription);
        msubscription = NetWork.getApi()
                .getNewGameList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<GameListBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResult<List<GameListBean>> result) {
                        // A success flag with null data also falls through to the toast, so the
                        // view is only ever given a non-null list.
                        if (result.isSuccess() && result.data != null) {
                            mView.getNewGameListResult(result.data);
                        } else {
                            ToastyUtils.showError(result.msg);
                        }
                    }
                });
    }

}
