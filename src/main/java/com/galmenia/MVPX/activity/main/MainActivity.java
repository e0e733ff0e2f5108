/*
 * Runs the main screen: a header with a version label, VIP and search buttons and user info, plus
 * four tabs that each put one fragment into a shared container. Tab focus or clicks go through
 * switchFragment, which hides the previous fragment, adds or shows the new one and records it in
 * currentFragment, while setTabSelected keeps the selection state that getCurrentTab reads back.
 * D-pad movement combines FocusManager rules (left and right between tabs, down into the visible
 * fragment's first list row) with dispatchKeyEvent. The up key goes from a fragment's top marker
 * back to the selected tab, and down is swallowed at its bottom marker. onCreate must clear
 * leftover fragments before initViews creates and wires the new ones.
 */
package com.galmenia.MVPX.activity.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenia.MVPX.BuildConfig;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.gameSDK.GameSDKActivity;
import com.galmenia.MVPX.activity.gameSDK.GameSDKUtils;
import com.galmenia.MVPX.activity.login.LoginActivity;
import com.galmenia.MVPX.activity.main.fragment.history.GameRecordFragment;
import com.galmenia.MVPX.activity.main.fragment.library.LibraryFragment;
import com.galmenia.MVPX.activity.main.fragment.my.MyFragment;
import com.galmenia.MVPX.activity.main.fragment.recommend.RecommendFragment;
import com.galmenia.MVPX.activity.search.SearchActivity;
import com.galmenia.MVPX.activity.vipCenter.VipCenterActivity;
import com.galmenia.MVPX.base.BaseActivity;
import com.galmenia.MVPX.databinding.ActivityMainBinding;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.dialog.FirstBonusMinutesDialog;
import com.galmenia.MVPX.store.Store;
import com.galmenia.MVPX.utils.FocusManager;

import java.util.List;

public class MainActivity extends BaseActivity implements MainContract.View {

    // 这里是各个视图变量的声明
    private ActivityMainBinding mBinding;

    // 这里是presenter变量的声明
    private MainPresenter mPresenter;

    // 这里是按钮变量的声明
    private TextView tabMy, tabRecommend, tabGameLibrary, tabGameRecord; // Tab按钮

    // Fragment切换相关变量
    private MyFragment myFragment;
    private RecommendFragment recommendFragment;
    private LibraryFragment gameLibraryFragment;
    private GameRecordFragment gameRecordFragment;
    /**
     * Updated only at the end of a successful switchFragment; the down-key rules and key handling
     * use it to find the visible fragment's views.
     */
    private Fragment currentFragment; // 当前显示的Fragment
    /**
     * Holds the per-view, per-key callbacks registered in setViewFocusRules.
     */
    private FocusManager focusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding的初始化
        mBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // Presenter的初始化
        mPresenter = new MainPresenter(this);

        focusManager = FocusManager.getInstance();

        // The prefix is "S" when config_id_type_SN equals "1" and "V" otherwise, so a version name
        // of 2.3 shows as S2.3 or V2.3.
        String id = getString(R.string.config_id_type_SN).equals("1") ? "S" : "V";
        mBinding.appVersion.setText(id+BuildConfig.VERSION_NAME);

        // 在初始化视图之前，先清理可能存在的重复Fragment
        clearExistingFragments();

        // 初始化视图
        initViews();
        // Focusing this tab fires the shared focus listener, which adds the recommend fragment and
        // marks the tab selected, so this line is what shows the first page.
        tabRecommend.requestFocus();

        // Posted to run 2000 ms later on this thread's looper, after the first page is up.
        new Handler().postDelayed(()-> FirstBonusMinutesDialog.show(this),2000);

