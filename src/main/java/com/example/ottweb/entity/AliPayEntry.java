/*
 * Plain data holder for one payment order the page posts as JSON. fastjson fills it through the
 * setters, so each field name must match the page's key exactly, underscores included; a key with
 * no matching field is ignored and an absent key leaves its field null.
 */
package com.example.ottweb.entity;

/**
 * Order sent by the page to the "AliPay" bridge, read with fastjson. The price is yuan as text,
 * with or without cents ("3", "3.50").
 */
public class AliPayEntry {
    private String buyer;//买家
    private String order_no;//订单号
    /**
     * Kept as text, e.g. "3" or "3.50", so the amount keeps exactly the digits sent and is not
     * rounded through a float.
     */
    private String price;//价格(元)
    private String product_id;//商品ID
    private String product_name;//商品名称
    private String callback_url;//支付结果通知地址
    /**
     * This key is camelCase while the others use underscores; the page must send it with that
     * spelling.
     */
    private String returnUrl;//支付成功后返回地址

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
