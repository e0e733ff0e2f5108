/*
 * Game library screen: a one-column category list beside a five-column game grid. Categories are
 * loaded when the view is created and category 0 is selected when they arrive. Each selection
 * resets paging and asks for page 1 of that category, with 50 games per page. getGameListResult
 * replaces the grid for page 1 and appends for later pages, and stores currentPage and totalSize.
 * The grid's DOWN rule reads those two values to ask for the next page when focus nears the end.
 * FocusManager rules plus dispatchKeyEvent move D-pad focus between categories, grid, tabs and a
 * bottom placeholder view.
 */
package com.galmenia.MVPX.activity.main.fragment.library;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.activity.main.fragment.library.adapter.CategoryAdapter;
import com.galmenia.MVPX.activity.main.fragment.library.adapter.GameGridAdapter;
import com.galmenia.MVPX.base.BaseFragment;
import com.galmenia.MVPX.databinding.FragmentLibraryBinding;
import com.galmenia.MVPX.model.CategoryBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.utils.FocusManager;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends BaseFragment implements LibraryContract.View {

    // 分类列表
    private List<CategoryBean> categoryList = new ArrayList<>();
    // 游戏列表
    private List<GameListBean> gameList = new ArrayList<>();
    // 当前分类索引
    private int currentCategoryIndex = 0;
    // 页码计数
    private int currentPage = 1;
    // Page每页的数量
    private final static int PAGE_SIZE = 50;
    // 加载总数量
    private int totalSize = 0;


    // 每行显示的列数
    private final static int GAME_SPAN_COUNT = 5;

    private RecyclerView categoryRecyclerView;
    private RecyclerView gameRecyclerView;
    private CategoryAdapter categoryAdapter;
    private GameGridAdapter gameAdapter;
    private GridLayoutManager categoryLayoutManager;
    /**
     * Its last fully visible position decides when DOWN scrolls and loads more.
     */
    private GridLayoutManager gameLayoutManager;
    // 标记是否正在加载
    private boolean isLoadingMore = false;

    private LibraryPresenter mPresenter;
    private FragmentLibraryBinding mBinding;
    private MainActivity activity;

    public LibraryFragment() {
        // Required empty public constructor
    }



    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentLibraryBinding.inflate(inflater, container, false);
        activity = (MainActivity) requireActivity();
        // Must follow the activity assignment, because both layout managers are built with
        // activity as their context.
        initRecyclerViews();
        return mBinding.getRoot();
    }


    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the category request; setCategorySelected calls it once categories
        // arrive.
        mPresenter = new LibraryPresenter(this);
        focusManager = FocusManager.getInstance();
        // Starts the load chain: categories arrive in getCategoryListResult, which selects
        // category 0 and so requests page 1 of games.
        mPresenter.getCategoryList();
    }

    @Override
    public void setViewClickListeners() {

    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerViews() {
        // 初始化分类列表
        categoryLayoutManager = new GridLayoutManager(activity, 1);
        categoryRecyclerView = mBinding.categoryRecyclerView;
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(categoryList);
        categoryRecyclerView.setAdapter(categoryAdapter);
        //点击分类
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, android.view.View view, int position) {
                // A click reloads the grid for that category through the same path as focus moves.
                setCategorySelected(position);
            }
        });

        // 初始化游戏列表
        gameLayoutManager = new GridLayoutManager(activity, GAME_SPAN_COUNT);
        gameRecyclerView = mBinding.gameRecyclerView;
        gameRecyclerView.setLayoutManager(gameLayoutManager);
        gameAdapter = new GameGridAdapter(gameList);
        gameRecyclerView.setAdapter(gameAdapter);
        gameRecyclerView.setHasFixedSize(true);
        gameRecyclerView.setItemAnimator(null);
        // The footer's tv_title later shows either the end-of-list text or the loading text, set
        // in getGameListResult.
        gameAdapter.setFooterView(getLayoutInflater().inflate(R.layout.include_library_list_footer, null));

        // The grid itself is offered focus before its item views.
        gameRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        //游戏列表的点击事件
        gameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, android.view.View view, int position) {
                // No header is set, so position indexes gameList directly.
                GameListBean gameListBean = gameList.get(position);
                GameDetailActivity.start(activity, gameListBean.id);
            }
        });
    }

    /**
     * 切换分类时更新选中状态
     * @param position 分类位置
     */
    private void setCategorySelected(int position) {
        // Out-of-range positions are ignored, including 0 while the category list is empty.
        if (position < 0 || position >= categoryList.size()) return;

        // Marks the row as selected in the adapter, which is given the list view.
        categoryAdapter.setSelected(categoryRecyclerView, position);
        currentCategoryIndex = position;

        CategoryBean selectedCategory = categoryList.get(position);
        // Resetting to page 1 makes the response replace the grid, and totalSize 0 allows
        // next-page requests until the server reports a total.
        currentPage = 1;
        totalSize = 0;
        mPresenter.getGameListByCategoryId(currentPage, PAGE_SIZE, selectedCategory.getId());
    }

    /**
     * 设置分类列表和游戏列表的焦点事件
     */
    @Override
    protected void setViewFocusRules() {
        // Without an inflated view there are no lists to attach rules to.
        if(getView()==null) return;
        setupCategoryListFocus();
        setupGameListFocus();
    }
    //分类列表
    private void setupCategoryListFocus() {
        //分类第一个Item向上移到对应tab
        focusManager.setRecyclerViewItemFocusRule(categoryRecyclerView, KeyEvent.KEYCODE_DPAD_UP, 2,
                (position, direction) -> {
                    // UP on the first category goes to the activity's current tab. The result of
                    // requestFocus is returned, so a tab that refuses focus leaves the key to
                    // default handling.
                    if (position == 0) {
                        android.view.View currentTab = activity.getCurrentTab();
                        if (currentTab != null) {
                            return currentTab.requestFocus();
                        }
                        return false;
                    }
                    // UP on any lower category selects the one above and returns false, so default
                    // focus search also moves up.
                    if (position > 0) setCategorySelected(position - 1);
                    return false;
                }
        );
        //分类列表向下移动
        focusManager.setRecyclerViewItemFocusRule(categoryRecyclerView, KeyEvent.KEYCODE_DPAD_DOWN, 2,
                (position, direction) -> {
                    // Example with 3 categories: DOWN at 1 selects 2 and returns false so focus
                    // moves down too.
                    if (position < categoryList.size() - 1) {
                        setCategorySelected(position + 1);
                        return false;
                    }
                    // DOWN on the last category sends focus to the bottom placeholder view instead
                    // of leaving the list.
                    if (position == categoryList.size() - 1) {
                        android.view.View dummyView = getView().findViewById(R.id.bottomFocusDummy);
                        if (dummyView != null) {
                            return dummyView.requestFocus();
                        }
                    }
                    return false;
                }
        );
        //分类列表向右移动
        focusManager.setRecyclerViewItemFocusRule(categoryRecyclerView, KeyEvent.KEYCODE_DPAD_RIGHT, 2,
                (position, direction) -> {
                    // 先滚动到第一项，再设置焦点
                    gameRecyclerView.post(() -> {
                        // The grid is scrolled to the top first; the nested post then reads child
                        // 0 after that layout, so RIGHT lands on the first game.
                        gameRecyclerView.scrollToPosition(0);
                        gameRecyclerView.post(() -> {
                            android.view.View firstView = gameRecyclerView.getChildAt(0);
                            if (firstView != null) {
                                firstView.requestFocus();
                            }
                        });
                    });
                    // RIGHT from a category is always consumed, even when the grid has no child to
                    // focus.
                    return true;
                }
        );

        // LEFT on a category is always consumed, so focus can't leave the list to the left.
        focusManager.setRecyclerViewItemFocusRule(categoryRecyclerView, KeyEvent.KEYCODE_DPAD_LEFT, 2,
                (position, direction) -> {
                    return true;
                }
        );
    }
    //游戏列表
    private void setupGameListFocus() {
        //游戏列表向左移动
        focusManager.setRecyclerViewItemFocusRule(gameRecyclerView, KeyEvent.KEYCODE_DPAD_LEFT, 2,
                (position, direction) -> {
                    // 当如果是每行第一项时，将焦点跳到分类列表的对应项
                    if(position%GAME_SPAN_COUNT == 0){
                        // Only the leftmost column (positions 0, 5, 10, …) jumps back to the
                        // selected category. If that category's row isn't attached, false lets
                        // default handling run.
                        if (currentCategoryIndex < categoryList.size()) {
                            RecyclerView.ViewHolder viewHolder =
                                    categoryRecyclerView.findViewHolderForAdapterPosition(currentCategoryIndex);
                            if (viewHolder != null) {
                                return viewHolder.itemView.requestFocus();
                            }
                        }
                    }
                    return false;
                }
        );

        //游戏列表向上移动
        focusManager.setRecyclerViewItemFocusRule(gameRecyclerView, KeyEvent.KEYCODE_DPAD_UP, 2,
                (position, direction) -> {
                    // 第一行向上时拦截按键
                    if (position < GAME_SPAN_COUNT) return true;
                    // The first row returns true and intercepts UP; lower rows fall through to
                    // default focus search.
                    return false;
                }
        );
        //游戏列表向下移动
        focusManager.setRecyclerViewItemFocusRule(gameRecyclerView, KeyEvent.KEYCODE_DPAD_DOWN, 2,
                (position, direction) -> {
                    // Same scroll threshold as the play-record grid: with item 14 last fully
                    // visible, positions 9 and above scroll, and NO_POSITION (-1) makes every
                    // position qualify.
                    int lastVisibleItem = gameLayoutManager.findLastCompletelyVisibleItemPosition();
                    // 当前焦点如果大于最后一行的条目，告诉列表要往下滚动，但是不要让系统处理原始按钮事件，
                    // 且需要在列表数据加载后，延时操作，得等布局控件绘制完成
                    if (position >= lastVisibleItem - GAME_SPAN_COUNT) {
                        // 剩余不足10项时加载更多
                        if (position >= gameList.size() - 10) {//触发加载更多
                            // 逐页加载，未加载完全部数据时请求下一页
                            if(totalSize == 0 || gameList.size() < totalSize) {
                                // Example: 50 loaded of 120, focus at 42 (42 ≥ 50 − 10) requests
                                // page currentPage + 1. A totalSize of 0 means no total is known
                                // yet, so the request is made anyway.
                                CategoryBean selectedCategory = categoryList.get(currentCategoryIndex);
                                mPresenter.getGameListByCategoryId(currentPage + 1, PAGE_SIZE, selectedCategory.getId());
                            }
                        }
                        // 滚动列表
                        gameRecyclerView.smoothScrollBy(0, gameRecyclerView.getHeight() / 2);
                        // 延时处理焦点
                        gameRecyclerView.postDelayed(() -> {
                            // Focus is moved by the post inside findNextFocusableView after the
                            // scroll has had 200 ms.
                            android.view.View nextView = findNextFocusableView(position, direction);
                            if (nextView != null) {
                                nextView.requestFocus();
                            }
                        }, 200);
                        // True keeps the raw key from moving focus while the scroll and delayed
                        // focus run.
                        return true;
                    }
                    return false;
                }
        );
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up events go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // 当焦点在最后一行时，按下无效
                    if (isLastItemFocused()) {
                        // 获取底部焦点拦截View
                        View dummyView = getView().findViewById(R.id.bottomFocusDummy);
                        // At the end of a list, focus moves to the bottom placeholder and the
                        // event is consumed. If the placeholder isn't found, default handling
                        // continues.
                        if (dummyView != null) {
                            dummyView.requestFocus();
                            return true; // 拦截事件，防止默认行为
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // 当焦点在最上一行时，按上键，将焦点转移到tab页
                    if (isFirstItemFocused()) {
                        // Goes to the tab_my view whichever tab is current.
                        requireActivity().findViewById(R.id.tab_my).requestFocus();
                        return true; // 拦截事件，防止默认行为
                    }
                    break;
            }
        }
        // Keys not consumed above go through the base fragment's dispatch.
        return super.dispatchKeyEvent(event);
    }

    private boolean isFirstItemFocused() {
        // For categories this means position 0; for the grid it means the first row, positions 0
        // to 4.
        boolean isFirst = false;
        if (categoryRecyclerView.hasFocus()) {
            View focused = categoryRecyclerView.getFocusedChild();
            isFirst = focused != null && categoryRecyclerView.getChildAdapterPosition(focused) == 0;
        } else if (gameRecyclerView.hasFocus()) {
            // True only when the focused item is in the first row of the grid.
            View focused = gameRecyclerView.getFocusedChild();
            // NO_POSITION (-1) fails the pos >= 0 test, so nothing focused means not first.
            int pos = focused != null ? gameRecyclerView.getChildAdapterPosition(focused) : RecyclerView.NO_POSITION;
            isFirst = pos >= 0 && pos < GAME_SPAN_COUNT;
        }
        return isFirst;
    }


    private boolean isLastItemFocused() {
        boolean isLast = false;
        // Compares the last fully visible position with the last index, whichever item holds
        // focus. With an empty list both are -1, so the result is true.
        if (categoryRecyclerView.hasFocus()) {
            isLast = categoryLayoutManager.findLastCompletelyVisibleItemPosition() == categoryList.size() - 1;
        } else if (gameRecyclerView.hasFocus()) {
            isLast = gameLayoutManager.findLastCompletelyVisibleItemPosition() == gameList.size() - 1;
        }
        return isLast;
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
                // One row down: 42 becomes 47.
                nextPosition = currentPosition + GAME_SPAN_COUNT;
                break;
        }

        // 检查位置是否有效
        if (nextPosition >= 0 && nextPosition < gameList.size()) {
            // 滚动到目标位置
            gameLayoutManager.scrollToPosition(nextPosition);

            // 延迟获取视图（等待滚动完成）
            final int targetPosition = nextPosition;
            // Posted so the holder is looked up after scrollToPosition has laid the target out; a
            // null holder leaves focus unchanged.
            gameRecyclerView.post(() -> {
                RecyclerView.ViewHolder viewHolder =
                        gameRecyclerView.findViewHolderForAdapterPosition(targetPosition);

                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            });
        }

        // Always null; focus moves through the posted requestFocus above.
        return null;
    }

    /**
     * 获取分类数据结果
     */
    @Override
    public void getCategoryListResult(List<CategoryBean> categories) {
        // Changed in place so the adapter built with this list sees the new contents.
        categoryList.clear();
        categoryList.addAll(categories);
        categoryAdapter.notifyDataSetChanged();

        // 切换到第一个分类
        categoryRecyclerView.post(() -> {
            // Posted so category rows are laid out before the selection is applied; an empty
            // result does nothing because setCategorySelected rejects position 0.
            setCategorySelected(0);
        });
    }


    /**
     * 获取游戏列表数据结果
     */
    @Override
    public void getGameListResult(PageBean<GameListBean> gameListBeans,int categoryId ,int page) {

        // The result is applied only if its categoryId is still in categoryList.
        CategoryBean matchedCategory = null;
        for (CategoryBean cat : categoryList) {
            if (cat.getId() == categoryId) {
                matchedCategory = cat;
                break;
            }
        }

        if(matchedCategory!=null) {
            // currentPage follows the page that actually arrived, so the next load-more asks for
            // page + 1.
            currentPage = page;
            totalSize = gameListBeans.totalCount;

            // Page 1 replaces the grid and scrolls to the top; later pages append.
            if (currentPage == 1) {
                // 首页刷新
                gameRecyclerView.post(() -> {
                    // The list change and notify run in a later UI post, not during this call.
                    gameList.clear();
                    gameList.addAll(gameListBeans.list);
                    gameAdapter.notifyDataSetChanged();
                    gameRecyclerView.scrollToPosition(0);
                });
            } else {
                // 追加新数据
                gameRecyclerView.post(() -> {
                    // Example: 50 existing plus 50 new inserts positions 50 to 99; the footer
                    // stays after them.
                    int startPosition = gameList.size();
                    gameList.addAll(gameListBeans.list);
                    gameAdapter.notifyItemRangeInserted(startPosition, gameListBeans.list.size());
                });
            }
        }
        // Reset for every result, including ones whose category didn't match.
        isLoadingMore = false;

        // Posted after the list update above, so it runs later and sees the new size.
        gameRecyclerView.post(()->{
            if(gameAdapter.getFooterLayout()!=null){
                TextView tvTitle = gameAdapter.getFooterLayout().findViewById(R.id.tv_title);
                // 100 of 100 loaded shows the end text, and 50 of 120 shows the loading text. An
                // empty list with totalSize 0 also shows the end text.
                tvTitle.setText(gameList.size()>=totalSize?"哎呀，这里是底部了啦":"正在加载更多数据");
            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清理适配器，防止内存泄漏
        if (gameRecyclerView != null && gameAdapter != null) {
            // Detaching the adapter here also drops the grid's hold on gameAdapter and its list.
            gameRecyclerView.setAdapter(null);
        }

        // Cancels a pending request so no result reaches this destroyed view.
        if(mPresenter!=null) mPresenter.unSubscribe();
    }
}
