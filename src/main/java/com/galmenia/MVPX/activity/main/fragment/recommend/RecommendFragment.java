/*
 * Builds the recommend page from seven card slots and a rotating banner, filled from two lists
 * that the presenter starts loading once the view exists. Banner results put their first two items
 * into the top-row cards and the rest into the auto-scrolling banner, while new-game results fill
 * the remaining slots in order. A click opens either the game library or a game's detail screen,
 * chosen by the card or by the data bound to it; the banner card uses the last selected page to
 * find its item. D-pad rules send Up from the top row to the current main tab, and focused cards
 * grow and rise.
 */
package com.galmenia.MVPX.activity.main.fragment.recommend;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.activity.gameLibrary.GameLibraryActivity;
import com.galmenia.MVPX.activity.main.MainActivity;
import com.galmenia.MVPX.activity.main.fragment.recommend.adapter.GameBannerAdapter;
import com.galmenia.MVPX.base.BaseFragment;
import com.galmenia.MVPX.bean.HomeBannerView;
import com.galmenia.MVPX.databinding.FragmentRecommendBinding;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.GameListBean;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment implements RecommendContract.View, View.OnFocusChangeListener {
    /**
     * Card slots in a fixed order that the result callbacks depend on: indexes 0 and 1 are the
     * top-row cards, 2 to 5 the dated second-row cards, and 6 the "more" card.
     */
    private final ArrayList<HomeBannerView> homeBannerViewList = new ArrayList<>();
    /**
     * Banner pages, made of every banner item after the first two.
     */
    private final ArrayList<BannerBean> bannerList = new ArrayList<>();
    /**
     * Index of the page the banner last reported as selected, read by the banner card's click
     * handler.
     */
    private int bannerPosition = 0;
    private FragmentRecommendBinding mBinding;
    private MainActivity activity;
    private RecommendPresenter mPresenter;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentRecommendBinding.inflate(inflater, container, false);
        // The cast is needed because the Up focus rules ask the main activity for its current tab.
        activity = (MainActivity) getActivity();
        initView();
        setViewFocusRules();
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both loads start independently, so their results may arrive in either order; each
        // callback touches different slots (0 and 1 plus the banner, versus index 2 onward).
        mPresenter = new RecommendPresenter(this);
        mPresenter.getBannerList();
        mPresenter.getNewGameList();
    }

    private void initView() {
        //避免多次初始化
        if (!homeBannerViewList.isEmpty()) {
            return;
        }

        // Only the second-row cards carry a date text view; the first-row cards pass null for it.
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine12, mBinding.ivLine12, mBinding.tvLine12, null));
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine13, mBinding.ivLine13, mBinding.tvLine13, null));
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine21, mBinding.ivLine21, mBinding.tvLine21, mBinding.tvDate21));
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine22, mBinding.ivLine22, mBinding.tvLine22, mBinding.tvDate22));
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine23, mBinding.ivLine23, mBinding.tvLine23, mBinding.tvDate23));
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine24, mBinding.ivLine24, mBinding.tvLine24, mBinding.tvDate24));
        // The "more" card is built from its card view alone, since its click opens the library
        // rather than a game.
        homeBannerViewList.add(new HomeBannerView(mBinding.cvLine2More));

        mBinding.cvLine12.setOnFocusChangeListener(this);
    }

    @Override
    protected void setViewFocusRules() {
        // 设置第一行卡片的焦点规则
        focusManager.setFocusRule(mBinding.cvBanner, KeyEvent.KEYCODE_DPAD_UP, 2, () -> {
            // Up from any top-row card (banner, 12 or 13) moves focus to the main activity's
            // selected tab.
            activity.getCurrentTab().requestFocus();
            return true;
        });
        focusManager.setFocusRule(mBinding.cvLine12, KeyEvent.KEYCODE_DPAD_UP, 2, () -> {
            activity.getCurrentTab().requestFocus();
            return true;
        });
        focusManager.setFocusRule(mBinding.cvLine13, KeyEvent.KEYCODE_DPAD_UP, 2, () -> {
            activity.getCurrentTab().requestFocus();
            return true;
        });

        // 设置第一列的焦点规则
        focusManager.setFocusRule(mBinding.cvBanner, KeyEvent.KEYCODE_DPAD_LEFT, 1, () -> true);
        focusManager.setFocusRule(mBinding.cvLine21, KeyEvent.KEYCODE_DPAD_LEFT, 1, () -> true);

        // 设置最后一列的焦点规则
        focusManager.setFocusRule(mBinding.cvLine13, KeyEvent.KEYCODE_DPAD_RIGHT, 1, () -> true);
        focusManager.setFocusRule(mBinding.cvLine2More, KeyEvent.KEYCODE_DPAD_RIGHT, 1, () -> true);
    }

    @Override
    public void setViewClickListeners() {
        // Every slot, the "more" card included, gets the grow-on-focus listener and one click
        // handler.
        for (HomeBannerView view : homeBannerViewList) {
            view.cardView.setOnFocusChangeListener(this);
            view.cardView.setOnClickListener(v -> {
                // The "more" card is checked first, so it always opens the library even when a
                // game has been bound to it.
                if (view.cardView == mBinding.cvLine2More) {
                    GameLibraryActivity.start(getActivity());
                } else if (view.dataBean instanceof GameListBean) {
                    GameDetailActivity.start(getActivity(), ((GameListBean) view.dataBean).id);
                } else if (view.dataBean instanceof BannerBean) {
                    GameDetailActivity.start(getActivity(), ((BannerBean) view.dataBean).zennoRioConfigId);
                }
            });
        }

        mBinding.cvBanner.setOnClickListener(v -> {
            // The bounds check covers an empty banner list, for example when fewer than three
            // banner items arrived, so a click then does nothing.
            if (bannerPosition < bannerList.size()) {
                BannerBean bannerBean = bannerList.get(bannerPosition);
                GameDetailActivity.start(getActivity(), bannerBean.zennoRioConfigId);
            }
        });
    }

    @Override
    public void onFocusChange(android.view.View view, boolean hasFocus) {
        //放大或缩小 并且设置Z轴高度提升绘制顺序
        view.animate().scaleX(hasFocus ? 1.1f : 1.0f).scaleY(hasFocus ? 1.1f : 1.0f).setDuration(200).start();
        view.setElevation(hasFocus ? 4f : 0f);
        // Only the banner card also mirrors its focus into its selected state.
        if (view == mBinding.cvBanner) view.setSelected(hasFocus);
    }

    @Override
    public void getBannerListResult(List<BannerBean> bannerBeanList) {
        // With fewer than two items nothing is shown; otherwise items 0 and 1 go to the top-row
        // cards and the rest feed the banner, so five items give three banner pages (items 2, 3
        // and 4).
        if (bannerBeanList.size() < 2) {
            return;
        }

        homeBannerViewList.get(0).setData(bannerBeanList.get(0));
        homeBannerViewList.get(1).setData(bannerBeanList.get(1));

        bannerList.addAll(bannerBeanList.subList(2, bannerBeanList.size()));
        // The banner card gets its focus listener only once banner data exists.
        mBinding.cvBanner.setOnFocusChangeListener(this);
        mBinding.banner.setIndicator(new CircleIndicator(getActivity()));
        mBinding.banner.setAdapter(new GameBannerAdapter(getActivity(), bannerList));
        // Pages advance every 5000 ms.
        mBinding.banner.isAutoLoop(true).setLoopTime(5000);
        mBinding.banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept so that a click on the banner card opens the page currently shown.
                bannerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Auto-loop is set once more in a task posted to the card, which runs after this callback
        // returns.
        mBinding.cvBanner.post(() -> mBinding.banner.isAutoLoop(true));
    }

    @Override
    public void getNewGameListResult(List<GameListBean> newGameBeanList) {
        // Slots from index 2 take games in order, slot idx getting game idx - 2, and slots without
        // a game stay unchanged; three games fill slots 2 to 4 and leave slot 5 and the "more"
        // card at 6 as they were.
        for (int idx = 2; idx < homeBannerViewList.size(); ++idx) {
            HomeBannerView view = homeBannerViewList.get(idx);
            int itemIdx = idx - 2;
            if (itemIdx >= newGameBeanList.size()) {
                continue;
            }
            view.setData(newGameBeanList.get(itemIdx));
        }
    }
}
