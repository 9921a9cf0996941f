/*
 * Data holder for one payment order the page posts as JSON. fastjson fills it through the setters,
 * matching each field name to a key, so absent keys leave fields null or, for payMoney, 0.
 * toString gives a one-line dump of every field for logging.
 */
package com.example.ottweb.entity;

/**
 * Order sent by the page to the "FeiLiPuPay" bridge, read with fastjson.
 */
public class FeiLiPuPayApiEntry {
    private String channelID;//渠道ID
    /**
     * A float, unlike the text amounts of the other orders: a JSON number such as 9.9 is held as
     * the nearest float value, so exact cents are not guaranteed.
     */
    private float payMoney;//支付金额
    private String orderSource;//订单来源
    private String orderTitle;//订单标题
    private String orderDesc;//订单描述
    private String orderIconUrl;//订单图标地址
    private String orderID;//订单号
    private String notifyUrl;//支付结果通知地址
    private String returnUrl;//支付后返回地址

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(float payMoney) {
        this.payMoney = payMoney;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderIconUrl() {
        return orderIconUrl;
    }

    public void setOrderIconUrl(String orderIconUrl) {
        this.orderIconUrl = orderIconUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    @Override
    public String toString() {
        // Plain concatenation: unset fields print as null, and payMoney goes through
        // Float.toString, so 9.9 prints as 9.9 and 10 as 10.0.
        return "FeiLiPuPayApiEntry [channelID=" + channelID + ", payMoney=" + payMoney
                + ", orderSource=" + orderSource + ", orderTitle=" + orderTitle
                + ", orderDesc=" + orderDesc + ", orderIconUrl=" + orderIconUrl
                + ", orderID=" + orderID + ", notifyUrl=" + notifyUrl
                + ", returnUrl=" + returnUrl + "]";
    }
}
