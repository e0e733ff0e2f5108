/*
 * Binds each GameListBean in the search results to an item_search_list row, showing only its game
 * name after passing it through Tools.noNull.
 */
package com.galmenia.MVPX.activity.search.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

public class SearchListAdapter extends BaseRecyclerAdapter<GameListBean> {
    private Context context;
    private List<GameListBean> list;

    /**
     * The caller's list reference goes both to the base adapter and into the list field, so both
     * refer to the same list object.
     */
    public SearchListAdapter(List<GameListBean> list) {
        super(R.layout.item_search_list, list);
        this.list = list;
        this.context = MVPApp.getInstance();
    }

    @Override
    public void convert(BaseViewHolder holder, GameListBean bean) {
        holder.setText(R.id.tv_name, Tools.noNull(bean.gameName));
    }
}
