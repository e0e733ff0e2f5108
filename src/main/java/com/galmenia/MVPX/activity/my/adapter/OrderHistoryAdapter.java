package com.galmenia.MVPX.activity.my.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

/**
 * 购买记录列表
 */
public class OrderHistoryAdapter extends BaseRecyclerAdapter<OrderHistoryBean> {

    public OrderHistoryAdapter(List<OrderHistoryBean> data) {
        super(R.layout.item_order_history, data);
    }

    @Override
    public void convert(BaseViewHolder helper, OrderHistoryBean item) {
        helper.setText(R.id.tv_name, Tools.noNull(item.goodsName));
        // The order number gets a label prefix, and the amount gets "¥" with no number formatting.
        helper.setText(R.id.tv_no, "订单号：" + Tools.noNull(item.orderSn));
        // For example, "12.50" shows "¥12.50".
        helper.setText(R.id.tv_amount, "¥" + Tools.noNull(item.payAmount));
        helper.setText(R.id.tv_date, Tools.noNull(item.createTime));
    }
}
