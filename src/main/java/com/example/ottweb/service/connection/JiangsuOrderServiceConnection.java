/*
 * Wraps a bound IMyService order service. getAuthenticationResponse calls its Authentication
 * method, right away or once the binding arrives, stores the raw reply in SharedPreferences under
 * AUTHENTICATION_RESULT, and emits it parsed. ValueAddedOrder later reads that stored reply back
 * to add USERTOKEN and CLIENTID, along with SPID and a generated transaction id, to the caller's
 * fields before calling the service. An authentication must therefore have been stored, in this
 * run or an earlier one, before an order is placed.
 */
package com.example.ottweb.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.data.SharedPreferencesUtils;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.utils.GsonFactory;
import com.example.ottweb.utils.Logger;
import com.ott.plugin.service.IMyService;

import io.reactivex.Observable;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JiangsuOrderServiceConnection implements ServiceConnection {

    private static final String TAG = "JiangsuOrderServiceConnection";
    /**
     * Sent as SPID in both the authentication and the order request, and used as the prefix of
     * every transaction id.
     */
    private static final String SPID = "YOUR_SPID";
    private IMyService mService = null;
    /**
     * Set only when getAuthenticationResponse subscribes before the connection exists; a later
     * such subscription replaces it, and since it is never cleared, a reconnection runs it again.
     */
    private ConnectionCallback mConnectionCallback;
    /**
     * Overwritten by each authentication, and again from storage on each order request.
     */
    private AuthenticationResponse mAuthenticationResponse = null;
    /**
     * SharedPreferences key under which the raw authentication reply is kept.
     */
    public static final String AUTHENTICATION_RESULT = "AUTHENTICATION_RESULT";

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d(TAG, "onServiceConnected name = ", name.getClassName());
        mService = IMyService.Stub.asInterface(service);
        if (mConnectionCallback != null) {
            mConnectionCallback.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.d(TAG, "onServiceDisconnected name = ", name.getClassName());
    }

    public Observable<AuthenticationResponse> getAuthenticationResponse() {
        Logger.d(TAG, "getAuthenticationResponse");

        //该方法为认证方法，返回用户的具体信息，包括USERTOKEN和CLIENTID
        return Observable.create(emitter -> {
            if (mService != null) {
                // Exceptions here reach onError through Observable.create. The deferred path must
                // catch and forward them itself, because it runs later, outside create's subscribe
                // call.
                mAuthenticationResponse = authentication();
                emitter.onNext(mAuthenticationResponse);
            } else {
                // Runs on the thread that delivers onServiceConnected, Android's main thread.
                mConnectionCallback = () -> {
                    try {
                        mAuthenticationResponse = authentication();
                        emitter.onNext(mAuthenticationResponse);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                };
            }

        });
    }

    /**
     * The raw reply is saved before parsing, so a reply the parser rejects is still stored and
     * later read by getValueAddedOrderRequestJson.
     */
    private AuthenticationResponse authentication() throws RemoteException {
        String requestData = getAuthenticationRequestData();
        String result = mService.Authentication(requestData);
        // The result carries the user token, so its content is not logged
        Logger.d(TAG, "authentication result received");
        SharedPreferencesUtils.saveString(AUTHENTICATION_RESULT, result);

        return GsonFactory.fromJson(result, AuthenticationResponse.class);
    }

    /**
     * Only SPID carries a value; SN and STBID go out as empty strings. If a put fails, the trace
     * is printed and whatever was already put is sent.
     */
    private String getAuthenticationRequestData() {
        JSONObject object = new JSONObject();
        try {
            object.put("SPID", SPID);
            object.put("SN", "");
            object.put("STBID", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = object.toString();
        Logger.d(TAG, "Authentication request data = ", requestData);

        return requestData;
    }

    private String getValueAddedOrderRequestJson(Map<String, String> params) throws JSONException {
        // Reads the reply saved by authentication(), so ordering needs no live authentication in
        // this run, only one stored earlier; "" is the default when nothing is stored.
        String authenticationJson = SharedPreferencesUtils.getString(AUTHENTICATION_RESULT, "");
        mAuthenticationResponse = JSON.parseObject(authenticationJson, AuthenticationResponse.class);

        // SPID, then the 13-digit millisecond clock, then "0000000", then a random 0 to 9998 with
        // no padding. A random value of 42 makes the id end in "000000042", so the total length
        // varies by up to three characters.
        String transactionId = SPID + System.currentTimeMillis() + "0000000" + new Random().nextInt(9999);

        JSONObject jsonObject = new JSONObject();

        // Caller fields go in first and the four fixed keys are put after them, so any caller
        // value for SPID, USERTOKEN, TRANSACTIONID or CLIENTID is overwritten.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Null and empty values are dropped.
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put(key, value);
            }
        }

        jsonObject.put(Constant.SPID, SPID);
        jsonObject.put(Constant.USERTOKEN, mAuthenticationResponse.getUSERTOKEN());
        jsonObject.put(Constant.TRANSACTIONID, transactionId);
        jsonObject.put(Constant.CLIENTID, mAuthenticationResponse.getCLIENTID());

        String requestJson = jsonObject.toString();
        // The request carries the user token, so only the transaction id is logged
        Log.d(TAG, "Add order request json built, TRANSACTIONID : " + transactionId);

        return requestJson;
    }

    /**
     * Calls the service directly on the calling thread and blocks until the binder call returns,
     * so the binding must already be connected. It returns the service's reply, or null if
     * building the request or the call throws; such exceptions are only printed.
     */
    public String ValueAddedOrder(Map<String, String> params) {
        String orderResultJson = null;
        try {
            String requestJson = getValueAddedOrderRequestJson(params);
            orderResultJson = mService.ValueAddedOrder(requestJson);
            Log.d(TAG, "Add order result : " + orderResultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderResultJson;
    }

    private interface ConnectionCallback {
        void onServiceConnected();
    }

    /**
     * Key names for the service's JSON. The first twenty are upper-case order fields, four of
     * which getValueAddedOrderRequestJson uses. The last four match the keys that
     * AppOperateServiceConnection writes as literals. All are compile-time constants, reached as
     * Constant.X without an instance.
     */
    public class Constant {
        public static final String SPID = "SPID";
        public static final String USERTOKEN = "USERTOKEN";
        public static final String MESSAGE = "MESSAGE";
        public static final String ISCOUPON = "ISCOUPON";
        public static final String FEE = "FEE";
        public static final String PACKAGEID = "PACKAGEID";
        public static final String STBID = "STBID";
        public static final String CLIENTID = "CLIENTID";
        public static final String RESULT = "RESULT";
        public static final String TRANSACTIONID = "TRANSACTIONID";
        public static final String ISSCORE = "ISSCORE";
        public static final String SN = "SN";
        public static final String MAC = "MAC";
        public static final String PROGRAMNAME = "PROGRAMNAME";
        public static final String PROGRAMID = "PROGRAMID";
        public static final String COLUMNID = "COLUMNID";
        public static final String COLUMNNAME = "COLUMNNAME";
        public static final String TIMESTAMP = "TIMESTAMP";
        public static final String NOTIFICATIONURL = "NOTIFICATIONURL";
        public static final String PRODUCTID = "PRODUCTID";

        public static final String APPID = "appId";
        public static final String APPNAME = "appName";
        public static final String PACKAGENAME = "packageName";
        public static final String OPERATE = "operate";
    }
}
