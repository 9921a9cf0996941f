/*
 * Stand-in for the TV OS app-pay SDK's order error (billing SDK, not available).
 */
package com.yunos.tv.apppaysdk.business.bean;

public enum BusinessError {
    CP_ORDER_NUM_EXIST("订单号已存在");

    public final String errorMsg;

    BusinessError(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
