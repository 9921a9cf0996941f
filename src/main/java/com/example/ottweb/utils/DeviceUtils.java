/*
 * Static helpers reading device facts from the package manager, Build and the network interfaces;
 * lookups that fail answer "" rather than throwing. The user id is cached in a static field and,
 * unless set with setUserId, comes from the MAC address, so it follows whichever interface
 * getMacAddress finds first.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Device data sent to the portal and the server.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * 用户ID，未设置时为去掉冒号的 MAC 地址
     */
    private static String sUserId = null;

    public static String getVersion(Context context) {
        try {
            // versionName of this app's own package; a lookup failure prints the stack trace and
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * MAC of the wired interface, else of the wireless one, as "aa:bb:cc:dd:ee:ff"; "" when none.
     */
    public static String getMacAddress() {
        // The wired interface is tried first; wireless is used only when eth0 is absent, has no
        // hardware address or throws.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        if (mac.length() > 0) {
                            mac.append(':');
                        }
                        // b & 0xff gives the unsigned byte, e.g. -16 prints as f0, so six bytes
                        // give a form like "0a:1b:2c:3d:4e:f0".
                        mac.append(String.format("%02x", b & 0xff));
                    }
                    return mac.toString();
                }
            } catch (SocketException e) {
                Logger.d(TAG, "getMacAddress ", name, " ", e);
            }
        }
        return "";
    }

    /**
     * The first IPv4 address that is not a loopback address; "" when none.
     */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null, treated as no interfaces; the order is
            // whatever the system lists, so with several networks the first match wins.
            for (NetworkInterface networkInterface : interfaces == null
                    ? Collections.<NetworkInterface>emptyList() : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.d(TAG, "getIPAddress ", e);
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNo() {
        return Build.SERIAL;
    }

    public static String getUserId() {
        // A null or empty id is rebuilt on each call, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff"; with no MAC it stays "" and is retried next time, and setUserId(null)
        // returns to this fallback.
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = getMacAddress().replaceAll(":", "");
        }
        return sUserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }
}
