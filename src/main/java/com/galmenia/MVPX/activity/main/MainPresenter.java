package com.galmenia.MVPX.activity.main;

import rx.Subscription;

/**
 * 首页 Presenter：首页的数据由各 Fragment 自己的 Presenter 请求，这里没有请求
 */
public class MainPresenter implements MainContract.Presenter {

    private MainContract.View mView;

    public MainPresenter(MainContract.View view) {
        mView = view;
    }

    /**
     * Nothing is requested here, so there is nothing to cancel.
     */
    @Override
    public void unSubscribe() {
    }

    @Override
    public void unSubscribe(Subscription... subscription) {
        // Null and already cancelled entries are skipped. A null array itself would throw.
        for (Subscription mSubscription : subscription) {
            if (null != mSubscription && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
        }
    }
}
