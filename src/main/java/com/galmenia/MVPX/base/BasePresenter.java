package com.galmenia.MVPX.base;

import rx.Subscription;

/**
 * Presenter基类
 */
public interface BasePresenter {
    /**
     * 取消订阅
     * @param subscriptions Subscription集合
     */
    void unSubscribe(Subscription... subscriptions);
    /**
     * Releases all subscriptions the presenter holds, unlike the varargs form, which releases only
     * the ones given.
     */
    void unSubscribe();
}
