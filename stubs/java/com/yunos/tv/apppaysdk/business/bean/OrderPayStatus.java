/*
 * Stand-in for the TV OS app-pay SDK's order status (billing SDK, not available).
 */
package com.yunos.tv.apppaysdk.business.bean;

public enum OrderPayStatus {
    PAID, PAY_FAILED, PAY_CANCEL, CLOSED, REFUNDING, REFUNDED
}
