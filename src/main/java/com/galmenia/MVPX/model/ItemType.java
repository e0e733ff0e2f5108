/*
 * Lists three kinds of item: game, banner and more.
 */
package com.galmenia.MVPX.model;

public enum ItemType {
    TYPE_GAME,
    TYPE_BANNER,
    TYPE_MORE
}
