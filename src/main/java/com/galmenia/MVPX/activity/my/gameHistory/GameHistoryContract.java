package com.galmenia.MVPX.activity.my.gameHistory;

import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.PageBean;

public interface GameHistoryContract {
    /* View 约束*/
    interface View extends BaseView {

        /**
         * Called on the main thread, only for a successful response with a non-null page. The
         * page's list may still be null.
         */
        void getHistoryListResult(PageBean<GameHistoryBean> result);
    }

    /* Presenter 约束*/
    interface Presenter extends BasePresenter {

        void getHistoryList();
    }
}
