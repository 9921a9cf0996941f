package com.example.ottweb.entity;

/**
 * EventBus 基类
 */
public class EventBusBaseEntry {
}
