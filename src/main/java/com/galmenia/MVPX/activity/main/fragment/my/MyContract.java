/*
 * Pairs the account screen's view, which is told whether a redeem-code exchange succeeded, with
 * the presenter that submits the code.
 */
package com.galmenia.MVPX.activity.main.fragment.my;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;

public interface MyContract {

    interface View extends BaseView {
        void exchangeCodeResult(boolean success);
    }

    interface Presenter extends BasePresenter {
        void exchangeCode(String code);
    }
}