        // 请求权限
        // 请求必要的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are requested together if either one is missing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1);
            }
        }
    }

    // 这里是初始化页面视图方法
    private void initViews() {
        // 这里是控件的初始化
        tabMy = findViewById(R.id.tab_my);
        tabRecommend = findViewById(R.id.tab_recommend);
        tabGameLibrary = findViewById(R.id.tab_game_library);
        tabGameRecord = findViewById(R.id.tab_game_record);

        // 初始化Fragment
        if (myFragment == null) {
            // The null checks keep the same fragment objects when initViews runs again from the
            // error path in switchFragment.
            myFragment = new MyFragment();
        }
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
        }
        if (gameLibraryFragment == null) {
            gameLibraryFragment = new LibraryFragment();
        }
        if (gameRecordFragment == null) {
            gameRecordFragment = new GameRecordFragment();
        }

        // 确保全部移除
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Removing a fragment that was never added changes nothing, but on a retry this detaches
        // the added ones so the next switch adds them again.
        transaction.remove(myFragment);
        transaction.remove(recommendFragment);
        transaction.remove(gameLibraryFragment);
        transaction.remove(gameRecordFragment);
        // 提交事务，确保之前的fragment被移除
        transaction.commitAllowingStateLoss();

        // 设置 Tab 按钮的焦点改变监听和点击监听

        // Tab按钮焦点改变监听器
        View.OnFocusChangeListener tabFocusChangeListener = (v, hasFocus) -> {
            // One listener serves all four tabs by matching the view id to its fragment.
            if (v.getId() == R.id.tab_my) {
                switchFragment(myFragment);
                setTabSelected(tabMy);
            } else if (v.getId() == R.id.tab_recommend) {
                switchFragment(recommendFragment);
                setTabSelected(tabRecommend);
            } else if (v.getId() == R.id.tab_game_library) {
                switchFragment(gameLibraryFragment);
                setTabSelected(tabGameLibrary);
            } else if (v.getId() == R.id.tab_game_record) {
                switchFragment(gameRecordFragment);
                setTabSelected(tabGameRecord);
            }
        };

        // 设置焦点监听
        tabMy.setOnFocusChangeListener(tabFocusChangeListener);
        tabRecommend.setOnFocusChangeListener(tabFocusChangeListener);
        tabGameLibrary.setOnFocusChangeListener(tabFocusChangeListener);
        tabGameRecord.setOnFocusChangeListener(tabFocusChangeListener);

        // 设置点击监听器
        tabMy.setOnClickListener(v -> {
            // Clicks repeat the focus work; switchFragment returns at once if the fragment is
            // already current, so clicking the focused tab commits nothing.
            switchFragment(myFragment);
            setTabSelected(tabMy);
        });

        tabRecommend.setOnClickListener(v -> {
            switchFragment(recommendFragment);
            setTabSelected(tabRecommend);
        });

        tabGameLibrary.setOnClickListener(v -> {
            switchFragment(gameLibraryFragment);
            setTabSelected(tabGameLibrary);
        });

        tabGameRecord.setOnClickListener(v -> {
            switchFragment(gameRecordFragment);
            setTabSelected(tabGameRecord);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes user info whenever the screen returns, and closes any GameSDKActivity still
        // open.
        MVPApp.getInstance().getNewsUserInfo();
        GameSDKUtils.getGameBallForQueueExit();
        MVPApp.getInstance().finishActivity(GameSDKActivity.class);
    }

    private void clearExistingFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After recreation the manager can already hold fragments restored by the system; removing
        // them all keeps duplicates from stacking in the container.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }

        // commitNow runs synchronously, so the removal has finished before initViews queues its
        // own transaction.
        transaction.commitNow(); // 使用commitNow确保立即执行
    }

    @Override
    public void setViewFocusRules() {
        // These two callbacks return true without moving focus.
        focusManager.setFocusRule(mBinding.btnOpenVip, KeyEvent.KEYCODE_DPAD_LEFT, 1, () -> true);
        focusManager.setFocusRule(mBinding.btnSearch, KeyEvent.KEYCODE_DPAD_RIGHT, 1, () -> true);

        // The left and right rules link the tabs in the order My, Recommend, Library, Record; My
        // has no left rule and Record has no right rule.
        focusManager.setFocusRule(tabMy, KeyEvent.KEYCODE_DPAD_RIGHT, 2, () -> {
            tabRecommend.requestFocus();
            return true;
        });
        focusManager.setFocusRule(tabRecommend, KeyEvent.KEYCODE_DPAD_LEFT, 2, () -> {
            tabMy.requestFocus();
            return true;
        });
        focusManager.setFocusRule(tabRecommend, KeyEvent.KEYCODE_DPAD_RIGHT, 2, () -> {
            tabGameLibrary.requestFocus();
            return true;
        });
        focusManager.setFocusRule(tabGameLibrary, KeyEvent.KEYCODE_DPAD_LEFT, 2, () -> {
            tabRecommend.requestFocus();
            return true;
        });
        focusManager.setFocusRule(tabGameLibrary, KeyEvent.KEYCODE_DPAD_RIGHT, 2, () -> {
            tabGameRecord.requestFocus();
            return true;
        });
        focusManager.setFocusRule(tabGameRecord, KeyEvent.KEYCODE_DPAD_LEFT, 2, () -> {
            tabGameLibrary.requestFocus();
            return true;
        });

        setupFragmentFocusLink();
    }

    private void setupFragmentFocusLink() {
        // Down from a tab goes into the content only when the visible fragment belongs to that
        // tab; otherwise the callback returns false.
        focusManager.setFocusRule(tabMy, KeyEvent.KEYCODE_DPAD_DOWN, 2, () -> {
            if (currentFragment instanceof MyFragment) {
                return getFragmentTopFocusView();
            }
            return false;
        });

        focusManager.setFocusRule(tabRecommend, KeyEvent.KEYCODE_DPAD_DOWN, 2, () -> {
            if (currentFragment instanceof RecommendFragment) {
                return getFragmentTopFocusView();
            }
            return false;
        });

        focusManager.setFocusRule(tabGameLibrary, KeyEvent.KEYCODE_DPAD_DOWN, 2, () -> {
            if (currentFragment instanceof LibraryFragment) {
                return getFragmentTopFocusView();
            }
            return false;
        });

        focusManager.setFocusRule(tabGameRecord, KeyEvent.KEYCODE_DPAD_DOWN, 2, () -> {
            if (currentFragment instanceof GameRecordFragment) {
                return getFragmentTopFocusView();
            }
            return false;
        });
    }

    /**
     * Moves focus rather than returning a view: it finds categoryRecyclerView in the current
     * fragment and focuses its first child, returning whether that worked. It returns false if
     * there is no fragment, no view, no list or an empty list.
     */
    private boolean getFragmentTopFocusView() {
        if (currentFragment == null) return false;

        View rootView = currentFragment.getView();
        if (rootView == null) return false;

        RecyclerView recyclerView = rootView.findViewById(R.id.categoryRecyclerView);
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            // getChildAt(0) is the first laid-out row, which after scrolling may not be adapter
            // position 0.
            return recyclerView.getChildAt(0).requestFocus();
        }
        return false;
    }

    private void switchFragment(Fragment fragment) {
        try {
            // The identity check stops repeated focus events and clicks from committing the same
            // switch again.
            if (currentFragment == fragment) {
                return;
            }

            // Entering the My tab fetches fresh user info first.
            if (fragment instanceof MyFragment) {
                MVPApp.getInstance().getNewsUserInfo();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // A fragment is added on its first visit and only shown afterwards, so hidden
            // fragments keep their views and state.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragmentContainer, fragment);
            } else {
                transaction.show(fragment);
            }
            // The commit runs asynchronously, so currentFragment changes before the new fragment
            // has a view; getFragmentTopFocusView returns false in that window.
            transaction.commitAllowingStateLoss(); // 允许状态丢失
            currentFragment = fragment;
        }catch (Exception e){
            // On any exception it rebuilds the removal transaction and listeners, then focuses
            // Recommend, which goes through switchFragment again.
            initViews();
            tabRecommend.requestFocus();
        }
    }

    // 更新Tab选中状态的辅助方法
    private void setTabSelected(TextView selectedTab) {
        // All four tabs are cleared before the chosen one is marked, so at most one is ever
        // selected; getCurrentTab depends on that.
        tabMy.setSelected(false);
        tabRecommend.setSelected(false);
        tabGameLibrary.setSelected(false);
        tabGameRecord.setSelected(false);

        tabMy.setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal));
        tabRecommend.setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal));
        tabGameLibrary.setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal));
        tabGameRecord.setTextColor(ContextCompat.getColor(this, R.color.tab_text_normal));

        selectedTab.setSelected(true);
        selectedTab.setTextColor(ContextCompat.getColor(this, R.color.tab_text_selected));
    }

    // 判断当前Fragment内焦点是否在最上面的方法
    private boolean isFragmentTopFocused() {
        // 检查当前焦点是否在Fragment的fragmentTopFocus上
        if (currentFragment != null && currentFragment.getView() != null) {
            // A focused view cannot equal a null lookup, so a fragment layout without
            // fragmentTopFocus always gives false.
            View currentFocus = getCurrentFocus();
            if (currentFocus == null) {
                return false;
            }

            View topDummy = currentFragment.getView().findViewById(R.id.fragmentTopFocus);
            return currentFocus == topDummy;
        }
        return false;
    }

    // 判断当前Fragment内焦点是否在底部的方法
    private boolean isFragmentBottomFocused() {
        // 检查当前焦点是否在Fragment的bottomFocusDummy上
        if (currentFragment != null && currentFragment.getView() != null) {
            View currentFocus = getCurrentFocus();
            if (currentFocus == null) {
                return false;
            }
            View bottomDummy = currentFragment.getView().findViewById(R.id.bottomFocusDummy);
            return currentFocus == bottomDummy;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is examined; key-up events and other keys go to the normal focus search
        // through super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // 当按键是上键时，判断当前Fragment内焦点是否在最上面
                    if (isFragmentTopFocused()) {
                        // Up from the top marker returns focus to the selected tab; if no tab is
                        // selected, the event falls through to default handling.
                        View currentTab = getCurrentTab();
                        if (currentTab != null) {
                            currentTab.requestFocus();
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // 当按键是下键且焦点在fragment底部时，不跳转到tab并拦截事件
                    if (isFragmentBottomFocused()) {
                        // Returning true without calling super consumes the key, so focus stays on
                        // the bottom marker.
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // 获取当前选中的tab
    public View getCurrentTab() {
        // Checks selection, not focus, in a fixed order; returns null before any tab has been
        // selected.
        if (tabMy.isSelected()) {
            return tabMy;
        } else if (tabRecommend.isSelected()) {
            return tabRecommend;
        } else if (tabGameLibrary.isSelected()) {
            return tabGameLibrary;
        } else if (tabGameRecord.isSelected()) {
            return tabGameRecord;
        }
        return null;
    }

    /**
     * Focusing the tab triggers its focus listener, which switches the fragment and the selection.
     */
    public void jumpToGameLibraryTab() {
        tabGameLibrary.requestFocus();
    }

    public void jumpToGameRecordTab() {
        tabGameRecord.requestFocus();
    }

    /**
     * Compares by identity with the selected tab, not the focused one.
     */
    public boolean currentTabIsGameRecordTab(){
        return getCurrentTab()==tabGameRecord;
    }

    // 这里是点击事件监听的设置
    @Override
    public void setViewClickListeners() {
        mBinding.btnOpenVip.setOnClickListener(view -> {
            // Logged-in users go to the VIP center; everyone else goes to the login screen.
            if(Store.getLoginInfo().isLogin()){
                VipCenterActivity.start(MainActivity.this);
            }else{
                LoginActivity.start(MainActivity.this);
            }
        });
        mBinding.btnSearch.setOnClickListener(view -> SearchActivity.start(this));
    }

    @Override
    public void onBackPressed() {
        // Back always asks for exit confirmation, and super.onBackPressed is never called, so back
        // never simply closes this screen.
        CommonDialog.showForExitApp(this, () -> {
            MVPApp.getInstance().exitApp();
        });
    }

    public void refreshUserInfo(){
        mBinding.ivUserHead.setImageResource(Store.getLoginInfo().isLogin()?R.mipmap.avatar:R.mipmap.avatar_n);
        // The member id is shown only when the user is logged in and userBean is present;
        // otherwise the not-logged-in prompt is shown.
        mBinding.tvUserName.setText(Store.getLoginInfo().isLogin()&&Store.getLoginInfo().userBean!=null?"用户"+Store.getLoginInfo().userBean.memberId:"您还没有登录哦~");
        mBinding.ivUserVip.setImageResource(Store.getLoginInfo().isVip()?R.mipmap.icon_vip:R.mipmap.icon_no_vip);
        // The open-VIP button is hidden for VIP users, and the same login info is then passed on
        // to the My fragment.
        mBinding.btnOpenVip.setVisibility(Store.getLoginInfo().isVip()?View.GONE:View.VISIBLE);
        if(myFragment!=null){
            myFragment.refreshUserInfo();
        }
    }
}
