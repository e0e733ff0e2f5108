package com.galmenia.MVPX.bean;

/**
 * 首页内容数据：只有 TypeSeven 用到其中的 WidgetsBean 类型，没有字段被读取
 */
public class Content {

    public static class DataBean {

        /**
         * Renaming or moving this class changes the type TypeSeven refers to.
         */
        public static class WidgetsBean {
        }
    }
}
