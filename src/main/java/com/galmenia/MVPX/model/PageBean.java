/*
 * Holds one page of items of type T with the paging counters the server reports.
 */
package com.galmenia.MVPX.model;

import java.util.List;

/**
 * 分页对象
 *
 */
public class PageBean<T> {
    public List<T> list;
    public int totalCount;// * totalCount : 5
    public int pageSize;// * pageSize : 10
    public int totalPage;// * totalPage : 1
    public int currPage;// * currPage : 1
}
