package com.galmenia.MVPX.net.api;

import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.activity.gameSDK.model.GameBallBean;
import com.galmenia.MVPX.activity.my.bean.ExchangeHistoryBean;
import com.galmenia.MVPX.activity.my.bean.GameHistoryBean;
import com.galmenia.MVPX.activity.my.bean.OrderHistoryBean;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.CategoryBean;
import com.galmenia.MVPX.model.GameDetailBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.model.GameTokenBean;
import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.model.OrderBean;
import com.galmenia.MVPX.model.PageBean;
import com.galmenia.MVPX.model.ResultBean;
import com.galmenia.MVPX.model.VipShelvesBean;
import com.galmenia.MVPX.model.YunCheckBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 网络请求Api
 */
public interface Api {
    /**
     * GET请求方式示例
     *
     * @param id       id
     * @param queryMap 其他参数
     * @return String 泛型
     */
    @GET("/data/data")
    Observable<ApiResult<String>> getRequestByQuery(@Query("id") String id, @QueryMap Map<String, String> queryMap);

    /**
     * GET请求方式示例
     *
     * @param type      请求头 Content-Type
     * @param id        id
     * @param pathType 拼接在URL路径后的类型
     * @return String 泛型
     */
    @GET("/data/{id}/{type}")
    Observable<ApiResult<String>> getRequestByPath(@Header("Content-Type") String type, @Path("id") String id, @Path("type") String pathType);

    /**
     * GET请求方式示例，下载文件
     *
     * @param fileName 文件名
     */
    @GET("/data/data")
    Observable<ResponseBody> getRequestForFile(@Query("fileName") String fileName);

    /**
     * POST请求方式示例，提交表单参数
     *
     * @param id       id
     * @param fieldMap 其他参数
     * @return String 泛型
     */
    @FormUrlEncoded
    @POST("/data/data")
    Observable<ApiResult<String>> postRequestByField(@Field("id") String id, @FieldMap Map<String, String> fieldMap);


    /**
     * 统一自定义接口
     *
     * @param postStr 原始数据
     * @return String 泛型
     */
    @POST("/data/data")
    Observable<ApiResult<String>> postRequestByBody(@Body Object postStr);

    /**
     * POST请求方式示例，多部分形式提交表单参数及图片
     *
     * @param inputType 上传类型
     * @param files     文件信息
     * @return String 泛型
     */
    @Multipart
    @POST("/data/data")
    Observable<ApiResult<String>> postRequestForFile(@Query("type") String inputType, @Part MultipartBody.Part files);

    /**
     * 统一自定义接口
     *
     * @param id id
     * @return 响应体
     */
    @HTTP(method = "GET", path = "data/{id}", hasBody = false)
    Observable<ResponseBody> httpRequest(@Path("id") String id);

    /**
     * 用户获取banner图
     *
     * @return
     */
    @POST("product/public/yyxBanner/list/tv")
    Observable<ApiResult<List<BannerBean>>> getBannerList();

    /**
     * 用户获取游戏分类
     *
     * @return
     */
    @POST("product/public/yyxCategory/list")
    Observable<ApiResult<List<CategoryBean>>> getCategoryList(@Body Object body);


    /**
     * 搜索游戏
     *
     * @param body
     * @return
     */
    @POST("product/public/yyxConfig/search/tv")
    Observable<ApiResult<List<GameListBean>>> searchGame(@Body Object body);

    /**
     * 发送验证码
     *
     * @param body
     * @return
     */
    @POST("user/public/getverifycode")
    Observable<ApiResult<ResultBean>> getVerifyCode(@Body Object body);

    /**
     * 登录
     *
     * @param body
     * @return
     */
    @POST("user/public/login/tv")
    Observable<ApiResult<LoginBean>> login(@Body Object body);

    /**
     * 获取VIP货架列表
     *
     * @return
     */
    @POST("product/public/yyxVip/shelves/list/tv")
    Observable<ApiResult<List<VipShelvesBean>>> getVipShelvesList(@Body Object body);

    /**
     * 获取分类游戏列表
     *
     * @return
     */
    @POST("product/public/yyxCategory/gameList/tv")
    Observable<ApiResult<PageBean<GameListBean>>> getGameListByCategoryId(@Body Object body);

    /**
     * 根据token获取用户信息
     *
     * @return
     */
    @POST("user/public/info")
    Observable<ApiResult<Object>> getUserInfo(@Body Object body);

    /**
     * 查询兑换码管理列表
     *
     * @return
     */
    @POST("product/public/productCdks/exchangeList")
    Observable<ApiResult<List<ExchangeHistoryBean>>> getExchangeHistoryList(@Body Object body);

    /**
     * 查询剩余计费时长
     *
     * @return
     */
    @POST("user/public/memberCharging/getRemainCharging")
    Observable<ApiResult<Integer>> getRemainCharging(@Body Object body);

