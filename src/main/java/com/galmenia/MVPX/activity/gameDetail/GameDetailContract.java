/*
 * Declares the calls between the game detail screen and its presenter: the screen asks for
 * details, a cloud machine check, and account list, choose, delete and unbind actions, and the
 * presenter answers with the details, the check result together with the launch paths, and the
 * account to show.
 */
package com.galmenia.MVPX.activity.gameDetail;

import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameSDK.model.SteamPathBean;
import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.YunCheckBean;

public interface GameDetailContract {
    interface Presenter extends BasePresenter {
        void getGameDetailById(String id);
        void yunCheck(String gameId, String id, String defaultStart);//云机状态检查
        void getAccountList();//获取账号列表
        void deleteAccount(String accountId);
        void chooseAccount(AccountBean bean);
        void unBindAccount();
    }

    interface View extends BaseView {
        void getGameDetailResult(GameDetailBean bean);
        void yunCheckResult(YunCheckBean bean, SteamPathBean pathBean);//云机状态检查结果
        void setChooseAccount(AccountBean bean);
    }
}
