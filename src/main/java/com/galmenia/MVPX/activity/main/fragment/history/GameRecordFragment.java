/*
 * Shows the user's play records in a five-column grid and reloads them from the presenter on every
 * resume while logged in. The presenter calls back getGameListResult. That callback replaces the
 * shared gameList only when sizes, ids or names differ, then puts focus back on the previously
 * focused index or on the first cell. Focus rules registered with FocusManager send UP from the
 * first row to the record tab. They turn DOWN near the bottom of the visible area into a
 * half-height scroll followed by a delayed focus move. Clicking a cell opens that game's detail
 * screen.
 */
package com.galmenia.MVPX.activity.main.fragment.history;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.activity.gameLibrary.adapter.GameLibraryAdapter;
import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.base.BaseFragment;
import com.galmenia.MVPX.databinding.FragmentGameHistoryBinding;
import com.galmenia.MVPX.databinding.IncludeListEmptyBinding;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.FocusManager;

import java.util.ArrayList;
import java.util.List;

public class GameRecordFragment extends BaseFragment implements GameRecordContract.View {

    private FragmentGameHistoryBinding mBinding;
    private GridLayoutManager gameLayoutManager;
    private GameLibraryAdapter adapter;
    private GameRecordPresenter mPresenter;
    /**
     * Passed to the adapter and changed in place (clear plus addAll, then notifyDataSetChanged)
     * rather than reassigned.
     */
    private final ArrayList<GameListBean> gameList = new ArrayList<>();
    /**
     * Columns per row, also used as the row stride in focus math: position 7 is row 1, column 2,
     * and DOWN from 7 targets 12.
     */
    private final int GAME_SPAN_COUNT = 5;
    private MainActivity activity;


    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentGameHistoryBinding.inflate(inflater, container, false);
        // The cast throws ClassCastException under any other host; the reference is used for the
        // tab jumps, the tab check and opening the detail screen.
        activity = (MainActivity) requireActivity();
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here so it exists before onResume, which calls it.
        mPresenter = new GameRecordPresenter(this);
        // Inherited field; setViewFocusRules dereferences it, so it must be assigned first.
        focusManager = FocusManager.getInstance();
        initRecyclerViews();
    }

    @Override
    public void setViewClickListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login no request is made and the grid keeps whatever it showed before.
        if (!Store.getLoginInfo().isLogin()) {
            return;
        }
        // Runs on every resume, so coming back from another screen such as game detail re-fetches
        // the list.
        mPresenter.getGameRecord();
    }


    private void initRecyclerViews() {
        // 初始化布局管理器
        gameLayoutManager = new GridLayoutManager(getActivity(), GAME_SPAN_COUNT);
        adapter = new GameLibraryAdapter(gameList);
        mBinding.recyclerView.setLayoutManager(gameLayoutManager);
        mBinding.recyclerView.setAdapter(adapter);
        mBinding.recyclerView.setHasFixedSize(true);
        // No item animator, so whole-list replacements redraw at once instead of animating changed
        // cells.
        mBinding.recyclerView.setItemAnimator(null);
        // The RecyclerView itself is offered focus before any of its item views.
        mBinding.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // The footer sits after the last item, so it doesn't shift item positions.
        adapter.setFooterView(getLayoutInflater().inflate(R.layout.include_game_library_list_footer, null));

        IncludeListEmptyBinding emptyBinding = IncludeListEmptyBinding.inflate(getLayoutInflater());
        emptyBinding.tvTitle.setText("暂无常玩记录");
        // The adapter shows this view in place of the grid while gameList is empty.
        adapter.setEmptyView(emptyBinding.getRoot());
        // 游戏点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, android.view.View view, int position) {
                // No header is set, so the click position indexes gameList directly.
                GameListBean game = gameList.get(position);
                GameDetailActivity.start(activity, game.id);//跳转到游戏详情
            }
        });
    }

    /**
     * 设置列表的焦点事件
     */
    @Override
    protected void setViewFocusRules() {
        // 游戏列表向上移动到Tab
        focusManager.setRecyclerViewItemFocusRule(mBinding.recyclerView, KeyEvent.KEYCODE_DPAD_UP, 2, (currentPosition, direction) -> {
            // 如果是第一行，跳到常玩记录Tab
            if (currentPosition < GAME_SPAN_COUNT) {
                // Positions 0 to 4 form the first row; UP there jumps to the record tab and
                // returns true to intercept the key.
                activity.jumpToGameRecordTab();
                return true;
            }
            // Lower rows return false and leave UP to default focus search.
            return false;
        });
        //游戏列表向下移动
        focusManager.setRecyclerViewItemFocusRule(mBinding.recyclerView, KeyEvent.KEYCODE_DPAD_DOWN, 2, (position, direction) -> {
            // Example: if item 14 is the last fully visible one, positions 9 and above take the
            // scroll path. If nothing is fully visible the call returns NO_POSITION (-1), and
            // every position qualifies.
            int lastVisibleItem = gameLayoutManager.findLastCompletelyVisibleItemPosition();
            // 当前焦点如果大于最后一行的条目，告诉列表要往下滚动，但是不要让系统处理原始按钮事件，
            // 且需要在列表数据加载后，延时操作，得等布局控件绘制完成
            if (position >= lastVisibleItem - GAME_SPAN_COUNT) {
                // 滚动列表
                mBinding.recyclerView.smoothScrollBy(0, mBinding.recyclerView.getHeight() / 2);
                // 延时处理焦点
                mBinding.recyclerView.postDelayed(() -> {
                    // The focus change is done by a post inside findNextFocusableView; its return
                    // value is null.
                    android.view.View nextView = findNextFocusableView(position, direction);
                    if (nextView != null) {
                        nextView.requestFocus();
                    }
                }, 200);
                // Returning true keeps the raw key from also moving focus while the scroll runs.
                return true;
            }
            return false;
        });
    }

    /**
     * 查找下一个可获得焦点的视图
     */
    private android.view.View findNextFocusableView(int currentPosition, int direction) {
        // Starting from the current position means any other key code leaves the target unchanged.
        int nextPosition = currentPosition;

        // 计算下一个位置
        switch (direction) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                nextPosition = currentPosition - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                nextPosition = currentPosition + 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                nextPosition = currentPosition - GAME_SPAN_COUNT;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // One row down: 7 becomes 12.
                nextPosition = currentPosition + GAME_SPAN_COUNT;
                break;
        }

        // 检查位置是否有效
        if (nextPosition >= 0 && nextPosition < gameList.size()) {
            // 滚动到目标位置
            gameLayoutManager.scrollToPosition(nextPosition);

            // 延迟获取视图（等待滚动完成）
            final int targetPosition = nextPosition;
            // Posted so the lookup runs after scrollToPosition has laid out the target; if the
            // holder still isn't attached, focus stays where it is.
            mBinding.recyclerView.post(() -> {
                RecyclerView.ViewHolder viewHolder =
                        mBinding.recyclerView.findViewHolderForAdapterPosition(targetPosition);

                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            });
        }

        // Always null; focus moves through the posted requestFocus above.
        return null;
    }

    @Override
    public void getGameListResult(List<GameListBean> gameListBeans) {
        // Equal data (same size, ids and names) returns early, so an ordinary resume doesn't reset
        // the list or move focus.
        if (!isGameDataChanged(gameListBeans)) {
            return;
        }

        // -1 means no grid item had focus.
        int focusPosition = -1;

        // Only exceptions thrown while this block runs are swallowed; the posted runnables run
        // later, outside the try.
        try {
            // The focused index is read before the data swap, because notifyDataSetChanged rebinds
            // the item views.
            android.view.View focusedChild = mBinding.recyclerView.getFocusedChild();
            if (focusedChild != null) {
                RecyclerView.ViewHolder viewHolder = mBinding.recyclerView.getChildViewHolder(focusedChild);
                // getAdapterPosition can return NO_POSITION (-1), which behaves like nothing
                // focused.
                if (viewHolder != null) focusPosition = viewHolder.getAdapterPosition();
            }

            // 有数据时更新列表
            gameList.clear();
            gameList.addAll(gameListBeans);
            adapter.notifyDataSetChanged();

            // If the old index still exists in the new list (e.g. 3 in a six-item list), it is
            // focused again after layout. Otherwise, while the record tab is current and the list
            // isn't empty, the first child gets focus.
            if (focusPosition >= 0 && focusPosition < gameList.size()) {
                int finalFocusPosition = focusPosition;
                mBinding.recyclerView.post(() -> {
                    // 等待布局完成后再设置焦点
                    RecyclerView.ViewHolder targetViewHolder = mBinding.recyclerView.findViewHolderForAdapterPosition(finalFocusPosition);
                    if (targetViewHolder != null) {
                        targetViewHolder.itemView.requestFocus();
                    }
                });
            } else if(activity.currentTabIsGameRecordTab() && !gameList.isEmpty()){
                // 等待布局完成后再设置焦点
                mBinding.recyclerView.post(() -> mBinding.recyclerView.getChildAt(0).requestFocus());
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            // Stops a pending request from calling back into the destroyed view.
            mPresenter.unSubscribe();
        }
    }


    /**
     * 检查游戏数据是否发生变化
     * @param newList 新获取的游戏列表
     * @return true 如果数据有变化，false 如果数据没有变化
     */
    private boolean isGameDataChanged(List<GameListBean> newList) {
        // A size difference alone counts as a change, without comparing items.
        if (gameList.size() != newList.size()) {
            return true;
        }

        try {
            // 逐项比较数据
            for (int i = 0; i < gameList.size(); i++) {
                // Only id and gameName are compared; changes in other fields leave the list as it
                // is.
                GameListBean oldItem = gameList.get(i);
                GameListBean newItem = newList.get(i);

                // 比较关键字段
                if (!oldItem.id.equals(newItem.id) ||
                        !oldItem.gameName.equals(newItem.gameName)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            // Any exception, such as a NullPointerException from a null id or gameName in the old
            // list, counts as a change so the list is refreshed.
            return true;
        }
    }
}
