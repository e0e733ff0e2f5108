package com.galmenia.MVPX.activity.my.bean;

/**
 * 游戏记录
 */
public class GameHistoryBean {
    /**
     * gameInfoId is not shown by GameHistoryAdapter.
     */
    public String gameInfoId;// 游戏ID
    public String gameName;// 游戏名称
    public String startTime;// 开始时间
    public int playMinutes;// 游戏时长（分钟）
}
