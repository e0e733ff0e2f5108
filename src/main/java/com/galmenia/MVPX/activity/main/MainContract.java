/*
 * Groups the main screen's view and presenter interfaces, which are both empty beyond their base
 * types.
 */
package com.galmenia.MVPX.activity.main;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;

public interface MainContract {

    interface Presenter extends BasePresenter {
    }

    // View负责展示界面
    interface View extends BaseView {
    }
}
