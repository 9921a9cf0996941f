/*
 * Public string fields of an order lookup reply: isHasOrder, orderUrl and playTime.
 */
package com.example.ottweb.net.response;

public class OrderInfoResponse {

    public String isHasOrder;
    public String orderUrl;
    public String playTime;
}
