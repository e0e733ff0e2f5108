/*
 * Pairs the search screen with its presenter. The view asks for games by keyword and receives the
 * list back.
 */
package com.galmenia.MVPX.activity.search;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.GameListBean;

import java.util.List;

public interface SearchContract {
    /* View 约束*/
    interface View extends BaseView {

        void getSearchGameResult(List<GameListBean> result);
    }

    /* Presenter 约束*/
    interface Presenter extends BasePresenter {

        /**
         * An empty or null searchString asks for the hot-search list instead of a keyword search.
         */
        void getSearchGame(String searchString);
    }
}
