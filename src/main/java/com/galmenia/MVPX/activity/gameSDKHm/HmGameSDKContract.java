/*
 * Pairs the cloud game screen's presenter and view: the presenter fetches game details, a play
 * token and the remaining balance, and each result returns through the matching view callback.
 */
package com.galmenia.MVPX.activity.gameSDKHm;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.GameDetailBean;

public interface HmGameSDKContract {
    interface Presenter extends BasePresenter {
        void getGameDetailById(String gameId);

        void getGameToken(String hmPackage, String gameInfoId);

        void getRemainCharging();
    }

    interface View extends BaseView {
        void getGameDetailResult(GameDetailBean gameDetailBean);

        void getGameTokenResult(String cToken);

        void getRemainChargingResult(int chargingBalance);
    }
}
