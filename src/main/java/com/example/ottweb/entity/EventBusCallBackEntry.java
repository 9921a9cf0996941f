/*
 * Event carrying the name of a page script function and its argument text; both start null and
 * have no setters here.
 */
package com.example.ottweb.entity;

/**
 * 回调页面方法的事件：callBack 为页面方法名，params 为其参数
 */
public class EventBusCallBackEntry extends EventBusBaseEntry {

    private String callBack = null;
    private String params = null;

    public String getCallBack() {
        return callBack;
    }

    public String getParams() {
        return params;
    }
}
