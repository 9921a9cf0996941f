/*
 * Data holder for one payment order the page posts as JSON. fastjson fills it through the setters,
 * so each field name must match its key, and absent keys leave fields null. Every value, the
 * amount and the times included, is kept as text, and toString gives a one-line dump for logging.
 */
package com.example.ottweb.entity;

/**
 * Order sent by the page to the "TCLPay" bridge, read with fastjson.
 */
public class TCLPayEntry {
    private String outTradeNo;//订单号
    /**
     * orderTime and orderTimeExpire are held as the page sent them; this class checks neither
     * their format nor their order.
     */
    private String orderTime;//下单时间
    private String productName;//商品名称
    private String productDesc;//商品描述
    /**
     * Text, so the amount keeps exactly the digits the page sent.
     */
    private String totalAmount;//金额
    private String notifyUrl;//支付结果通知地址
    private String orderTimeExpire;//订单过期时间
    private String merchantCode;//商户号
    private String returnUrl;//支付成功后返回地址

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOrderTimeExpire() {
        return orderTimeExpire;
    }

    public void setOrderTimeExpire(String orderTimeExpire) {
        this.orderTimeExpire = orderTimeExpire;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    @Override
    public String toString() {
        // Plain concatenation, so unset fields print as null; the whole order, merchant code and
        // addresses included, goes into the line.
        return "TCLPayEntry [outTradeNo=" + outTradeNo + ", orderTime=" + orderTime
                + ", productName=" + productName + ", productDesc=" + productDesc
                + ", totalAmount=" + totalAmount + ", notifyUrl=" + notifyUrl
                + ", orderTimeExpire=" + orderTimeExpire + ", merchantCode=" + merchantCode
                + ", returnUrl=" + returnUrl + "]";
    }
}
