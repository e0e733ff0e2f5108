package com.galmenia.MVPX.activity.my.bean;

/**
 * 购买记录
 */
public class OrderHistoryBean {
    public String orderSn;// 订单编号
    public String goodsName;// 商品名称
    /**
     * This is text, not a number, so the list shows it exactly as received.
     */
    public String payAmount;// 支付金额（元）
    public String createTime;// 下单时间
}
