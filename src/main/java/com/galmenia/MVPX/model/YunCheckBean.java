package com.galmenia.MVPX.model;

/**
 * queueNum and freeQueueNum are plain ints and default to 0 when absent.
 */
public class YunCheckBean {

    public String ballImg;
    public String zennoRioId;
    public String vendor;// 后续选角等需要vendor存在
    public String gameInfoName;//游戏名称
    public String multiNum;//最近更新
    public String mainImg;//主图
    public String defaultStart;//0 默认启动游戏 1大厅启动游戏
    public int channelType;//0 大厅 1 安卓 2 hm
    public int zennoRioConfigId;//游戏配置id
    public int gameType;
    public int queueNum;
    public int freeQueueNum;
    /**
     * 总共多少人排队，总排队人数
     * freeQueueTotalNum    （预期过一段时间就不用返回，用freeQueueNum替代，操作过于繁琐没人用总排队）
     */
    public Integer freeQueueTotalNum ;

    public long remainingTime;// 剩余时长
}
