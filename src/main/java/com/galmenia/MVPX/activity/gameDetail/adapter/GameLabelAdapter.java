/*
 * Binds each string in a list to the label text of an item_label_name row, passing each item
 * through Tools.noNull before it is shown.
 */
package com.galmenia.MVPX.activity.gameDetail.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

public class GameLabelAdapter extends BaseRecyclerAdapter<String> {
    public GameLabelAdapter(List<String> data) {
        super(R.layout.item_label_name, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_label, Tools.noNull(item));
    }
}
