/*
 * Stand-in for the TV vendor pay SDK's order (com.coocaa.ccapi; billing, not available).
 */
package com.coocaa.ccapi;

public class OrderData {
    private double amount;
    private String appcode;
    private int count;
    private String imgUrl;
    private String productName;
    private String productsubName;
    private String productType;
    private String spec;
    private String specialType;
    String tradeId;

    public void setamount(double amount) {
        this.amount = amount;
    }

    public void setappcode(String appcode) {
        this.appcode = appcode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductsubName(String productsubName) {
        this.productsubName = productsubName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }
}