    /**
     * 扫码兑换
     *
     * @return
     */
    @POST("product/public/productCdks/exchange")
    Observable<ApiResult<ResultBean>> exchangeCode(@Body Object body);

    /**
     * 获取用户在该游戏下的账户
     *
     * @return
     */
    @POST("product/public/yyxConfig/getAccount")
    Observable<ApiResult<Object>> getAccount(@Body Object body);

    /**
     * 提交订单
     *
     * @return
     */
    @POST("order/public/order/submit")
    Observable<ApiResult<OrderBean>> submitOrder(@Body Object body);

    /**
     * 查询订单
     *
     * @return
     */
    @POST("order/public/order/getpaystatus")
    Observable<ApiResult<OrderBean>> getPayStatus(@Body Object body);

    /**
     * 查询购买历史
     *
     * @return
     */
    @POST("order/public/order/list")
    Observable<ApiResult<PageBean<OrderHistoryBean>>> getOrderHistoryList(@Body Object body);


    /**
     * 同步获取新 token
     *
     * @return
     */
    @POST("user/public/login/tv")
    Call<ApiResult<LoginBean>> getNewToken(@Body Object body);

    /**
     * 用户选择游戏账户
     *
     * @return
     */
    @POST("product/public/yyxConfig/chooseAccount")
    Observable<ApiResult<Object>> chooseAccount(@Body Object body);

    /**
     * 进入游戏，未成功时进入排队
     *
     * @return
     */
    @POST("user/public/yungame/user/inGame")
    Observable<ApiResult<ResultBean>> inGame(@Body Object body);

    /**
     * 查询游戏账户列表
     *
     * @return
     */
    @POST("product/public/gameAccount/list")
    Observable<ApiResult<List<AccountBean>>> getAccountList(@Body Object body);

    /**
     * 新增游戏账户
     *
     * @return
     */
    @POST("product/public/gameAccount/save")
    Observable<ApiResult<Object>> addAccount(@Body Object body);

    /**
     * 删除游戏账户
     *
     * @return
     */
    @POST("product/public/gameAccount/delete")
    Observable<ApiResult<Object>> deleteAccount(@Body Object body);

    /**
     * 获取最新游戏
     *
     * @return
     */
    @POST("product/public/yyxConfig/latest/tv")
    Observable<ApiResult<List<GameListBean>>> getNewGameList();

    /**
     * 用户获取最近游玩记录
     *
     * @return
     */
    @POST("user/public/memberCharging/recentPlayed")
    Observable<ApiResult<List<GameListBean>>> getGameRecord(@Body Object body);

    /**
     * 用户历史游戏记录
     *
     * @return
     */
    @POST("user/public/yungame/record/list")
    Observable<ApiResult<PageBean<GameHistoryBean>>> getGameHistoryList(@Body Object body);

    /**
     * 用户搜索热门游戏
     *
     * @return
     */
    @POST("product/public/yyxConfig/peoplePlay/tv")
    Observable<ApiResult<List<GameListBean>>> hotSearchGame(@Body Object body);


    /**
     * 更改账户
     *
     * @return
     */
    @POST("product/public/gameAccount/update")
    Observable<ApiResult<Object>> updateAccount(@Body Object body);

    /**
     * 获取字典值
     *
     * @return
     */
    @POST("user/public/dict/get")
    Observable<ApiResult<String>> yunGetPath(@Body Object body);

    /**
     * 云游戏用户退出游戏
     *
     * @return
     */
    @POST("user/public/yungame/game/exit")
    Observable<ApiResult<Object>> gameExit(@Body Object body);


    /**
     * 云游戏获取 ctoken
     *
     * @return
     */
    @POST("user/public/yungame/hmy/getCtoken")
    Observable<ApiResult<String>> getHmToken(@Body Object body);

    /**
     * 云游戏用户排队中退出
     *
     * @return
     */
    @POST("user/public/yungame/queue/exit")
    Observable<ApiResult<Object>> queueExit(@Body Object body);
    /**
     * 云游戏币个数
     *
     * @return
     */
    @POST("user/public/yungame/user/ball")
    Observable<ApiResult<GameBallBean>> getGameBall(@Body Object body);

    /**
     * 云游戏用户排队登录检查
     *
     * @return
     */
    @POST("user/public/yungame/login/check")
    Observable<ApiResult<YunCheckBean>> yunCheck(@Body Object body);

    /**
     * 云游戏获取游戏账户和 Token
     *
     * @return
     */
    @POST("user/public/yungame/getYumGameAccountAndToken")
    Observable<ApiResult<GameTokenBean>> yunCGToken(@Body Object body);

    /**
     * 获取游戏详情
     *
     * @param body
     * @return
     */
    @POST("product/public/yyxConfig/detail")
    Observable<ApiResult<GameDetailBean>> getGameDetail(@Body Object body);

    /**
     * 解绑游戏账户
     *
     * @param body
     * @return
     */
    @POST("product/public/yyxConfig/delAccount")
    Observable<ApiResult<Object>> unBindAccount(@Body Object body);
}
