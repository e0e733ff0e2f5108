package com.galmenia.MVPX.activity.empty;

import rx.Subscription;

/**
 * 空模板 Presenter，没有请求
 */
public class EmptyPresenter implements EmptyContract.Presenter {

    private EmptyContract.View mView;

    public EmptyPresenter(EmptyContract.View view) {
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
