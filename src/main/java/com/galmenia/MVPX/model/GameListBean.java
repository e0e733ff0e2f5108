package com.galmenia.MVPX.model;

/**
 "gameName": "游戏名称", //游戏名称
 "id": 0,                   //游戏id
 "zennoRioId": 0,          //云平台资源 id
 "coverImg": "http://192.168.0.123:8888/3",                             //游戏封面地址
 "sort": 1,                                    //序号 该字段不为空代表是热门游戏,1-6排列方式
 "gameType": 2, // gameType 0-轻度游戏 1-中度游戏2-重度游戏

 "gameDesc": "后期游戏描述",                             //游戏描述
 "defaultStart": "100", //:0 默认启动游戏 1大厅启动游戏
  "categoryNames": "热门,精选",//:根据gameId查询出的游戏分类名称，用逗号隔开
  "categoryNameList": [ //根据gameId查询出的游戏分类名称，用逗号隔开
            "热门，精选"
        ],

  "mainImg":"/web/server/upload/gameImgs/xxx.png", //游戏logo主图
 */
public class GameListBean {
    public String id;
    public String gameName;
    public int zennoRioId;
    public String coverImg;
    public int sort;
    public int gameType;
    public String gameDesc;
    public String defaultStart;//0 默认启动游戏 1大厅启动游戏

    /**
     * The sample shows the whole comma-joined list arriving as a single element, so callers may
     * need to split it.
     */
    public String[] categoryNameList;///根据gameId查询出的游戏分类名称，用逗号隔开
    public String categoryNames;

    public String createDate;
    public String mainImg;
}
