/*
 * Fetches the game category list, and pages of games for one category, from the network API on an
 * IO thread, then hands results to the view on the Android main thread. Each request kind keeps
 * its own Subscription field. Starting a request first cancels the previous one of the same kind,
 * so only the latest response of each kind reaches the view. Transport errors, and API results
 * that fail or carry no data, are shown as error toasts and are not passed to the view. Calling
 * unSubscribe() with no arguments cancels all three tracked subscriptions.
 */
package com.galmenia.MVPX.activity.main.fragment.library;

import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.CategoryBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.net.RetryUtil;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LibraryPresenter implements LibraryContract.Presenter {

    /**
     * One handle per request kind; each stays null until its first request, which unSubscribe
     * tolerates.
     */
    private Subscription msubscription, getCategoryList, getGameListByCategoryId;
    private LibraryContract.View mView;

    public LibraryPresenter(LibraryContract.View view) {
        this.mView = view;
    }

    @Override
    public void unSubscribe() {
        unSubscribe(msubscription, getCategoryList, getGameListByCategoryId);
    }

    @Override
    public void unSubscribe(Subscription... subscriptions) {
        // Null entries and already finished subscriptions are skipped, so the method can be called
        // with fields that were never assigned.
        for (Subscription s : subscriptions) {
            if (s != null && !s.isUnsubscribed())
                s.unsubscribe();
        }
    }

    @Override
    public void getCategoryList() {
        // Cancel any category request still in flight so a slower earlier response cannot reach
        // the view after a newer one.
        unSubscribe(getCategoryList);
        RequestBean request = new RequestBean();
        // Network work runs on the IO scheduler and callbacks on the main thread; RetryUtil's
        // transformer is composed after observeOn, and its retry policy is defined there.
        getCategoryList = NetWork.getApi()
                .getCategoryList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryUtil.retryTransformer())
                .subscribe(new Observer<ApiResult<List<CategoryBean>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResult<List<CategoryBean>> resultBean) {
                        // A success flag with null data is treated like a failure, so the view is
                        // only given a non-null list.
                        if (resultBean.isSuccess() && resultBean.data != null) {
                            mView.getCategoryListResult(resultBean.data);
                        } else {
                            ToastyUtils.showError(resultBean.msg);
                        }
                    }
                });
    }

    @Override
    public void getGameListByCategoryId(int currPage, int pageSize, int categoryId) {
        // Same cancel-before-request rule as the category list, so rapid category or page switches
        // keep only the newest request alive.
        unSubscribe(getGameListByCategoryId);
        RequestBean request = new RequestBean();
        // Paging values are sent as strings, e.g. page 2, size 20, category 7 become "2", "20" and
        // "7".
        request.currPage = String.valueOf(currPage);
        request.pageSize = String.valueOf(pageSize);
        request.categoryId = String.valueOf(categoryId);
        getGameListByCategoryId = NetWork.getApi()
                .getGameListByCategoryId(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RetryUtil.retryTransformer())
                .subscribe(new Observer<ApiResult<PageBean<GameListBean>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastyUtils.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(ApiResult<PageBean<GameListBean>> resultBean) {
                        if (resultBean.isSuccess() && resultBean.data != null) {
                            // categoryId and currPage come from the captured method arguments, not
                            // the response, so the view learns which request this page answers.
                            mView.getGameListResult(resultBean.data, categoryId, currPage);
                        } else {
                            ToastyUtils.showError(resultBean.msg);
                        }
                    }
                });
    }
}
