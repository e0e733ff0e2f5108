/*
 * Pairs the login screen's two callbacks (code sent, login done) with the presenter's two requests
 * (send code, log in with mobile and code).
 */
package com.galmenia.MVPX.activity.login;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.LoginBean;

public interface LoginContract {
    interface View extends BaseView {
        void getVerifyCodeResult();
        void getLoginResult(LoginBean loginBean);
    }

    interface Presenter extends BasePresenter {
        void getVerifyCode(String mobile);
        void login(String mobile,String verifyCode);
    }
}
