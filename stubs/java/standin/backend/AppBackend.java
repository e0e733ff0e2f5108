// Stand-in for the app's REST backend (the TV cloud-game service): a small in-memory HTTP server on
// the loopback address, answering the paths of com.galmenia.MVPX.net.api.Api that the app calls with
// the {code, msg, data} envelope (code 200 = success); not the real service. Answers are computed
// from its in-memory games, categories, banners, VIP shelves, users (device-id or phone login),
// per-game accounts, orders, redeem codes and play records. Payment is a billing service it does not
// run: an order stays unpaid unless a test calls markOrderPaid, and no redeem code exists unless a test
// calls issueRedeemCode. Request signatures are not checked.
// Run: java -cp <classes>:<gson.jar> standin.backend.AppBackend [port]   (default 18080)
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * All state lives in this instance and is touched only under its lock: route, markOrderPaid and
 * issueRedeemCode are synchronized, so HTTP requests and test calls never interleave.
 */
public class AppBackend {

    public static final int DEFAULT_PORT = 18080;
    public static final int CODE_OK = 200;
    public static final int CODE_TOKEN_INVALID = 401;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_FAIL = 500;
    public static final int CODE_ALREADY_IN_GAME = 10006;
    /** Free minutes a new user gets on the first login. */
    public static final int BONUS_MINUTES = 30;

    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mOwck34j4wZSBcAAOThHeFpsQlnAAAAAElFTkSuQmCC");

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    private final List<Game> games = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Shelf> shelves = new ArrayList<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, RedeemCode> redeemCodes = new LinkedHashMap<>();
    private long nextMemberId = 10001;
    private long nextAccountId = 1;
    private long nextOrderNo = 1;

