package com.galmenia.MVPX.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameSDK.model.GameBallBean;
import com.galmenia.MVPX.activity.gameSDK.model.SteamPathBean;
import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.model.YunCheckBean;
import com.galmenia.MVPX.net.api.Api;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.backend.AppBackend;

/**
 * The app's Api interface against the backend stand-in: the rules its screens rest on.
 */
public class ApiBackendTest {

    private AppBackend backend;
    private Api api;
    private String token = "";

    @Before
    public void setUp() throws Exception {
        backend = new AppBackend(0);
        backend.start();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()))
                .build();
        api = new Retrofit.Builder().client(client).baseUrl(backend.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(Api.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static <T> ApiResult<T> call(Observable<ApiResult<T>> observable) {
        return observable.toBlocking().first();
    }

    private static <T> T ok(Observable<ApiResult<T>> observable) {
        ApiResult<T> result = call(observable);
        assertEquals(result.msg, 200, result.code);
        return result.data;
    }

    private LoginBean deviceLogin(String openId) {
        RequestBean rb = new RequestBean();
        rb.from = "5";
        rb.loginType = "4";
        rb.openId = openId;
        LoginBean login = ok(api.login(rb));
        token = login.token;
        return login;
    }

    private UserBean userInfo() {
        Object data = ok(api.getUserInfo(new RequestBean()));
        return new Gson().fromJson(new Gson().toJson(data), UserBean.class);
    }

    private static RequestBean req() {
        return new RequestBean();
    }

    @Test
    public void deviceLoginIssuesTokenAndUnknownTokenGets401() {
        assertEquals(401, call(api.getUserInfo(req())).code);
        token = "nope";
        assertEquals(401, call(api.getOrderHistoryList(req())).code);

        LoginBean first = deviceLogin("device-a");
        assertNotNull(first.token);
        assertTrue(first.isFirst);
        assertEquals(AppBackend.BONUS_MINUTES, first.bonusMinutes);
        UserBean user = userInfo();
        assertEquals(first.memberId, user.memberId);
        assertEquals(0, user.zennoRioVipStatus);
        assertEquals(AppBackend.BONUS_MINUTES, user.zennoRioRemainTime);

        LoginBean again = deviceLogin("device-a");
        assertEquals(first.memberId, again.memberId);
        assertFalse(again.isFirst);
        assertEquals(0, again.bonusMinutes);
        assertNotEquals(first.memberId, deviceLogin("device-b").memberId);
    }

    @Test
    public void catalogueSearchPagingAndDetail() {
        List<BannerBean> banners = ok(api.getBannerList());
        assertTrue(banners.size() >= 2);
        assertTrue(banners.get(0).bannerImg.startsWith("http://127.0.0.1:"));
        assertTrue(ok(api.getNewGameList()).size() >= 4);

        RequestBean page = req();
        page.categoryId = "1";
        page.pageSize = "50";
        page.currPage = "1";
        PageBean<GameListBean> p1 = ok(api.getGameListByCategoryId(page));
        page.currPage = "2";
        PageBean<GameListBean> p2 = ok(api.getGameListByCategoryId(page));
        assertEquals(50, p1.list.size());
        assertEquals(p1.totalCount - 50, p2.list.size());
        Set<String> ids = new HashSet<>();
        for (GameListBean g : p1.list) ids.add(g.id);
        for (GameListBean g : p2.list) assertTrue(ids.add(g.id));

        RequestBean search = req();
        search.gameName = "XHYZ";
        List<GameListBean> found = ok(api.searchGame(search));
        assertEquals(1, found.size());
        assertEquals("星海远征", found.get(0).gameName);
        search.gameName = "龙城";
        assertEquals("龙城传说", ok(api.searchGame(search)).get(0).gameName);
        search.gameName = "QQQQ";
        assertTrue(ok(api.searchGame(search)).isEmpty());
        assertFalse(ok(api.hotSearchGame(req())).isEmpty());

        RequestBean detail = req();
        detail.id = found.get(0).id;
        assertEquals("星海远征", ok(api.getGameDetail(detail)).gameName);
        detail.id = "9999";
        assertEquals(500, call(api.getGameDetail(detail)).code);

        RequestBean dict = req();
        dict.dictType = "STEAM_PATH";
        dict.dictName = "steam_path";
        SteamPathBean paths = new Gson().fromJson(ok(api.yunGetPath(dict)), SteamPathBean.class);
        assertNotNull(paths.yutian);
    }

    @Test
    public void savedAccountsFollowSaveAndDelete() {
        deviceLogin("device-acc");
        RequestBean save = req();
        save.yyxGameConfigId = "1";
        save.account = "player1";
        save.password = "pw1";
        save.remark = "main";
        ok(api.addAccount(save));
        save.account = "player2";
        ok(api.addAccount(save));
        save.account = "";
        assertEquals(500, call(api.addAccount(save)).code);

        RequestBean list = req();
        list.yyxGameConfigId = "1";
        List<AccountBean> accounts = ok(api.getAccountList(list));
        assertEquals(2, accounts.size());

        RequestBean delete = req();
        delete.userAccountId = accounts.get(0).id;
        ok(api.deleteAccount(delete));
        accounts = ok(api.getAccountList(list));
        assertEquals(1, accounts.size());
        assertEquals("player2", accounts.get(0).account);
        assertEquals(500, call(api.deleteAccount(delete)).code);
    }

    @Test
    public void orderStaysUnpaidUntilTheBillingSideMarksItPaid() {
        deviceLogin("device-pay");
        RequestBean submit = req();
        submit.payType = "4";
        submit.shelvesId = "1";
        submit.orderType = "14";
        submit.orderSource = "5";
        submit.goodNum = "1";
        OrderBean order = ok(api.submitOrder(submit));
        assertFalse(order.qrCode.isEmpty());

        RequestBean status = req();
        status.orderSn = order.orderSn;
        assertFalse(ok(api.getPayStatus(status)).payStatus);
        assertFalse(ok(api.getPayStatus(status)).payStatus);
        RequestBean history = req();
        history.currPage = "1";
        history.pageSize = "1000";
        assertTrue(ok(api.getOrderHistoryList(history)).list.isEmpty());
        assertEquals(0, userInfo().zennoRioVipStatus);

        assertTrue(backend.markOrderPaid(order.orderSn));
        assertTrue(ok(api.getPayStatus(status)).payStatus);
        List<OrderHistoryBean> paid = ok(api.getOrderHistoryList(history)).list;
        assertEquals(1, paid.size());
        assertEquals(order.orderSn, paid.get(0).orderSn);
        assertEquals(1, userInfo().zennoRioVipStatus);

        submit.shelvesId = "nope";
        assertEquals(500, call(api.submitOrder(submit)).code);
    }

    @Test
    public void redeemCodeWorksOnce() {
        deviceLogin("device-cdk");
        backend.issueRedeemCode("TIME60", "60分钟游戏时长", 0, 60);
        RequestBean exchange = req();
        exchange.exchangeCode = "TIME60";
        ok(api.exchangeCode(exchange));
        assertEquals(AppBackend.BONUS_MINUTES + 60, userInfo().zennoRioRemainTime);
        assertEquals(500, call(api.exchangeCode(exchange)).code);
        exchange.exchangeCode = "NOSUCHCODE";
        assertEquals(500, call(api.exchangeCode(exchange)).code);

        List<ExchangeHistoryBean> history = ok(api.getExchangeHistoryList(req()));
        assertEquals(1, history.size());
        assertEquals("TIME60", history.get(0).exchangeCode);
    }

    @Test
    public void oneGameAtATimeAndPlayIsRecorded() {
        deviceLogin("device-play");
        GameBallBean none = ok(api.getGameBall(req()));
        assertNull(none.gameInfoId);

        RequestBean check = req();
        check.gameInfoId = "1";
        YunCheckBean allowed = ok(api.yunCheck(check));
        assertEquals(0, allowed.queueNum);
        assertNotEquals(1, allowed.channelType);
        RequestBean in = req();
        in.gameInfoId = "1";
        ok(api.inGame(in));

        GameBallBean ball = ok(api.getGameBall(req()));
        assertEquals("1", ball.gameInfoId);
        assertNotNull(ball.zennoRioConfigId);
        check.gameInfoId = "2";
        ApiResult<YunCheckBean> busy = call(api.yunCheck(check));
        assertEquals(10006, busy.code);
        assertEquals("请勿重复进入游戏", busy.msg);

        RequestBean exit = req();
        exit.gameInfoId = "1";
        ok(api.gameExit(exit));
        assertNull(ok(api.getGameBall(req())).gameInfoId);
        ok(api.yunCheck(check));

        RequestBean records = req();
        records.currPage = "1";
        records.pageSize = "1000";
        List<GameHistoryBean> played = ok(api.getGameHistoryList(records)).list;
        assertEquals(1, played.size());
        assertEquals("1", played.get(0).gameInfoId);
        assertEquals("1", ok(api.getGameRecord(req())).get(0).id);
    }
}
