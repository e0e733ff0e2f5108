/*
 * Pairs a name with a boolean result.
 */
package com.galmenia.MVPX.model;

public class ResultBean {
    public String name;
    public boolean result;
}
