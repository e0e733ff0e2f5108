package com.galmenia.MVPX.activity.my.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

/**
 * 兑换记录列表
 */
public class ExchangeHistoryAdapter extends BaseRecyclerAdapter<ExchangeHistoryBean> {

    public ExchangeHistoryAdapter(List<ExchangeHistoryBean> data) {
        // Each row uses item_exchange_history.
        super(R.layout.item_exchange_history, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ExchangeHistoryBean item) {
        helper.setText(R.id.tv_name, Tools.noNull(item.productName));
        helper.setText(R.id.tv_date, Tools.noNull(item.exchangeTime));
        // duration already carries its unit, e.g. "30天", so no unit is added here, unlike the game
        // list.
        helper.setText(R.id.tv_time, Tools.noNull(item.duration));
    }
}
