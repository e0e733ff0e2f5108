package com.galmenia.MVPX.activity.my.exchangeHistory;

import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;

import java.util.List;

public interface ExchangeHistoryContract {
    /* View 约束*/
    interface View extends BaseView {

        /**
         * Called on the main thread, only for a successful response with non-null data.
         */
        void getHistoryListResult(List<ExchangeHistoryBean> result);
    }

    /* Presenter 约束*/
    interface Presenter extends BasePresenter {

        void getHistoryList();
    }
}
