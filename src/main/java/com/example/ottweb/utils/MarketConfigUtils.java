/*
 * Holds a fixed enum of market constants; it has no fields or methods.
 */
package com.example.ottweb.utils;

/**
 * 渠道（market）名称，与构建的 market 字符串比较
 */
public class MarketConfigUtils {

    public enum Markets {
        TCL, JIANGSU, JUJINGCAI, JIANGSU_VOICE, DANGBEI, XIAOMITV, ALITV, FEILIPU, KUKAITV, DAMAI
    }
}
