package com.galmenia.MVPX.model;

/**
 * 登录实体
 *
 */
public class RequestBean {
    public String account;//login
    public String password;//login
    public String mobile;//login/getCode
    public String verifyCode;//login

    public String channel;// 渠道编号
    public String gid;
    /**
     * Kept as a String code; refreshToken sends "4", the verification-code login.
     */
    public String loginType;//（ 0-账号密码；1-微信登录；2-msn登录； 3扫二维码登录 4-验证码登录 5记住密码6一键登录 7-游客登录）   - Y -

    public String openId;// 用户微信openId -Y -

    public String gameName;// 游戏名称
    public String gameType;// 游戏类型
    public String reason;// 下架原因
    /**
     * refreshToken and the NetWork header both use "5", which is missing from the list in this
     * comment.
     */
    public String from;// 启动渠道 0-安卓小程序 1-微信小程序 2-H5 3-PC微门户

    public String type;//获取快快token使用

    public String userAccountId;
    public String userId;
    public String userToken;
    public String defaultStart;//0 默认启动游戏 1大厅启动游戏
    public String macAddress;

    public String categoryId;//分类

    public String id;// 游戏i;//活动接口参数

    public String payType;		// 交易类型(0为快快交易 1为余额支付)
    public String orderType;	//1 是账号下单，2是代充下单
    public String gameInfoId;   //游戏ID
    public String orderSource;	//1游戏大厅下单
    public String yyxGameConfigId;	// 云游游戏配置OD，没有不填
    public String yyxGameConfigName;	//冗余一个名字,additionAmount不传
    public String exchangeCode;// 兑换码
    public String goodNum;
    public String remark;

    //上传账号 P
    public String orderSn;//订单编号

    public String shelvesId;//货架号

    //获取google订单
    public String pkgName;

    public String dictName;//字典名称  客服电话
    public String dictType;//字典类型

    /**
     * 获取游戏配置信息
     {categoryId=3, currPage=1, pageSize=10, from=1}
     //categoryid 是分类ID
     */
    public String currPage;
    public String pageSize;

    /**
     * 添加手动获取的安装包的游戏时长
     */
    public String playingTimeMS;
}
