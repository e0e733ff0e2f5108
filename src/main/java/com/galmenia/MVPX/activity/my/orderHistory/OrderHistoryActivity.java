/*
 * Shows the user's order history as a single list. onCreate builds the view and then asks
 * OrderHistoryPresenter for the records, and the presenter calls back getHistoryListResult on the
 * main thread. The activity owns the list that the adapter renders, so each refresh replaces that
 * list's contents in place and notifies the adapter. A counter label shows how many records
 * arrived.
 */
package com.galmenia.MVPX.activity.my.orderHistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.my.adapter.OrderHistoryAdapter;
import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityOrderHistoryBinding;
import com.galmenia.MVPX.databinding.IncludeListEmptyBinding;
import com.galmenia.MVPX.model.PageBean;

import java.util.ArrayList;

public class OrderHistoryActivity extends BaseActivity implements OrderHistoryContract.View {
    private ActivityOrderHistoryBinding mBinding;
    private OrderHistoryPresenter mPresenter;

    /**
     * Shared with the adapter by reference. Because the field is final, it is cleared and refilled
     * rather than replaced, so the adapter always sees the current data.
     */
    private final ArrayList<OrderHistoryBean> list = new ArrayList<>();
    private OrderHistoryAdapter adapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, OrderHistoryActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityOrderHistoryBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new OrderHistoryPresenter(this);
        initView();
        // Runs after initView, so the adapter exists before any result can reach
        // getHistoryListResult.
        mPresenter.getHistoryList();
    }

    private void initView() {

        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderHistoryAdapter(list);
        mBinding.recyclerView.setAdapter(adapter);
        IncludeListEmptyBinding emptyViewBinding = IncludeListEmptyBinding.inflate(getLayoutInflater());
        emptyViewBinding.tvTitle.setText("暂无订单记录");
        // Inflated with a null parent, so the layout params on the footer's root element are not
        // applied.
        View footerView = getLayoutInflater().inflate(R.layout.include_history_list_footer, null);
        adapter.setFooterView(footerView);
        adapter.setEmptyView(emptyViewBinding.getRoot());
    }

    @Override
    public void getHistoryListResult(PageBean<OrderHistoryBean> data) {
        // A null page list leaves the list empty and the counter reads 0.
        list.clear();
        if (data.list != null)
            list.addAll(data.list);
        adapter.notifyDataSetChanged();
        mBinding.tvTotalCount.setText("共  " + list.size() + "  条");
    }

    @Override
    public void setViewClickListeners() {

    }

    @Override
    public void setViewFocusRules() {

    }

}
