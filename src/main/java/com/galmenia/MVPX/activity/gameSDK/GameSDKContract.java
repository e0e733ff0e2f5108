/*
 * Defines the game SDK screen's contract: the presenter loads a game's details by id and a play
 * token by game type, and the view receives each result through its own callback.
 */
package com.galmenia.MVPX.activity.gameSDK;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.GameTokenBean;

public interface GameSDKContract {

    interface View extends BaseView {
        void getGameDetailResult(GameDetailBean data);
        void getGameTokenResult(GameTokenBean data);
    }

    interface Presenter extends BasePresenter {
        void getGameDetailById(String id);
        void getGameToken(int gameType);
    }

}
