package com.galmenia.MVPX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galmenia.MVPX.activity.accountManager.add.AccountAddContract;
import com.galmenia.MVPX.activity.accountManager.add.AccountAddPresenter;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.activity.gameDetail.GameDetailContract;
import com.galmenia.MVPX.activity.gameDetail.GameDetailPresenter;
import com.galmenia.MVPX.activity.gameLibrary.GameLibraryContract;
import com.galmenia.MVPX.activity.gameLibrary.GameLibraryPresenter;
import com.galmenia.MVPX.activity.gameSDK.GameSDKActivity;
import com.galmenia.MVPX.activity.gameSDK.GameSDKContract;
import com.galmenia.MVPX.activity.gameSDK.GameSDKPresenter;
import com.galmenia.MVPX.activity.gameSDK.GameSDKUtils;
import com.galmenia.MVPX.activity.gameSDK.model.SteamPathBean;
import com.galmenia.MVPX.activity.main.fragment.history.GameRecordContract;
import com.galmenia.MVPX.activity.main.fragment.history.GameRecordPresenter;
import com.galmenia.MVPX.activity.main.fragment.library.LibraryContract;
import com.galmenia.MVPX.activity.main.fragment.library.LibraryPresenter;
import com.galmenia.MVPX.activity.main.fragment.recommend.RecommendContract;
import com.galmenia.MVPX.activity.main.fragment.recommend.RecommendPresenter;
import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.activity.my.exchangeHistory.ExchangeHistoryContract;
import com.galmenia.MVPX.activity.my.exchangeHistory.ExchangeHistoryPresenter;
import com.galmenia.MVPX.activity.my.gameHistory.GameHistoryContract;
import com.galmenia.MVPX.activity.my.gameHistory.GameHistoryPresenter;
import com.galmenia.MVPX.activity.my.orderHistory.OrderHistoryContract;
import com.galmenia.MVPX.activity.my.orderHistory.OrderHistoryPresenter;
import com.galmenia.MVPX.activity.main.fragment.my.MyContract;
import com.galmenia.MVPX.activity.main.fragment.my.MyPresenter;
import com.galmenia.MVPX.activity.search.SearchContract;
import com.galmenia.MVPX.activity.search.SearchPresenter;
import com.galmenia.MVPX.activity.vipCenter.VipCenterContract;
import com.galmenia.MVPX.activity.vipCenter.VipCenterPresenter;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.CategoryBean;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.GameTokenBean;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.model.VipShelvesBean;
import com.galmenia.MVPX.model.YunCheckBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.net.TokenInterceptor;
import com.galmenia.MVPX.store.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.backend.AppBackend;

