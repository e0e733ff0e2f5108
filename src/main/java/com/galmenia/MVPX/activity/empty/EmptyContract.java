/*
 * Pairs a View and a Presenter interface, each adding no methods to its base.
 */
package com.galmenia.MVPX.activity.empty;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;

public interface EmptyContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter {

    }
}
