package com.galmenia.MVPX.activity.my.exchangeHistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.my.adapter.ExchangeHistoryAdapter;
import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityExchangeHistoryBinding;
import com.galmenia.MVPX.databinding.IncludeListEmptyBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录
 */
public class ExchangeHistoryActivity extends BaseActivity implements ExchangeHistoryContract.View {
    private ActivityExchangeHistoryBinding mBinding;
    private ExchangeHistoryPresenter mPresenter;

    private final ArrayList<ExchangeHistoryBean> list = new ArrayList<>();
    private ExchangeHistoryAdapter adapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, ExchangeHistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityExchangeHistoryBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // initView runs before the request, so the adapter exists by the time a result arrives.
        mPresenter = new ExchangeHistoryPresenter(this);
        initView();
        mPresenter.getHistoryList();
    }

    private void initView() {
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExchangeHistoryAdapter(list);
        mBinding.recyclerView.setAdapter(adapter);
        IncludeListEmptyBinding emptyViewBinding = IncludeListEmptyBinding.inflate(getLayoutInflater());
        emptyViewBinding.tvTitle.setText("暂无兑换记录");
        // It is inflated with a null parent, so the footer root's layout params are dropped.
        View footerView = getLayoutInflater().inflate(R.layout.include_history_list_footer, null);
        adapter.setFooterView(footerView);
        adapter.setEmptyView(emptyViewBinding.getRoot());
    }

    @Override
    public void getHistoryListResult(List<ExchangeHistoryBean> data) {
        // The list is refilled in place rather than replaced, because the adapter was constructed
        // with this instance.
        list.clear();
        list.addAll(data);
        adapter.notifyDataSetChanged();
        // For example, 3 records show "共  3  条". The two spaces on each side are part of the text.
        mBinding.tvTotalCount.setText("共  " + list.size() + "  条");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its result does not reach a destroyed activity.
        mPresenter.unSubscribe();
    }

    /**
     * Left empty: this screen sets no click listeners or focus rules.
     */
    @Override
    public void setViewClickListeners() {

    }

    @Override
    public void setViewFocusRules() {

    }
}
