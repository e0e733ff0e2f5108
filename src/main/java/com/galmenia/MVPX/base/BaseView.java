/*
 * Callbacks for reporting loading progress and request failures to a view.
 */
package com.galmenia.MVPX.base;

/**
 * View基类
 */
public interface BaseView {

    void showLoading();
    void removeLoading();
    void requestError(Throwable throwable);
}
