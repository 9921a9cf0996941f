/*
 * Static build settings: the content server address, the province code and feature switches, plus
 * a check for a voice device. getServer reads the system property on every call, so a change to it
 * takes effect at the next ApiManager.getService, which rebuilds the service when the address
 * differs.
 */
package com.example.ottweb;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * This build's settings (market "shafa").
 */
public class AppConfig {

    /**
     * Action of the voice assistant's service that MainActivity binds.
     */
    private static final String VOICE_SERVICE_ACTION = "com.iflytek.xiri.aidl.CommonFunction";

    /**
     * The content server's address; the system property "ottweb.server" points it elsewhere.
     */
    private static final String SERVER = "http://203.0.113.10:52303/gd-hd/";

    /**
     * 省份代码，以十进制文本作为 city 参数上报（gd-hd 门户：广东 44）
     */
    private static final int PROVINCE_CODE = 44;

    /**
     * 是否为语音设备：设备上有语音助手服务
     */
    public static boolean isVoiceDevice() {
        // Asks the package manager for every installed service that handles the action; flags 0
        // applies no extra filter.
        List<ResolveInfo> services = OttApplication.getContext().getPackageManager()
                .queryIntentServices(new Intent(VOICE_SERVICE_ACTION), 0);
        // A null or empty answer means no such service is installed, so the result is false.
        return services != null && !services.isEmpty();
    }

    /**
     * 江苏鉴权（本渠道关闭）
     */
    public static boolean isEnabledAuthentication() {
        return false;
    }

    /**
     * 江苏运营升级（本渠道关闭）
     */
    public static boolean isEnabledUpdate() {
        return false;
    }

    public static int getProvinceCode() {
        return PROVINCE_CODE;
    }

    public static String getServer() {
        return System.getProperty("ottweb.server", SERVER);
    }
}
