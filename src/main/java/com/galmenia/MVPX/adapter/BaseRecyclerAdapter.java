/*
 * Fixes BaseQuickAdapter to the plain BaseViewHolder and requires each subclass to implement
 * convert, which fills one row from its item.
 */
package com.galmenia.MVPX.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public abstract void convert(BaseViewHolder helper, T item);
}
