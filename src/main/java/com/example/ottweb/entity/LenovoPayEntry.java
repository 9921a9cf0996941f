/*
 * Data holder for one payment order the page posts as JSON; fastjson fills it through the setters,
 * so field names such as trade_no and app_id must match the keys exactly, and absent keys leave
 * fields null.
 */
package com.example.ottweb.entity;

/**
 * Order sent by the page to the "LenovoPay" bridge, read with fastjson.
 */
public class LenovoPayEntry {
    private String trade_no;//订单号
    private String subject;//商品名称
    /**
     * The amount arrives as text; this class neither parses nor checks its unit or format.
     */
    private String total_fee;//金额
    private String body;//商品描述
    private String notifyUrl;//支付结果通知地址
    private String app_id;//应用ID
    /**
     * returnUrl is camelCase while most keys use underscores; the page must send it with that
     * spelling.
     */
    private String returnUrl;//支付成功后返回地址

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