/**
 * Jobs through the app's presenters (NetWork, TokenInterceptor, Store) against the backend stand-in
 * on the address R.string.app_url_address names.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterJobsTest {

    private AppBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new AppBackend(AppBackend.DEFAULT_PORT);
        backend.start();
        // Clears and saves the login, so each test starts logged out whatever an earlier test
        // stored.
        Store.getLoginInfo().loginBean = null;
        Store.getLoginInfo().userBean = null;
        Store.saveLoginInfo();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper so results posted there reach the views, and sleeps so network
        // threads progress. After 10 s the assertion fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * Empty loading and error hooks, so each view only implements the results it checks.
     * requestError is swallowed, so a failed request shows up only as await's timeout.
     */
    private abstract static class NoLoading {
        public void showLoading() {
        }

        public void removeLoading() {
        }

        public void requestError(Throwable throwable) {
        }
    }

    @Test
    public void silentLoginAndExpiredTokenIsRefreshedOnce() throws Exception {
        // Logs in without user input; the assertion below depends on it.
        TokenInterceptor.refreshToken();
        assertTrue(Store.getLoginInfo().isLogin());

        // The stale token must be replaced during the order request. The list still arrives, and
        // the stored token differs afterwards.
        Store.getLoginInfo().loginBean.token = "expired";
        List<PageBean<OrderHistoryBean>> orders = new ArrayList<>();
        class View extends NoLoading implements OrderHistoryContract.View {
            @Override
            public void getHistoryListResult(PageBean<OrderHistoryBean> result) {
                orders.add(result);
            }
        }
        new OrderHistoryPresenter(new View()).getHistoryList();
        await(() -> !orders.isEmpty());
        // A freshly logged-in user has no orders.
        assertEquals(0, orders.get(0).totalCount);
        assertNotEquals("expired", Store.getLoginInfo().getToken());
    }

    @Test
    public void searchShowsPopularForEmptyKeywordAndFiltersByLetters() throws Exception {
        List<List<GameListBean>> results = new ArrayList<>();
        class View extends NoLoading implements SearchContract.View {
            @Override
            public void getSearchGameResult(List<GameListBean> result) {
                results.add(result);
            }
        }
        SearchPresenter presenter = new SearchPresenter(new View());
        // An empty keyword returns more than one game, not an empty result.
        presenter.getSearchGame("");
        await(() -> results.size() == 1);
        assertTrue(results.get(0).size() > 1);
        presenter.getSearchGame("XHYZ");
        await(() -> results.size() == 2);
        // The letter keyword matches exactly one game, the one named below.
        assertEquals(1, results.get(1).size());
        assertEquals("星海远征", results.get(1).get(0).gameName);
    }

    @Test
    public void vipOrderIsPolledUnpaidUntilBillingMarksItPaid() throws Exception {
        TokenInterceptor.refreshToken();
        Store.getLoginInfo().userBean = new UserBean();
        List<Object> events = new ArrayList<>();
        class View extends NoLoading implements VipCenterContract.View {
            @Override
            public void getVipShelvesListResult(List<VipShelvesBean> list) {
                events.add(list);
            }

            @Override
            public void getOrderCode(String payType, OrderBean orderBean) {
                events.add(orderBean);
            }

            @Override
            public void getPayStatusResult(boolean status, String msg) {
                events.add(status);
            }
        }
        VipCenterPresenter presenter = new VipCenterPresenter(new View());
        presenter.getVipShelvesList();
        await(() -> events.size() == 1);
        @SuppressWarnings("unchecked")
        VipShelvesBean shelf = ((List<VipShelvesBean>) events.get(0)).get(0);
        presenter.submitOrder(shelf.id, "4");
        await(() -> events.size() == 2);
        OrderBean order = (OrderBean) events.get(1);
        assertNotNull(order.qrCode);
        presenter.getPayStatus(order.orderSn);
        await(() -> events.size() == 3);
        assertEquals(false, events.get(2));

        // markOrderPaid answers true for an order the backend knows; the next poll then reports it
        // paid.
        assertTrue(backend.markOrderPaid(order.orderSn));
        presenter.getPayStatus(order.orderSn);
        await(() -> events.size() == 4);
        assertEquals(true, events.get(3));
    }

    @Test
    public void redeemCodeOnceAndItShowsInTheHistory() throws Exception {
        TokenInterceptor.refreshToken();
        List<Boolean> results = new ArrayList<>();
        class View extends NoLoading implements MyContract.View {
            @Override
            public void exchangeCodeResult(boolean success) {
                results.add(success);
            }
        }
        backend.issueRedeemCode("VIP7DAYS", "7天会员", 7, 0);
        MyPresenter presenter = new MyPresenter(new View());
        presenter.exchangeCode("VIP7DAYS");
        await(() -> results.size() == 1);
        // The same code is redeemed twice: the first succeeds, the second is refused, and the
        // history holds one entry.
        presenter.exchangeCode("VIP7DAYS");
        await(() -> results.size() == 2);
        assertTrue(results.get(0));
        assertFalse(results.get(1));

        List<List<ExchangeHistoryBean>> lists = new ArrayList<>();
        class HistoryView extends NoLoading implements ExchangeHistoryContract.View {
            @Override
            public void getHistoryListResult(List<ExchangeHistoryBean> result) {
                lists.add(result);
            }
        }
        new ExchangeHistoryPresenter(new HistoryView()).getHistoryList();
        await(() -> !lists.isEmpty());
        assertEquals(1, lists.get(0).size());
        assertEquals("VIP7DAYS", lists.get(0).get(0).exchangeCode);
    }

    @Test
    public void homeAndItsMoreGamesPageShowTheBannersAndNewestGames() throws Exception {
        List<List<?>> results = new ArrayList<>();
        class View extends NoLoading implements RecommendContract.View, GameLibraryContract.View {
            @Override
            public void getBannerListResult(List<BannerBean> list) {
                results.add(list);
            }

            @Override
            public void getNewGameListResult(List<GameListBean> list) {
                results.add(list);
            }
        }
        new RecommendPresenter(new View()).getBannerList();
        await(() -> results.size() == 1);
        assertEquals("星海远征", ((BannerBean) results.get(0).get(0)).bannerName);
        new RecommendPresenter(new View()).getNewGameList();
        await(() -> results.size() == 2);
        new GameLibraryPresenter(new View()).getNewGameList();
        await(() -> results.size() == 3);
        assertFalse(results.get(1).isEmpty());
        // The more-games page lists as many of the newest games as the home page.
        assertEquals(results.get(1).size(), results.get(2).size());
    }

    @Test
    public void libraryListsCategoriesAndPagesTheirGames() throws Exception {
        List<CategoryBean> categories = new ArrayList<>();
        List<PageBean<GameListBean>> pages = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        class View extends NoLoading implements LibraryContract.View {
            @Override
            public void getCategoryListResult(List<CategoryBean> list) {
                categories.addAll(list);
            }

            @Override
            public void getGameListResult(PageBean<GameListBean> data, int categoryId, int page) {
                pages.add(data);
                asked.add(categoryId + "/" + page);
            }
        }
        LibraryPresenter presenter = new LibraryPresenter(new View());
        presenter.getCategoryList();
        await(() -> !categories.isEmpty());
        // The logged category/page pairs show this is page 1 of category 1. The second page holds
        // the remainder, so the category must have 51 to 100 games: with 60, page 2 has 10.
        presenter.getGameListByCategoryId(1, 50, categories.get(0).id);
        await(() -> pages.size() == 1);
        presenter.getGameListByCategoryId(2, 50, categories.get(0).id);
        await(() -> pages.size() == 2);
        assertEquals("[1/1, 1/2]", asked.toString());
        assertEquals(50, pages.get(0).list.size());
        assertEquals(pages.get(0).totalCount - 50, pages.get(1).list.size());
    }

    @Test
    public void detailShowsTheGameAndStartsItThroughItsSdk() throws Exception {
        TokenInterceptor.refreshToken();
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("gameId", "1")).setup().get();
        TextView name = detail.findViewById(R.id.tvName);
        await(() -> "星海远征".equals(name.getText().toString()));
        // the user's minutes, fetched a second after the page opens, let the game start
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> Store.getLoginInfo().canPlay());
        detail.findViewById(R.id.llPlay).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent game = shadowOf(detail).getNextStartedActivity();
        assertEquals(GameSDKActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra("gameId"));
    }

    @Test
    public void accountsAreSavedListedAndDeleted() throws Exception {
        TokenInterceptor.refreshToken();
        List<String> saved = new ArrayList<>();
        class AddView extends NoLoading implements AccountAddContract.View {
            @Override
            public void addAccountResult() {
                saved.add("ok");
            }
        }
        AccountAddPresenter add = new AccountAddPresenter(new AddView());
        add.addAccount("player1", "pw1", "main", "1", "星海远征");
        await(() -> saved.size() == 1);
        add.addAccount("player2", "pw2", "", "1", "星海远征");
        await(() -> saved.size() == 2);

        List<AccountBean> chosen = new ArrayList<>();
        // An array, so the local view class can set the detail it receives.
        GameDetailBean[] game = {null};
        class DetailView extends NoLoading implements GameDetailContract.View {
            @Override
            public void getGameDetailResult(GameDetailBean bean) {
                game[0] = bean;
            }

            @Override
            public void yunCheckResult(YunCheckBean bean, SteamPathBean pathBean) {
            }

            @Override
            public void setChooseAccount(AccountBean bean) {
                chosen.add(bean);
            }
        }
        GameDetailPresenter presenter = new GameDetailPresenter(new DetailView());
        presenter.getGameDetailById("1");
        await(() -> game[0] != null);
        presenter.getAccountList();
        await(() -> chosen.size() == 1);
        assertEquals("player1", chosen.get(0).account);
        // After a delete, setChooseAccount is called again with the remaining account.
        presenter.deleteAccount(chosen.get(0).id);
        await(() -> chosen.size() == 2);
        assertEquals("player2", chosen.get(1).account);
    }

    @Test
    public void playedGameShowsInTheGameRecordAndFrequentlyPlayed() throws Exception {
        TokenInterceptor.refreshToken();
        List<Object> events = new ArrayList<>();
        // An array, so the view class can call the presenter that is built only after the view.
        GameSDKPresenter[] game = {null};
        class GameView extends NoLoading implements GameSDKContract.View {
            @Override
            public void getGameDetailResult(GameDetailBean data) {
                game[0].getGameToken(data.gameType);
            }

            @Override
            public void getGameTokenResult(GameTokenBean data) {
                events.add(data);
            }
        }
        game[0] = new GameSDKPresenter(new GameView());
        game[0].getGameDetailById("1");
        await(() -> events.size() == 1);

        // Filled after the view is built, so the view can ask for the history again while it is
        // still empty.
        GameHistoryPresenter[] history = {null};
        class HistoryView extends NoLoading implements GameHistoryContract.View {
            @Override
            public void getHistoryListResult(PageBean<GameHistoryBean> result) {
                // the game page reports the start without waiting for its answer
                if (result.list.isEmpty()) history[0].getHistoryList(); else events.add(result);
            }
        }
        history[0] = new GameHistoryPresenter(new HistoryView());
        history[0].getHistoryList();
        await(() -> events.size() == 2);
        assertEquals("1", ((PageBean<GameHistoryBean>) events.get(1)).list.get(0).gameInfoId);

        class RecordView extends NoLoading implements GameRecordContract.View {
            @Override
            public void getGameListResult(List<GameListBean> list) {
                events.add(list);
            }
        }
        new GameRecordPresenter(new RecordView()).getGameRecord();
        await(() -> events.size() == 3);
        assertEquals("1", ((List<GameListBean>) events.get(2)).get(0).id);
    }

    @Test
    public void secondGameIsRefusedAndTheRunningOneEnds() throws Exception {
        TokenInterceptor.refreshToken();
        GameSDKUtils.inGame("1"); // as 星海远征's game page reports its start
        RequestBean none = new RequestBean();
        // A blocking call on the test thread, repeated until the backend has recorded the start.
        await(() -> "1".equals(NetWork.getApi().getGameBall(none).toBlocking().first().data.gameInfoId));
        List<YunCheckBean> started = new ArrayList<>();
        class View extends NoLoading implements GameDetailContract.View {
            @Override
            public void getGameDetailResult(GameDetailBean bean) {
            }

            @Override
            public void yunCheckResult(YunCheckBean bean, SteamPathBean pathBean) {
                started.add(bean);
            }

            @Override
            public void setChooseAccount(AccountBean bean) {
            }
        }
        GameDetailPresenter presenter = new GameDetailPresenter(new View());
        presenter.yunCheck("5002", "2", "0");
        // While game 1 runs, the check is refused with a toast and yunCheckResult is never called.
        await(() -> "请勿重复进入游戏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(started.isEmpty());
        // The refusal ends the running game; once the backend reports none, the same check goes
        // through.
        await(() -> NetWork.getApi().getGameBall(none).toBlocking().first().data.gameInfoId == null);
        presenter.yunCheck("5002", "2", "0");
        await(() -> !started.isEmpty());
    }
}
