/*
 * Fetches game lists for SearchContract.View: a keyword search when searchString has text, and the
 * hot-search list otherwise. Both requests run on an IO thread and report on the main thread. A
 * successful response with data goes to getSearchGameResult, and anything else shows result.msg as
 * a toast. Only the keyword search is kept in msubscription, and each new keyword search cancels
 * the previous one before it starts, so results for an older keyword stop arriving once a newer
 * one is sent.
 */
package com.galmenia.MVPX.activity.search;

import android.text.TextUtils;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenter implements SearchContract.Presenter {

    private Subscription msubscription;
    private SearchContract.View mView;

    public SearchPresenter(SearchContract.View view) {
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

    private void getHotSearchGame() {
        RequestBean rb = new RequestBean();
        // Sends a RequestBean with no fields set by this method.
        NetWork.getApi().hotSearchGame(rb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<GameListBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<List<GameListBean>> result) {
                        if (result.isSuccess() && result.data != null) {
                            mView.getSearchGameResult(result.data);
                        } else {
                            ToastyUtils.show(result.msg);
                        }
                    }
                });
    }

    @Override
    public void getSearchGame(String searchString) {
        // TextUtils.isEmpty treats null and "" alike, so both take the hot-search path and return
        // before any cancel or keyword request.
        if (TextUtils.isEmpty(searchString)) {
            getHotSearchGame();
            return;
        }
        // Cancels the previous keyword search, so a slower reply for an earlier keyword such as
        // "A" cannot overwrite the results for "AB".
        unSubscribe(msubscription);
        RequestBean rb = new RequestBean();
        rb.gameName = searchString;
        msubscription = NetWork.getApi().searchGame(rb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<GameListBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ApiResult<List<GameListBean>> result) {
                        if (result.isSuccess() && result.data != null) {
                            mView.getSearchGameResult(result.data);
                        } else {
                            ToastyUtils.show(result.msg);
                        }
                    }
                });
    }
}
