/*
 * Event told apart by a tag fixed at construction; its optional text content stays null until
 * setContent.
 */
package com.example.ottweb.entity;

/**
 * 以字符串标签区分的事件，可带一段文本内容（EventBusUtil.EventBusStringTag）
 */
public class EventBusStringTagEntry extends EventBusBaseEntry {

    private final String tag;
    private String content = null;

    public EventBusStringTagEntry(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
