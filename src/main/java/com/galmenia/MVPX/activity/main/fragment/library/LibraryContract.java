/*
 * MVP contract for the game library: the presenter loads categories, then pages of games per
 * category. The view's getGameListResult receives the page together with the requested categoryId
 * and page, so it can tell which request a result answers.
 */
package com.galmenia.MVPX.activity.main.fragment.library;

import com.galmenia.MVPX.base.BasePresenter;
import com.galmenia.MVPX.base.BaseView;
import com.galmenia.MVPX.model.CategoryBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.PageBean;

import java.util.List;

/**
 * 游戏库的MVP契约
 */
public interface LibraryContract {
    // 游戏库页面的View接口
    interface View extends BaseView {
        void getCategoryListResult(List<CategoryBean> categoryList);
        void getGameListResult(PageBean<GameListBean> data,int categoryId,int page);
    }

    // 游戏库页面的Presenter接口
    interface Presenter extends BasePresenter {
        /**
         * 获取分类列表
         */
        void getCategoryList();

        /**
         * 根据分类ID获取游戏列表
         * @param pageNumber 页码
         * @param pageSize 每页数量
         * @param categoryId 分类ID
         */
        void getGameListByCategoryId(int pageNumber, int pageSize, int categoryId);
    }
}
