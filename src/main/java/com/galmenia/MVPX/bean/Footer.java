package com.galmenia.MVPX.bean;

/**
 * 添加Footer布局
 */
public class Footer {
}
