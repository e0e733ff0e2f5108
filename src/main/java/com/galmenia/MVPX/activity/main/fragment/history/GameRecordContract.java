/*
 * MVP contract for the play-record screen: the presenter's getGameRecord loads records and hands
 * them to the view through getGameListResult.
 */
package com.galmenia.MVPX.activity.main.fragment.history;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.GameListBean;

import java.util.List;

public interface GameRecordContract {
    interface View extends BaseView {
        void getGameListResult(List<GameListBean> list);
    }

    interface Presenter extends BasePresenter{
        void getGameRecord();
    }
}
