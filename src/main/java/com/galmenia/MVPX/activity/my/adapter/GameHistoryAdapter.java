package com.galmenia.MVPX.activity.my.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

/**
 * 游戏记录列表
 */
public class GameHistoryAdapter extends BaseRecyclerAdapter<GameHistoryBean> {

    public GameHistoryAdapter(List<GameHistoryBean> data) {
        super(R.layout.item_game_history, data);
    }

    @Override
    public void convert(BaseViewHolder helper, GameHistoryBean item) {
        helper.setText(R.id.tv_name, Tools.noNull(item.gameName));
        helper.setText(R.id.tv_date, Tools.noNull(item.startTime));
        // playMinutes is an int, so an unset value shows "0分钟". For example, 45 shows "45分钟".
        helper.setText(R.id.tv_time, item.playMinutes + "分钟");
    }
}
