/*
 * Holds one category with its id, name and optional game list. The two-argument constructor leaves
 * gameList null, and isSelected is a plain flag that starts false.
 */
package com.galmenia.MVPX.model;

import java.util.List;

/**
 *
 * 分类实体
 *
 */
public class CategoryBean {
    public int id;// 分类id
    public String categoryName;// 分类
    public List<GameListBean> gameList;
    public boolean isSelected;

    public CategoryBean(int id, String categoryName) {
        this.id = id;
        this.categoryName = categoryName;
    }

    public CategoryBean(int id, String categoryName, List<GameListBean> list) {
        this.id = id;
        this.categoryName = categoryName;
        this.gameList = list;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

}
