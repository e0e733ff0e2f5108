/*
 * Holds one order's goods name, QR code, order number and payment status with its message.
 */
package com.galmenia.MVPX.model;

public class OrderBean {
    // orderSn : 86060674235744378880
    // payStatus : false
    // payStatusMsg : 待支付

    public String goodsName;
    public String qrCode;
    public String orderSn;
    public boolean payStatus;
    public String payStatusMsg;
}
