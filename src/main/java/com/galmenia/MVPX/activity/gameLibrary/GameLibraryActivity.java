/*
 * Shows the game library as a five-column grid of cards and opens a game's detail page when a card
 * is clicked. onCreate inflates the binding, creates the presenter, sets up the grid and then asks
 * for the newest games, which arrive through getNewGameListResult. The adapter is built on
 * gameList itself, so the list is refreshed in place. A down-key focus rule scrolls the grid ahead
 * and moves focus by grid arithmetic once focus nears the bottom visible row.
 */
package com.galmenia.MVPX.activity.gameLibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.activity.gameLibrary.adapter.GameLibraryAdapter;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityGameLibraryBinding;
import com.galmenia.MVPX.model.GameListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 云游戏库
 */
public class GameLibraryActivity extends BaseActivity implements GameLibraryContract.View {
    private GameLibraryAdapter adapter;
    private final int GAME_SPAN_COUNT = 5;
    /**
     * The grid has GAME_SPAN_COUNT columns, and the focus arithmetic below assumes that one row
     * holds exactly that many items.
     */
    private final GridLayoutManager gameLayoutManager = new GridLayoutManager(this, GAME_SPAN_COUNT);
    private ActivityGameLibraryBinding mBinding;
    private final ArrayList<GameListBean> gameList = new ArrayList<>();
    private GameLibraryPresenter mPresenter;

    public static void start(Context from) {
        Intent intent = new Intent(from, GameLibraryActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityGameLibraryBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new GameLibraryPresenter(this);
        initView();
        mPresenter.getNewGameList();
    }

    @Override
    public void setViewClickListeners() {
    }

    private void initView() {
        adapter = new GameLibraryAdapter(gameList);
        adapter.setFooterView(getLayoutInflater().inflate(R.layout.include_game_library_list_footer, null));
        mBinding.recyclerView.setLayoutManager(gameLayoutManager);
        mBinding.recyclerView.setAdapter(adapter);
        mBinding.recyclerView.setHasFixedSize(true);
        mBinding.recyclerView.setItemAnimator(null);
        mBinding.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes gameList directly because the adapter was built on this same
                // list.
                GameListBean data = gameList.get(position);
                GameDetailActivity.start(GameLibraryActivity.this, data.id);
            }
        });
    }

    @Override
    public void setViewFocusRules() {
        focusManager.setRecyclerViewItemFocusRule(mBinding.recyclerView, KeyEvent.KEYCODE_DPAD_DOWN, 2,
                (position, direction) -> {
                    // Takes over when focus is within one row of the last fully visible item. For
                    // example, if item 19 is the last fully visible one, positions 14 and up
                    // scroll the grid down by half its height.
                    if (position >= gameLayoutManager.findLastCompletelyVisibleItemPosition() - GAME_SPAN_COUNT) {
                        mBinding.recyclerView.smoothScrollBy(0, mBinding.recyclerView.getHeight() / 2);
                        // Waits 200 ms so the smooth scroll can lay out the next row before focus
                        // is moved.
                        mBinding.recyclerView.postDelayed(() -> {
                            View nextView = findNextFocusableView(position, direction);
                            if (nextView != null) {
                                nextView.requestFocus();
                            }
                        }, 200);
                        return true;
                    }
                    return false;
                });
    }

    /**
     * Moves focus one cell in the pressed direction. Up and down step a whole row of 5 items and
     * left and right step one item, so down from 7 targets 12. A target outside gameList is
     * ignored. Otherwise the grid scrolls to the target and focus is requested on the next frame.
     */
    private View findNextFocusableView(int position, int direction) {
        switch (direction) {
            case KeyEvent.KEYCODE_DPAD_UP:
                position -= GAME_SPAN_COUNT;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                position += GAME_SPAN_COUNT;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                position--;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                position++;
                break;
        }
        if (position >= 0 && position < gameList.size()) {
            // scrollToPosition makes sure the target is laid out, and the post waits for that
            // layout before its view holder is looked up.
            gameLayoutManager.scrollToPosition(position);
            final int nextPosition = position;
            mBinding.recyclerView.post(() -> {
                RecyclerView.ViewHolder viewHolder = mBinding.recyclerView.findViewHolderForAdapterPosition(nextPosition);
                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            });
        }
        return null;
    }

    @Override
    public void getNewGameListResult(List<GameListBean> data) {
        // Refills the list in place, because the adapter holds this same list object.
        gameList.clear();
        gameList.addAll(data);
        adapter.notifyDataSetChanged();
        if (!gameList.isEmpty()) {
            // Posted so the first child exists once the data change has been laid out, which gives
            // the first card initial focus.
            mBinding.recyclerView.post(() -> mBinding.recyclerView.getChildAt(0).requestFocus());
        }
    }
}
