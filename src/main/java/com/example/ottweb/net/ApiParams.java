/*
 * Builds the common query parameters for signed API calls. The constructor fills a fixed device
 * id, the app version, the model, a market name, a timestamp and a signature over that timestamp.
 * addParam adds or replaces entries, and buildSign hands back the map. ApiRequest.getVoiceCommand
 * creates a new instance per call, so each request carries a fresh timestamp.
 */
package com.example.ottweb.net;

import android.text.TextUtils;

import com.example.ottweb.OttApplication;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ApiParams {

    /**
     * Yields 14-digit times, year first down to seconds, in the device's default time zone.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

    private Map<String, String> mParams = new HashMap<>();

    ApiParams() {
        mParams.put("deviceid", "10020");
        mParams.put("apk_version", DeviceUtils.getVersion(OttApplication.getContext()));
        mParams.put("model", DeviceUtils.getModel());
        mParams.put("market", "shafa");
        // The signature hashes the same formatted time that the timestamp carries.
        String time = mDateFormat.format(new Date());
        mParams.put("timestamp", time);
        mParams.put("signature", MD5Util.getMD5Str("YOUR_SIGN_SALT" + time));
    }

    /**
     * Null or empty keys are ignored; null values are stored, and an existing key such as
     * timestamp is overwritten.
     */
    public void addParam(String key, String values) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, values);
        }
    }

    /**
     * Returns the backing map itself, so later addParam calls also change a map already handed
     * out.
     */
    public Map<String, String> buildSign() {
        return mParams;
    }

}
