/*
 * Lets the user type a game name on an on-screen letter keyboard and shows the matching games.
 * Picking a game opens GameDetailActivity. searchKeyword holds the typed text: every key, delete
 * and clear edits it, copies it into etKeyword and asks SearchPresenter to search again, so the
 * list follows each keystroke. An empty keyword makes the presenter return the hot-search list
 * instead, which is also what onCreate loads first, and getSearchGameResult retitles the list to
 * match.
 */
package com.galmenia.MVPX.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.activity.search.adapter.SearchListAdapter;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivitySearchBinding;
import com.galmenia.MVPX.model.GameListBean;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchContract.View {
    private ActivitySearchBinding mBinding;
    private SearchPresenter mPresenter;

    private SearchListAdapter adapter;
    /**
     * Owned here and shared with the adapter. It is refilled in place on every result, so the
     * positions used by item clicks match what is shown.
     */
    private final ArrayList<GameListBean> searchList = new ArrayList<>();
    private String searchKeyword = "";

    public static void start(Context context) {
        Intent starter = new Intent(context, SearchActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySearchBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mPresenter = new SearchPresenter(this);
        initKeyboardView();
        initAdapter();
        // searchKeyword is still empty at this point, so the first load is the hot-search list.
        mPresenter.getSearchGame(searchKeyword);
    }

    @Override
    public void getSearchGameResult(List<GameListBean> result) {
        // The title comes from the keyword at the moment the result arrives, not from the keyword
        // that was searched.
        mBinding.tvSearchTitle.setText(TextUtils.isEmpty(searchKeyword)?"热门搜索":"搜索结果");
        searchList.clear();
        // result must be non-null. The presenter only calls this method with non-null data.
        searchList.addAll(result);
        adapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchListAdapter(searchList);
        mBinding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) ->
                GameDetailActivity.start(this, searchList.get(position).id)
        );
    }

    private void initKeyboardView() {

        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of D-pad centre or Enter is consumed as a key press. Other keys,
                // and the matching key-up, return false and keep their default handling, such as
                // moving focus.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            handleKeyboardClick(v);
                            return true;
                    }
                }
                return false;
            }
        };

        View.OnClickListener onClickListener = v -> handleKeyboardClick(v);

        View[] keyboard = new View[]{
                mBinding.keyboardA, mBinding.keyboardB, mBinding.keyboardC,
                mBinding.keyboardD, mBinding.keyboardE, mBinding.keyboardF,
                mBinding.keyboardG, mBinding.keyboardH, mBinding.keyboardI,
                mBinding.keyboardJ, mBinding.keyboardK, mBinding.keyboardL,
                mBinding.keyboardM, mBinding.keyboardN, mBinding.keyboardO,
                mBinding.keyboardP, mBinding.keyboardQ, mBinding.keyboardR,
                mBinding.keyboardS, mBinding.keyboardT, mBinding.keyboardU,
                mBinding.keyboardV, mBinding.keyboardW, mBinding.keyboardX,
                mBinding.keyboardY, mBinding.keyboardZ
        };
        for (View v : keyboard) {
            v.setOnKeyListener(onKeyListener);
            v.setOnClickListener(onClickListener);
            // Each key must be focusable so that D-pad navigation can reach it and the key
            // listener receives its events.
            v.setFocusable(true);
        }

        mBinding.keyboardClear.setOnClickListener(v -> {
            searchKeyword = "";
            mBinding.etKeyword.setText(searchKeyword);
            mPresenter.getSearchGame(searchKeyword);
        });
        mBinding.keyboardDel.setOnClickListener(v -> {
            // Removes the last character and runs a new search, e.g. "AB" becomes "A". An empty
            // keyword is left alone and no request is sent.
            if (!searchKeyword.isEmpty()) {
                searchKeyword = searchKeyword.substring(0, searchKeyword.length() - 1);
                mBinding.etKeyword.setText(searchKeyword);
                mPresenter.getSearchGame(searchKeyword);
            }
        });


    }

    private void handleKeyboardClick(View v) {
        // Each key view must be a TextView, and its label text is appended to the keyword, e.g.
        // keyword "A" plus key "B" searches for "AB".
        TextView view = (TextView) v;
        searchKeyword += view.getText().toString();
        mBinding.etKeyword.setText(searchKeyword);
        mPresenter.getSearchGame(searchKeyword);
    }


    @Override
    public void setViewClickListeners() {

    }

    @Override
    public void setViewFocusRules() {

    }

}
