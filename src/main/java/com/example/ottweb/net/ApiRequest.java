/*
 * Static entry points that assemble request parameters and call ApiService through ApiManager's
 * singleton, returning the service's Observable<String> as is. Most methods build a new HashMap
 * per call. getVoiceCommand takes its signed fields from ApiParams, and getOrderInfo merges device
 * data with fields from an AuthenticationResponse. The two Guangdong calls pass a complete URL,
 * which Retrofit's @Url uses in place of the base URL.
 */
package com.example.ottweb.net;

import com.example.ottweb.AppConfig;
import com.example.ottweb.OttApplication;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.Logger;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiRequest {

    private ApiRequest() {
    }

    public static Observable<String> getSongInfo(String songCode, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("songCode", songCode);
        map.put("source", source);

        Logger.d("ApiRequest", "songCode = " + songCode + "\t" + "source = " + source);

        return ApiManager.getInstance().getService().getSongInfo(map);
    }

    public static Observable<String> getVoiceCommand() {
        ApiParams apiParams = new ApiParams();

        return ApiManager.getInstance().getService().getVoiceCommand(apiParams.buildSign());
    }

    /**
     * A null AuthenticationResponse sends only the eight device fields. Otherwise six
     * authentication fields are added, with productlist sent as the list's toString text. channel
     * fills the {channel} path segment of the endpoint.
     */
    public static Observable<String> getOrderInfo(String channel, AuthenticationResponse authenticationResponse) {
        Map<String, String> map = new HashMap<>();

        map.put("userid", DeviceUtils.getUserId());
        map.put("stbType", DeviceUtils.getModel());
        map.put("city", String.valueOf(AppConfig.getProvinceCode()));
        map.put("apk_version", DeviceUtils.getVersion(OttApplication.getContext()));
        map.put("market", "shafa");
        map.put("ip", DeviceUtils.getIPAddress());
        map.put("mac", DeviceUtils.getMacAddress());
        map.put("deviceSerialNo", DeviceUtils.getSerialNo());
        if (authenticationResponse != null) {
            map.put("result", authenticationResponse.getRESULT());
            map.put("clientid", authenticationResponse.getCLIENTID());
            map.put("account", authenticationResponse.getACCOUNT());
            map.put("usertoken", authenticationResponse.getUSERTOKEN());
            map.put("productlist", authenticationResponse.getPRODUCTLIST().toString());
            map.put("area", authenticationResponse.getAREA());
        }

        Logger.d("ApiRequest","channel = ",  channel);
        // Only the keys are logged, the values carry the user token
        Logger.d("ApiRequest","params = ", map.keySet());

        return ApiManager.getInstance().getService().getOrderInfo(channel, map);
    }

    /**
     * userid here carries the MAC address, while getOrderInfo sends DeviceUtils.getUserId() under
     * the same key.
     */
    public static Observable<String> operationLog(String type) {
        Map<String, String> map = new HashMap<>();

        map.put("stbType", DeviceUtils.getModel());
        map.put("userid", DeviceUtils.getMacAddress());
        map.put("city", String.valueOf(AppConfig.getProvinceCode()));
        map.put("source", "shafa");
        map.put("type", type);

        return ApiManager.getInstance().getService().operationLog(map);
    }

    /**
     * Posts a fixed one-element XML document as the body to an absolute address, which replaces
     * the Retrofit base URL.
     */
    public static Observable<String> getGuangdongCardId() {

        RequestBody body = FormBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetConfig />"
        );

        return ApiManager.getInstance().getService().getGuangdongCardId("http://gw.vodserver.local/GetConfig", body);
    }

    /**
     * cardId and regionCode are joined into the query string without URL encoding, so they must
     * already be URL-safe.
     */
    public static Observable<String> getGuangdongDevNo(String cardId, String regionCode) {
        String url = "http://172.16.147.186:23356/PlatformService_Test/iptv/androidLogin?appId=YOUR_APP_ID&platformId=100&bossId=100&trackId=100&deviceCode="
                + cardId + "&regionCode=" + regionCode;
        return ApiManager.getInstance().getService().getGuangdongDevNo(url);
    }

}