    public AppBackend(int port) {
        this.requestedPort = port;
        seed();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AppBackend backend = new AppBackend(port);
        backend.start();
        System.out.println("[standin] app backend on " + backend.baseUrl());
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        // Bound to loopback only. Port 0 lets the system pick one, which getPort then reports;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        // Requests are taken on four threads but still pass through the state one at a time,
        // because route is synchronized.
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        // Open exchanges get no grace time, and shutdownNow interrupts the workers. Because server
        // goes back to null, start can run again with a fresh executor.
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized int getPort() {
        // Before start or after stop this is the requested port, which may be 0.
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String baseUrl() {
        // img() builds every image URL from this, so URLs carry the port that is bound when they
        // are made.
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The billing side: only a test marks an order paid. The shelf's VIP days are then granted. */
    public synchronized boolean markOrderPaid(String orderSn) {
        // An unknown or already paid order gives false, so an order grants its VIP days at most
        // once. Days stack onto an unexpired VIP.
        Order order = orders.get(orderSn);
        if (order == null || order.paid) return false;
        order.paid = true;
        order.user.extendVip(order.shelf.days);
        return true;
    }

    /** The issuing side: it ships no codes; only a test issues one (VIP days or play minutes). */
    public synchronized void issueRedeemCode(String code, String productName, int vipDays, int minutes) {
        // Issuing an existing code replaces its entry, and the new entry starts unused.
        redeemCodes.put(code, new RedeemCode(code, productName, vipDays, minutes));
    }

    // ------------------------------------------------------------------ http

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Leading slashes are stripped, so "/a" and "//a" both route as "a". The query string
            // is not part of getPath.
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            // Any img/ path gets the same placeholder image, with no token and no body read.
            if (path.startsWith("img/")) {
                send(exchange, "image/png", PLACEHOLDER_PNG);
                return;
            }
            JsonObject body = readBody(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("token");
            Result result;
            try {
                result = route(path, body, token);
            } catch (RuntimeException e) {
                result = fail(CODE_FAIL, "服务异常：" + e);
            }
            send(exchange, "application/json;charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        String text = out.toString("UTF-8").trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement element = JsonParser.parseString(text);
        // An array or primitive body counts as an empty object, so every field then reads as null.
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // Errors travel in the envelope's code; the HTTP status is 200 for every answer.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ------------------------------------------------------------------ routing

    private synchronized Result route(String path, JsonObject req, String token) {
        // Paths in this switch need no token. Any other path without a valid token gets 401, even
        // if the path does not exist.
        switch (path) {
            case "product/public/yyxBanner/list/tv": return ok(banners());
            case "product/public/yyxCategory/list": return ok(categoryList());
            case "product/public/yyxCategory/gameList/tv": return categoryGames(req);
            case "product/public/yyxConfig/latest/tv": return ok(latestGames());
            case "product/public/yyxConfig/peoplePlay/tv": return ok(hotGames());
            case "product/public/yyxConfig/search/tv": return ok(search(str(req, "gameName")));
            case "product/public/yyxConfig/detail": return detail(str(req, "id"));
            case "product/public/yyxVip/shelves/list/tv": return ok(shelfList());
            case "user/public/getverifycode": return verifyCode(str(req, "mobile"));
            case "user/public/login/tv": return login(req);
            case "user/public/dict/get": return dict(str(req, "dictType"), str(req, "dictName"));
            default: break;
        }
        // Tokens never expire. Each login adds a new token, and earlier ones stay valid.
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        switch (path) {
            case "user/public/info": return ok(userInfo(user));
            case "user/public/memberCharging/getRemainCharging": return ok(user.remainMinutes());
            case "user/public/memberCharging/recentPlayed": return ok(recentPlayed(user));
            case "product/public/productCdks/exchange": return exchange(user, str(req, "exchangeCode"));
            case "product/public/productCdks/exchangeList": return ok(exchangeList(user));
            case "order/public/order/submit": return submitOrder(user, req);
            case "order/public/order/getpaystatus": return payStatus(user, str(req, "orderSn"));
            case "order/public/order/list": return ok(page(orderHistory(user), req));
            case "product/public/gameAccount/list": return ok(user.accounts(str(req, "yyxGameConfigId")));
            case "product/public/gameAccount/save": return saveAccount(user, req);
            case "product/public/gameAccount/delete": return deleteAccount(user, str(req, "userAccountId"));
            case "product/public/yyxConfig/chooseAccount": return chooseAccount(user, str(req, "userAccountId"), str(req, "yyxGameConfigId"));
            // Answers success even when no account was chosen for that game.
            case "product/public/yyxConfig/delAccount": user.chosenAccounts.remove(str(req, "yyxGameConfigId")); return ok(null);
            case "user/public/yungame/user/ball": return ok(ball(user));
            case "user/public/yungame/login/check": return loginCheck(user, str(req, "gameInfoId"));
            case "user/public/yungame/user/inGame": return inGame(user, str(req, "gameInfoId"));
            // Ends the session and charges its minutes, like switching games in inGame.
            case "user/public/yungame/game/exit": endSession(user); return ok(null);
            // Nothing to leave, since queueNum and freeQueueNum are always 0.
            case "user/public/yungame/queue/exit": return ok(null);
            case "user/public/yungame/getYumGameAccountAndToken": return ok(gameToken(user));
            case "user/public/yungame/hmy/getCtoken": return ok("ctoken-" + UUID.randomUUID());
            case "user/public/yungame/record/list": return ok(page(playRecords(user), req));
            default: return fail(CODE_NOT_FOUND, "接口不存在：" + path);
        }
    }

    // ------------------------------------------------------------------ catalogue

    private List<Map<String, Object>> banners() {
        List<Map<String, Object>> list = new ArrayList<>();
        // Takes the first five games in seed order, so the seed must hold at least five.
        for (int i = 0; i < 5; i++) {
            Game game = games.get(i);
            Map<String, Object> banner = new LinkedHashMap<>();
            banner.put("bannerName", game.name);
            banner.put("bannerImg", img("banner_" + game.id));
            banner.put("zennoRioConfigId", game.id);
            banner.put("sort", i + 1);
            list.add(banner);
        }
        return list;
    }

    private List<Map<String, Object>> categoryList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category category : categories) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", category.id);
            item.put("categoryName", category.name);
            list.add(item);
        }
        return list;
    }

    private Result categoryGames(JsonObject req) {
        // A missing or non-numeric categoryId becomes -1, which matches no category. Category 1 is
        // in every seeded game, so it lists all 64.
        int categoryId = (int) num(req, "categoryId", -1);
        Category category = null;
        for (Category c : categories) if (c.id == categoryId) category = c;
        if (category == null) return fail(CODE_FAIL, "分类不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Game game : games) if (game.categoryIds.contains(categoryId)) list.add(game.listItem());
        return ok(page(list, req));
    }

    private List<Map<String, Object>> latestGames() {
        List<Game> sorted = new ArrayList<>(games);
        // Dates are zero-padded "yyyy-MM-dd" strings, so string order is date order, newest first.
        // The sort is stable, so ties keep seed order. The eight named games carry 2026 dates and
        // the rest 2025, so exactly those eight come back, id 8 first. subList needs at least
        // eight games.
        sorted.sort((a, b) -> b.createDate.compareTo(a.createDate));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Game game : sorted.subList(0, 8)) list.add(game.listItem());
        return list;
    }

    private List<Map<String, Object>> hotGames() {
        List<Map<String, Object>> list = new ArrayList<>();
        // Only the first six named games have sort > 0.
        for (Game game : games) if (game.sort > 0) list.add(game.listItem());
        return list;
    }

    /** Matches the name or its pinyin initials (the TV search pad sends letters), ignoring case. */
    private List<Map<String, Object>> search(String keyword) {
        // Initials are stored in upper case, so "jskb" matches "JSKB". Matching is by substring:
        // "CSYX1" also finds CSYX10 to CSYX19. An empty or blank keyword finds nothing.
        String key = keyword == null ? "" : keyword.trim().toUpperCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        if (key.isEmpty()) return list;
        for (Game game : games) {
            if (game.name.toUpperCase(Locale.ROOT).contains(key) || game.initials.contains(key)) list.add(game.listItem());
        }
        return list;
    }

    private Result detail(String id) {
        Game game = game(id);
        if (game == null) return fail(CODE_FAIL, "游戏不存在");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", game.id);
        d.put("gameInfoId", game.id);
        d.put("zennoRioId", game.zennoRioId);
        d.put("defaultStart", game.defaultStart);
        d.put("gameType", game.gameType);
        // 1 for games seeded to accept user accounts.
        d.put("shSupport", game.accountSupport ? 1 : 0);
        // Always false, whatever accounts the user saved.
        d.put("hasAccount", false);
        d.put("gameName", game.name);
        d.put("gameDesc", game.desc);
        d.put("recommonDesc", game.subTitle);
        d.put("mainImg", img("game_" + game.id));
        d.put("coverImg", img("cover_" + game.id));
        d.put("publicImgUrlsList", new String[]{img("shot_" + game.id + "_1"), img("shot_" + game.id + "_2"), img("shot_" + game.id + "_3")});
        d.put("categoryNameList", game.categoryNames());
        d.put("status", 1);
        // Only games started through "hmy" carry a package.
        if (game.hmPackage != null) d.put("hmPackage", game.hmPackage);
        return ok(d);
    }

    private List<Map<String, Object>> shelfList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Shelf shelf : shelves) list.add(shelf.item());
        return list;
    }

