package com.galmenia.MVPX.activity.my.gameHistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.my.adapter.GameHistoryAdapter;
import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityGameHistoryBinding;
import com.galmenia.MVPX.databinding.IncludeListEmptyBinding;
import com.galmenia.MVPX.model.PageBean;

import java.util.ArrayList;

/**
 * 游戏记录
 */
public class GameHistoryActivity extends BaseActivity implements GameHistoryContract.View {
    private ActivityGameHistoryBinding mBinding;
    private GameHistoryPresenter mPresenter;

    private final ArrayList<GameHistoryBean> list = new ArrayList<>();
    private GameHistoryAdapter adapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, GameHistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityGameHistoryBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new GameHistoryPresenter(this);
        // initView runs before the request, so the adapter exists by the time a result arrives.
        initView();
        mPresenter.getHistoryList();
    }

    private void initView() {
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GameHistoryAdapter(list);
        mBinding.recyclerView.setAdapter(adapter);
        IncludeListEmptyBinding emptyViewBinding = IncludeListEmptyBinding.inflate(getLayoutInflater());
        emptyViewBinding.tvTitle.setText("暂无游戏记录");
        // It is inflated with a null parent, so the footer root's layout params are dropped.
        View footerView = getLayoutInflater().inflate(R.layout.include_history_list_footer, null);
        adapter.setFooterView(footerView);
        adapter.setEmptyView(emptyViewBinding.getRoot());
    }

    @Override
    public void getHistoryListResult(PageBean<GameHistoryBean> data) {
        // Refilled in place because the adapter was constructed with this instance. A null page
        // list leaves it empty, and the count shows 0.
        list.clear();
        if (data.list != null)
            list.addAll(data.list);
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
