package com.galmenia.MVPX.activity.gameSDK.model;

/**
 * Plain data holder for one game entry; queueNum and the other Integer fields can be null when
 * absent, unlike zennoRioUserStatus, which defaults to 0.
 */
public class GameBallBean {
    public String gameInfoId;
    public String gameInfoName;
    public String mainImg;
    public String ballImg;
    public String channelType;
    public String defaultStart;
    public String zennoRioConfigId;
    public String zennoRioId;
    public String gameType;
    public Integer queueNum;
    public Integer freeQueueNum;
    public Integer freeQueueTotalNum;
    public int zennoRioUserStatus;
}
