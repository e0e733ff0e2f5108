package com.galmenia.MVPX.model;

/**
 * Several id-like fields are Strings here, while GameListBean holds zennoRioId as an int, so the
 * two beans cannot be mixed without converting.
 */
public class GameDetailBean {
    public String zennoRioId;
    public String defaultStart;//0 默认启动游戏 1大厅启动游戏
    public int gameType;
    public int shSupport;//是否支持横竖屏切换 0否 1是
    public boolean hasGameAccountShelves;

    public String mainImg;
    public String[] videoUrlsList;
    public String[] publicImgUrlsList;
    public String[] categoryNameList;
    public String gameName;
    public String coverImg;
    public boolean hasAccount;

    // 以下不确定
    public String id;
    public String gameInfoId;
    public String gameDesc;
    public String recommonDesc;
    public String star;
    public int status;
    public int onMode;
    public String hmPackage;
    public String hmBid;
}
