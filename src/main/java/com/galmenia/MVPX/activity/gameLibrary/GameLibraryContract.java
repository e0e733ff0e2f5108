/*
 * Defines the game-library screen's contract: the presenter fetches the newest game list, and the
 * view receives it through getNewGameListResult.
 */
package com.galmenia.MVPX.activity.gameLibrary;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.GameListBean;

import java.util.List;

public interface GameLibraryContract {
    interface View extends BaseView {
        void getNewGameListResult(List<GameListBean> data);
    }

    // 对P层代码的抽象  P层要对M层和V层的实现做哪些操作 用接口描述出来
    interface Presenter extends BasePresenter {
        void getNewGameList();
    }
}