    private Result dict(String type, String name) {
        if ("STEAM_PATH".equals(type) && "steam_path".equals(name)) {
            Map<String, String> paths = new LinkedHashMap<>();
            paths.put("yutian", "C:\\Program Files (x86)\\Steam\\steam.exe");
            paths.put("hmy", "C:\\Program Files (x86)\\Steam\\steam.exe");
            // data is the map's JSON text, a string inside the envelope, so the client must parse
            // it a second time.
            return ok(gson.toJson(paths));
        }
        return fail(CODE_FAIL, "字典不存在");
    }

    // ------------------------------------------------------------------ users

    private Result verifyCode(String mobile) {
        // Eleven digits: 1, then 3 to 9, then nine more.
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) return fail(CODE_FAIL, "手机号格式不正确");
        // Zero-padded: 4321 becomes "004321". A new request replaces the earlier code for that
        // number.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        verifyCodes.put(mobile, code);
        // Nothing is sent by SMS; the code is read from standard output.
        System.out.println("[standin] verify code for " + mobile + ": " + code);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", true);
        return ok(result);
    }

    private Result login(JsonObject req) {
        String loginType = str(req, "loginType");
        User user;
        // loginType "4" logs in by device id, "1" by phone and code; other types are refused.
        if ("4".equals(loginType)) {
            String openId = str(req, "openId");
            if (openId == null || openId.isEmpty()) return fail(CODE_FAIL, "缺少设备标识");
            user = usersByOpenId.get(openId);
            if (user == null) {
                user = newUser();
                usersByOpenId.put(openId, user);
            }
        } else if ("1".equals(loginType)) {
            String mobile = str(req, "mobile");
            String code = verifyCodes.get(mobile);
            if (code == null || !code.equals(str(req, "verifyCode"))) return fail(CODE_FAIL, "验证码错误");
            // A code works once: it is removed after a match, while a wrong guess leaves it in
            // place.
            verifyCodes.remove(mobile);
            user = usersByMobile.get(mobile);
            if (user == null) {
                user = newUser();
                user.mobile = mobile;
                usersByMobile.put(mobile, user);
            }
        } else {
            return fail(CODE_FAIL, "不支持的登录方式");
        }
        // The minutes were already credited in newUser. isFirst and bonusMinutes only report them,
        // and only on the user's first successful login.
        boolean first = user.loginCount == 0;
        user.loginCount++;
        // The channel is overwritten only when the request sends one.
        if (str(req, "channel") != null) user.channel = str(req, "channel");
        // A random UUID without hyphens: 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("memberId", user.memberId);
        login.put("nickname", user.nickname());
        if (user.mobile != null) login.put("mobile", user.mobile);
        login.put("token", token);
        login.put("isFirst", first);
        login.put("bonusMinutes", first ? BONUS_MINUTES : 0);
        return ok(login);
    }

    private User newUser() {
        User user = new User(nextMemberId++);
        user.freeMinutes = BONUS_MINUTES;
        return user;
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("memberId", user.memberId);
        info.put("nickname", user.nickname());
        if (user.mobile != null) info.put("mobile", user.mobile);
        if (user.channel != null) info.put("channel", user.channel);
        info.put("status", 0);
        boolean vip = user.isVip();
        info.put("zennoRioVipStatus", vip ? 1 : 0);
        // The expiry is sent only while the VIP is still running.
        if (vip) info.put("zennoRioVipExpireTime", format(user.vipExpireAt));
        info.put("zennoRioRemainTime", user.remainMinutes());
        return info;
    }

    // ------------------------------------------------------------------ redeem codes

    private Result exchange(User user, String code) {
        // Surrounding spaces are ignored; case is not.
        RedeemCode redeem = code == null ? null : redeemCodes.get(code.trim());
        if (redeem == null) return fail(CODE_FAIL, "兑换码不存在");
        // One use per code across all users.
        if (redeem.usedBy != null) return fail(CODE_FAIL, "兑换码已被使用");
        redeem.usedBy = user;
        redeem.usedAt = System.currentTimeMillis();
        // A code may grant VIP days, minutes, or both.
        user.extendVip(redeem.vipDays);
        user.freeMinutes += redeem.minutes;
        // Newest redemption first.
        user.exchanges.add(0, redeem);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("name", redeem.productName);
        result.put("result", true);
        return ok(result);
    }

    private List<Map<String, Object>> exchangeList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (RedeemCode redeem : user.exchanges) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("exchangeCode", redeem.code);
            item.put("productName", redeem.productName);
            // Days win when the code has any; a code with both days and minutes shows only the
            // days.
            item.put("duration", redeem.vipDays > 0 ? redeem.vipDays + "天" : redeem.minutes + "分钟");
            item.put("exchangeTime", format(redeem.usedAt));
            list.add(item);
        }
        return list;
    }

    // ------------------------------------------------------------------ orders

    private Result submitOrder(User user, JsonObject req) {
        Shelf shelf = null;
        // A missing shelvesId matches no shelf.
        for (Shelf s : shelves) if (s.id.equals(str(req, "shelvesId"))) shelf = s;
        if (shelf == null) return fail(CODE_FAIL, "商品不存在");
        String payType = str(req, "payType");
        // Per the qrCode below, "4" is shown as wechat and "2" as alipay.
        if (!"2".equals(payType) && !"4".equals(payType)) return fail(CODE_FAIL, "不支持的支付方式");
        Order order = new Order();
        // "SO", then the local time as yyyyMMddHHmmss, then the counter padded to four digits
        // (order 7 ends "0007"). The counter keeps numbers unique within one second; past 9999 it
        // simply grows wider.
        order.orderSn = "SO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%04d", nextOrderNo++);
        order.user = user;
        order.shelf = shelf;
        order.payType = payType;
        order.createdAt = System.currentTimeMillis();
        orders.put(order.orderSn, order);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("orderSn", order.orderSn);
        bean.put("goodsName", shelf.name);
        bean.put("qrCode", "standin-pay://" + ("4".equals(payType) ? "wechat" : "alipay") + "/" + order.orderSn);
        bean.put("payStatus", false);
        return ok(bean);
    }

    private Result payStatus(User user, String orderSn) {
        Order order = orderSn == null ? null : orders.get(orderSn);
        // Another user's order answers like an unknown one.
        if (order == null || order.user != user) return fail(CODE_FAIL, "订单不存在");
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("orderSn", order.orderSn);
        bean.put("goodsName", order.shelf.name);
        bean.put("payStatus", order.paid);
        bean.put("payStatusMsg", order.paid ? "支付成功" : "待支付");
        return ok(bean);
    }

    private List<Map<String, Object>> orderHistory(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order order : orders.values()) {
            // Only paid orders are listed. orders keeps insertion order, so adding at 0 puts the
            // newest first.
            if (order.user != user || !order.paid) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orderSn", order.orderSn);
            item.put("goodsName", order.shelf.name);
            item.put("payAmount", order.shelf.price);
            item.put("createTime", format(order.createdAt));
            list.add(0, item);
        }
        return list;
    }

    // ------------------------------------------------------------------ game accounts

    private Result saveAccount(User user, JsonObject req) {
        String configId = str(req, "yyxGameConfigId");
        String account = str(req, "account");
        // Accounts attach only to an existing game id. Duplicates are allowed, and the password is
        // stored and returned as sent.
        if (configId == null || game(configId) == null) return fail(CODE_FAIL, "游戏不存在");
        if (account == null || account.trim().isEmpty()) return fail(CODE_FAIL, "请输入账号");
        Account a = new Account();
        // One counter across all games, so an account id is unique for the whole backend.
        a.id = String.valueOf(nextAccountId++);
        a.account = account;
        a.password = str(req, "password");
        a.remark = str(req, "remark");
        user.accountsByGame.computeIfAbsent(configId, k -> new ArrayList<>()).add(a);
        return ok(null);
    }

    private Result deleteAccount(User user, String accountId) {
        for (List<Account> list : user.accountsByGame.values()) {
            for (Account a : list) {
                if (a.id.equals(accountId)) {
                    // Safe during the loop only because the method returns at once; iterating
                    // further would throw ConcurrentModificationException.
                    list.remove(a);
                    // chooseAccount binds an id only to its own game, so at most one entry can
                    // hold it.
                    user.chosenAccounts.values().remove(accountId);
                    return ok(null);
                }
            }
        }
        return fail(CODE_FAIL, "账号不存在");
    }

    private Result chooseAccount(User user, String accountId, String configId) {
        // The account must belong to that game's list; an id from another game is refused.
        for (Account a : user.accountsByGame.getOrDefault(configId, Collections.emptyList())) {
            if (a.id.equals(accountId)) {
                user.chosenAccounts.put(configId, accountId);
                return ok(null);
            }
        }
        return fail(CODE_FAIL, "账号不存在");
    }

    // ------------------------------------------------------------------ cloud game sessions

    private Map<String, Object> ball(User user) {
        Map<String, Object> ball = new LinkedHashMap<>();
        // With no running session the map is empty.
        if (user.session != null) {
            Game game = user.session.game;
            ball.put("gameInfoId", game.id);
            ball.put("gameInfoName", game.name);
            ball.put("defaultStart", game.defaultStart);
            ball.put("zennoRioConfigId", game.id);
            ball.put("zennoRioId", game.zennoRioId);
            ball.put("mainImg", img("game_" + game.id));
        }
        return ball;
    }

    /** A start is refused while another game runs, and without VIP or free minutes. */
    private Result loginCheck(User user, String gameInfoId) {
        Game game = game(gameInfoId);
        if (game == null) return fail(CODE_FAIL, "游戏不存在");
        // Rejoining the same game is allowed; a different game gives CODE_ALREADY_IN_GAME.
        if (user.session != null && user.session.game != game) return fail(CODE_ALREADY_IN_GAME, "请勿重复进入游戏");
        // VIP users pass whatever their minutes are. remainMinutes already subtracts the running
        // session.
        if (!user.isVip() && user.remainMinutes() <= 0) return fail(CODE_FAIL, "游戏时长不足，请开通会员");
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("zennoRioId", game.zennoRioId);
        check.put("gameInfoName", game.name);
        check.put("defaultStart", game.defaultStart);
        check.put("channelType", "hmy".equals(game.defaultStart) ? 2 : 0);
        // Seeded ids are numeric strings, so this parse holds.
        check.put("zennoRioConfigId", Integer.parseInt(game.id));
        check.put("gameType", game.gameType);
        check.put("queueNum", 0);
        check.put("freeQueueNum", 0);
        check.put("remainingTime", user.remainMinutes());
        return ok(check);
    }

    private Result inGame(User user, String gameInfoId) {
        Game game = game(gameInfoId);
        if (game == null) return fail(CODE_FAIL, "游戏不存在");
        // Joining the same game keeps its session and start time. Switching games ends and charges
        // the old session first.
        if (user.session == null || user.session.game != game) {
            endSession(user);
            Session session = new Session();
            session.game = game;
            session.startedAt = System.currentTimeMillis();
            user.session = session;
            user.records.add(0, session);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", true);
        return ok(result);
    }

    /** Ends the running session; a non-VIP user's free minutes pay for it. */
    private void endSession(User user) {
        Session session = user.session;
        if (session == null) return;
        session.endedAt = System.currentTimeMillis();
        // VIP status is checked at the end, so the whole session is free or charged as one. The
        // balance floors at 0: 30 free minutes and a 45-minute session leave 0.
        if (!user.isVip()) user.freeMinutes = Math.max(0, user.freeMinutes - session.minutes());
        user.session = null;
    }

    private Map<String, Object> gameToken(User user) {
        Map<String, Object> token = new LinkedHashMap<>();
        // Derived from the member id: member 10001 gets "yt10001". The token is new on every call.
        token.put("userid", "yt" + user.memberId);
        token.put("token", UUID.randomUUID().toString().replace("-", ""));
        return token;
    }

    private List<Map<String, Object>> playRecords(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Session session : user.records) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("gameInfoId", session.game.id);
            item.put("gameName", session.game.name);
            item.put("startTime", format(session.startedAt));
            item.put("playMinutes", session.minutes());
            list.add(item);
        }
        return list;
    }

    private List<Map<String, Object>> recentPlayed(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Game> seen = new ArrayList<>();
        // Records are newest first, so each game appears once, at its latest play.
        for (Session session : user.records) {
            if (seen.contains(session.game)) continue;
            seen.add(session.game);
            list.add(session.game.listItem());
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Object> page(List<Map<String, Object>> all, JsonObject req) {
        // Missing or non-numeric values default to page 1 and size 10; anything below 1 is raised
        // to 1.
        int currPage = (int) Math.max(1, num(req, "currPage", 1));
        int pageSize = (int) Math.max(1, num(req, "pageSize", 10));
        // A page past the end clamps to an empty list. With 25 items and size 10, page 3 gives
        // items 20 to 24, and page 5 gives none.
        int from = Math.min(all.size(), (currPage - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        // Copied so the answer holds no view of the source list.
        page.put("list", new ArrayList<>(all.subList(from, to)));
        page.put("totalCount", all.size());
        page.put("pageSize", pageSize);
        // Ceiling division: 25 items at size 10 give 3 pages; 0 items give 0.
        page.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        page.put("currPage", currPage);
        return page;
    }

    private Game game(String id) {
        for (Game game : games) if (game.id.equals(id)) return game;
        return null;
    }

    private String img(String name) {
        return baseUrl() + "img/" + name + ".png";
    }

    private static String str(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        // A number comes back as its text, so num accepts 3 and "3" alike. An object value throws,
        // which route's caller turns into a code-500 answer.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject obj, String key, long def) {
        String s = str(obj, key);
        try {
            // A fraction or text such as "1.5" falls back to the default.
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String format(long time) {
        // Formatted in the server's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }

    private static Result ok(Object data) {
        Result r = new Result();
        r.code = CODE_OK;
        r.msg = "success";
        r.data = data;
        return r;
    }

    private static Result fail(int code, String msg) {
        Result r = new Result();
        r.code = code;
        r.msg = msg;
        // Gson leaves out null fields by default, so failures, like ok(null), carry no data key.
        return r;
    }

    // ------------------------------------------------------------------ seed data

    private void seed() {
        categories.add(new Category(1, "全部"));
        categories.add(new Category(2, "动作"));
        categories.add(new Category(3, "竞速"));
        categories.add(new Category(4, "角色扮演"));
        categories.add(new Category(5, "休闲"));
        String[][] named = {
                // name, initials, categories, defaultStart, accounts
                {"星海远征", "XHYZ", "1,4", "0", "1"},
                {"龙城传说", "LCCS", "1,2,4", "0", "1"},
                {"极速狂飙", "JSKB", "1,3", "0", "0"},
                {"幻境探险", "HJTX", "1,4", "hmy", "0"},
                {"机甲风暴", "JJFB", "1,2", "0", "1"},
                {"剑影江湖", "JYJH", "1,2,4", "hmy", "0"},
                {"末日求生", "MRQS", "1,2", "0", "0"},
                {"足球经理", "ZQJL", "1,5", "0", "0"},
        };
        int id = 1;
        for (String[] n : named) {
            // Ids run 1 to 64 as strings. The first six named games get sort = id, so they are the
            // hot list. Dates follow the id: id 3 gives "2026-04-04".
            games.add(new Game(String.valueOf(id), n[0], n[1], ids(n[2]), n[3], "1".equals(n[4]), id <= 6 ? id : 0,
                    String.format(Locale.ROOT, "2026-%02d-%02d", 1 + id % 12, 1 + id)));
            id++;
        }
        for (; id <= 64; id++) {
            // Even ids also join category 5. The day uses id % 28, so it stays valid: id 9 gives
            // "2025-10-10".
            games.add(new Game(String.valueOf(id), String.format(Locale.ROOT, "测试游戏%02d", id), String.format(Locale.ROOT, "CSYX%02d", id),
                    id % 2 == 0 ? ids("1,5") : ids("1"), "0", false, 0, String.format(Locale.ROOT, "2025-%02d-%02d", 1 + id % 12, 1 + id % 28)));
        }
        // days is what markOrderPaid grants: 30, 90 or 365.
        shelves.add(new Shelf("1", "月卡会员", "30", "39", "推荐", 30));
        shelves.add(new Shelf("2", "季卡会员", "88", "117", "超值", 90));
        shelves.add(new Shelf("3", "年卡会员", "298", "468", "", 365));
    }

    private static List<Integer> ids(String csv) {
        List<Integer> list = new ArrayList<>();
        for (String s : csv.split(",")) list.add(Integer.parseInt(s));
        return list;
    }

    // ------------------------------------------------------------------ model

    private static class Result {
        int code;
        String msg;
        Object data;
    }

    private static class Category {
        final int id;
        final String name;

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Not static, since img() and categories belong to the backend instance.
     */
    private class Game {
        final String id, name, initials, defaultStart, createDate;
        final List<Integer> categoryIds;
        final boolean accountSupport;
        final int sort;
        final String zennoRioId;
        final int gameType = 2;
        final String hmPackage;
        final String subTitle;
        final String desc;

        Game(String id, String name, String initials, List<Integer> categoryIds, String defaultStart, boolean accountSupport, int sort, String createDate) {
            this.id = id;
            this.name = name;
            this.initials = initials;
            this.categoryIds = categoryIds;
            this.defaultStart = defaultStart;
            this.accountSupport = accountSupport;
            this.sort = sort;
            this.createDate = createDate;
            // 5000 plus the id: game 7 gets "5007".
            this.zennoRioId = String.valueOf(5000 + Integer.parseInt(id));
            this.hmPackage = "hmy".equals(defaultStart) ? "com.standin.game" + id : null;
            this.subTitle = name + "：云端即点即玩";
            this.desc = name + " 是一款由后端替身提供的示例游戏。";
        }

        List<String> categoryNames() {
            List<String> names = new ArrayList<>();
            // Category 1 is left out, since every seeded game carries it.
            for (Category c : categories) if (c.id != 1 && categoryIds.contains(c.id)) names.add(c.name);
            return names;
        }

        Map<String, Object> listItem() {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("gameName", name);
            // A number here, while detail sends the same field as a string.
            item.put("zennoRioId", Integer.parseInt(zennoRioId));
            item.put("mainImg", img("game_" + id));
            item.put("coverImg", img("cover_" + id));
            item.put("sort", sort);
            item.put("gameType", gameType);
            item.put("defaultStart", defaultStart);
            item.put("categoryNameList", categoryNames());
            item.put("categoryNames", String.join(",", categoryNames()));
            item.put("createDate", createDate);
            return item;
        }
    }

    private static class Shelf {
        final String id, name, price, crossedPrice, logoDesc;
        final int days;

        Shelf(String id, String name, String price, String crossedPrice, String logoDesc, int days) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.crossedPrice = crossedPrice;
            this.logoDesc = logoDesc;
            this.days = days;
        }

        Map<String, Object> item() {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("name", name);
            item.put("displayName", name);
            item.put("price", price);
            item.put("crossedPrice", crossedPrice);
            item.put("logoDesc", logoDesc);
            // gameTime carries the VIP days.
            item.put("gameTime", days);
            return item;
        }
    }

    private static class RedeemCode {
        final String code, productName;
        final int vipDays, minutes;
        User usedBy;
        long usedAt;

        RedeemCode(String code, String productName, int vipDays, int minutes) {
            this.code = code;
            this.productName = productName;
            this.vipDays = vipDays;
            this.minutes = minutes;
        }
    }

    private static class Order {
        String orderSn, payType;
        User user;
        Shelf shelf;
        long createdAt;
        boolean paid;
    }

    private static class Account {
        String id, account, password, remark;
    }

    private static class Session {
        Game game;
        long startedAt, endedAt;

        int minutes() {
            long end = endedAt > 0 ? endedAt : System.currentTimeMillis();
            // Whole minutes, rounded down; a running session counts up to now. 59 seconds count as
            // 0.
            return (int) ((end - startedAt) / 60000);
        }
    }

    private static class User {
        final long memberId;
        String mobile, channel;
        int loginCount;
        int freeMinutes;
        long vipExpireAt;
        Session session;
        final List<Session> records = new ArrayList<>();
        final List<RedeemCode> exchanges = new ArrayList<>();
        final Map<String, List<Account>> accountsByGame = new HashMap<>();
        final Map<String, String> chosenAccounts = new HashMap<>();

        User(long memberId) {
            this.memberId = memberId;
        }

        String nickname() {
            return "用户" + memberId;
        }

        boolean isVip() {
            // vipExpireAt 0 means never VIP.
            return vipExpireAt > System.currentTimeMillis();
        }

        void extendVip(int days) {
            if (days <= 0) return;
            // Days stack: an unexpired VIP grows from its expiry, a lapsed one from now. Thirty
            // days added to ten left give forty.
            long from = Math.max(vipExpireAt, System.currentTimeMillis());
            // 24L keeps the product in long: 365 days is 31,536,000,000 ms, past the int range.
            vipExpireAt = from + days * 24L * 3600_000L;
        }

        /** Free minutes left, counting the running session for a non-VIP user. */
        int remainMinutes() {
            // A VIP's free minutes are not consumed, so the running session is not subtracted.
            if (session == null || isVip()) return freeMinutes;
            return Math.max(0, freeMinutes - session.minutes());
        }

        List<Map<String, Object>> accounts(String configId) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account a : accountsByGame.getOrDefault(configId, Collections.emptyList())) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", a.id);
                item.put("account", a.account);
                item.put("password", a.password);
                item.put("remark", a.remark);
                list.add(item);
            }
            return list;
        }
    }
}
