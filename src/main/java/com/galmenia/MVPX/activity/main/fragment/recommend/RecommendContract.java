/*
 * Declares the recommend screen's presenter and view pair: the presenter starts the banner and
 * new-game loads, and the view receives each finished list through its own callback.
 */
package com.galmenia.MVPX.activity.main.fragment.recommend;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.GameListBean;

import java.util.List;

public interface RecommendContract {

    interface View extends BaseView {

        void getBannerListResult(List<BannerBean> bannerBeanList);

        void getNewGameListResult(List<GameListBean> newGameBeanList);
    }

    interface Presenter extends BasePresenter {

        void getBannerList();

        void getNewGameList();
    }
}
