/*
 * Stand-in for the TV store's pay SDK order (com.xmxgame.pay; billing, not available): holds what
 * the app sets; TVPayment hands the custom data back with its answer.
 */
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    String name;
    int quantity;
    double price;
    String notifyUrl;
    String extras;
    JSONObject customData;

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }
}
