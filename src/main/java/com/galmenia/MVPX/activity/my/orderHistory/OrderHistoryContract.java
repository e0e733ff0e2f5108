/*
 * Pairs the order history screen with its presenter. The presenter fetches the records and hands
 * them back through the view's callback.
 */
package com.galmenia.MVPX.activity.my.orderHistory;

import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.PageBean;

public interface OrderHistoryContract {
    /* View 约束*/
    interface View extends BaseView {

        /**
         * Called by the presenter with the loaded page of records.
         */
        void getHistoryListResult(PageBean<OrderHistoryBean> result);
    }

    /* Presenter 约束*/
    interface Presenter extends BasePresenter {

        /**
         * Starts loading the history. The result arrives through getHistoryListResult.
         */
        void getHistoryList();
    }
}
