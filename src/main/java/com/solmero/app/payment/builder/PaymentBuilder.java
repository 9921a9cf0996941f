/*
 * Holds one payment's order details, the plug-in index, the amount, the developer order ID and a
 * Handler, through plain setters and getters. The app fills it, and other code reads back the
 * channel, the amount, the order ID and the handler. callDestroy ends its use by dropping the
 * references that could keep a screen or an image in memory. The class makes no checks and no
 * copies of its own; every value is stored as given.
 */
package com.solmero.app.payment.builder;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Order and settings for one payment: filled by the app, checked by Payment, read by the payment
 * screen, which sends its PaymentBuilderRequest to the handler.
 */
public class PaymentBuilder {
    private int pluginType;
    private int loadPluginIndex;
    private int buyID;
    private String channelID;
    /**
     * The amount is stored as a float and is never rounded or range-checked here.
     */
    private float payMoney;
    private String orderSource;
    private String orderTitle;
    private String orderDesc;
    private String orderIconUrl;
    private Drawable orderIcon;
    private String packageName;
    private String devOrderID;
    private String devBackURL;
    /**
     * After callDestroy this is null, so code that posts a late result must check getHandler for
     * null.
     */
    private Handler handler;
    /**
     * The class has no setter for this or for the two user fields below, so nothing in this class
     * ever gives them a value.
     */
    private JSONObject otherMessage;
    private String userID;
    private String userPassword;

    public void setPluginType(int pluginType) {
        this.pluginType = pluginType;
    }

    public void setLoadPluginIndex(int loadPluginIndex) {
        this.loadPluginIndex = loadPluginIndex;
    }

    public int getLoadPluginIndex() {
        return loadPluginIndex;
    }

    public void setBuyID(int buyID) {
        this.buyID = buyID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setPayMoney(float payMoney) {
        this.payMoney = payMoney;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderIconUrl(String orderIconUrl) {
        this.orderIconUrl = orderIconUrl;
    }

    public void setOrderIcon(Drawable orderIcon) {
        this.orderIcon = orderIcon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDevOrderID(String devOrderID) {
        this.devOrderID = devOrderID;
    }

    public String getDevOrderID() {
        return devOrderID;
    }

    public void setDevBackURL(String devBackURL) {
        this.devBackURL = devBackURL;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public JSONObject getOtherMessage() {
        return otherMessage;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Drops the handler and the icon, so a finished payment keeps no activity or drawable alive.
     */
    public void callDestroy() {
        handler = null;
        orderIcon = null;
    }
}
