/*
 * Pairs the add-account screen and its presenter: the view submits inputs through addAccount and
 * receives addAccountResult on success.
 */
package com.galmenia.MVPX.activity.accountManager.add;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;

public interface AccountAddContract {
    interface View extends BaseView {

        void addAccountResult();
    }

    interface Presenter extends BasePresenter {

        void addAccount(String account, String password, String remark, String yyxGameConfigId, String yyxGameConfigName);
    }
}
