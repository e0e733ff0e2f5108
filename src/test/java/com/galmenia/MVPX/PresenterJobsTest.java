package com.galmenia.MVPX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.model.VipShelvesBean;
import com.galmenia.MVPX.net.TokenInterceptor;
import com.galmenia.MVPX.store.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
        Store.getLoginInfo().loginBean = null;
        Store.getLoginInfo().userBean = null;
        Store.saveLoginInfo();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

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
        TokenInterceptor.refreshToken();
        assertTrue(Store.getLoginInfo().isLogin());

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
        assertEquals(0, orders.get(0).totalCount);
        assertNotEquals("expired", Store.getLoginInfo().getToken());

        List<PageBean<GameHistoryBean>> games = new ArrayList<>();
        class GameView extends NoLoading implements GameHistoryContract.View {
            @Override
            public void getHistoryListResult(PageBean<GameHistoryBean> result) {
                games.add(result);
            }
        }
        new GameHistoryPresenter(new GameView()).getHistoryList();
        await(() -> !games.isEmpty());
        assertTrue(games.get(0).list.isEmpty());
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
        presenter.getSearchGame("");
        await(() -> results.size() == 1);
        assertTrue(results.get(0).size() > 1);
        presenter.getSearchGame("XHYZ");
        await(() -> results.size() == 2);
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
}
