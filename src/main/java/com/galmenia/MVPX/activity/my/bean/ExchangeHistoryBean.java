package com.galmenia.MVPX.activity.my.bean;

/**
 * 兑换记录
 */
public class ExchangeHistoryBean {
    /**
     * exchangeCode is not shown by ExchangeHistoryAdapter.
     */
    public String exchangeCode;// 兑换码
    public String productName;// 兑换内容
    public String duration;// 兑换时长，如 "30天"
    public String exchangeTime;// 兑换时间
}
