/*
 * Holds one VIP shelf item: names, prices as strings and a game time.
 */
package com.galmenia.MVPX.model;

public class VipShelvesBean {
    public String crossedPrice;
    public String displayName;
    public int gameTime;
    public String id;
    public String logoDesc;
    public String name;
    public String price;
}
