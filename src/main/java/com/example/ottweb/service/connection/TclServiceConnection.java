/*
 * Binds to a user-center service over AIDL and gives the app login, payment and user-detail
 * lookup. onServiceConnected wraps the binder and registers one listener, and that listener routes
 * login, pay and user-detail events to the callbacks stored by login, payOrder and
 * setOnUserIdListener. login and payOrder only store their callback and start the remote call,
 * because results arrive later through that listener. The latest user-detail JSON is cached in a
 * static field, and isLogin parses that field.
 */
package com.example.ottweb.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.example.ottweb.OttApplication;
import com.example.ottweb.utils.Logger;
import com.tcl.usercenter.aidl.IUserCenterListener;
import com.tcl.usercenter.aidl.IUserCenterService;

import org.json.JSONException;
import org.json.JSONObject;

public class TclServiceConnection implements ServiceConnection {
    private static final String TAG = TclServiceConnection.class.getSimpleName();
    /**
     * Sent as the first argument of every remote call, including addListener.
     */
    private final String APPID = "YOUR_APP_ID";
    private IUserCenterService mService = null;
    /**
     * When true, onServiceConnected asks for user details right after registering the listener, so
     * userDetail can fire without any login.
     */
    private boolean mAutoGetUserInfo = false;
    /**
     * Holds only the listener from the latest payOrder call, and a second order replaces the
     * first. It gets pay results and is also told by onLoginFail.
     */
    private TclServiceConnection.OrderPayListener mListener;

    /**
     * 用户详情 JSON
     */
    private static String mUserInfo;
    /**
     * Like mUserInfo, this is static and shared by every instance, so the last setOnUserIdListener
     * call from any instance wins.
     */
    private static UserDetailCallback mUserDetailCallback;

    public TclServiceConnection(boolean autoGetUserInfo) {
        mAutoGetUserInfo = autoGetUserInfo;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected : connected " + name.getClassName());
        // mService is null until the binding completes. login and payOrder check for that and
        // report a failure.
        mService = IUserCenterService.Stub.asInterface(service);
        try {
            mService.addListener(new IUserCenterListener.Stub() {
                @Override
                public void isUserLogin(boolean isLogin) {
                    Log.i(TAG, "isUserLogin isLogin = " + isLogin);
                }

                @Override
                public void onAutoLoginSuccess(String tcltoken) {
                    Log.i(TAG, "onAutoLoginSuccess");
                }

                @Override
                public void onAutoLoginFail() {
                    Log.i(TAG, "onAutoLoginFail");
                }

                @Override
                public void onEditAddressFinish() {
                    Log.i(TAG, "onEditAddressFinish");
                }

                @Override
                public void onGetAddressFail(String reason) {
                    Log.i(TAG, "onGetAddressFail reason = " + reason);
                }

                @Override
                public void onGetAddressSuccess(String address) {
                    Log.i(TAG, "onGetAddressSuccess");
                }

                @Override
                public void onLoginFail() {
                    Log.i(TAG, "onLoginFail");
                    // A failed login reaches both the pending pay listener and the login callback.
                    // Only the login callback is cleared, which makes it one-shot, while mListener
                    // stays set.
                    if (mListener != null) {
                        mListener.onPayFail("登录失败");
                    }
                    if (mLoginCallback != null) {
                        mLoginCallback.onLoginFail();
                        mLoginCallback = null;
                    }
                }

                @Override
                public void onLoginSuccess() {
                    Log.i(TAG, "onLoginSuccess");
                    try {
                        // Fetching details after a login makes userDetail refresh the cached JSON.
                        // A RemoteException here is only printed, and the login callback still
                        // reports success.
                        mService.getUserDetailInfo(APPID);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (mLoginCallback != null) {
                        mLoginCallback.onLoginSuccess();
                        mLoginCallback = null;
                    }
                }

                @Override
                public void onLogoutFail() {
                    Log.i(TAG, "onLogoutFail");
                }

                @Override
                public void onLogoutSuccess() {
                    Log.i(TAG, "onLogoutSuccess");
                }

                @Override
                public void onMemberExpires(String description) {
                    Log.i(TAG, "onMemberExpires description = " + description);
                }

                @Override
                public void onPayFail(String reason, String payType, String tradeNo) {
                    Log.i(TAG, "onPayFail reason = " + reason);
                    // The listener always gets a fixed message, not the reason sent by the
                    // service.
                    mListener.onPayFail("支付失败");
                }

                @Override
                public void onPayQRCodeFail(String reason, String payType,
                        String tradeNo) {
                    Log.i(TAG, "onPayQRCodeFail reason = " + reason);
                }

                @Override
                public void onPayQRCodeSuccess(String qrUrl, String payType,
                        String tradeNo) {
                    Log.i(TAG, "onPayQRCodeSuccess qrUrl = " + qrUrl + "\tpayType = " + payType
                            + "\ttradeNo = " + tradeNo);
                }

                @Override
                public void onPaySuccess(String payType, String tradeNo) {
                    Log.i(TAG, "onPaySuccess payType = " + payType + "\ttradeNo = " + tradeNo);
                    mListener.onPaySuccess();
                }

                @Override
                public void userDetail(String userInfo) {
                    Log.i(TAG, "userDetail info = " + userInfo);
                    // The raw string is cached even when no callback is registered or it is not
                    // valid JSON, and isLogin reads it later.
                    mUserInfo = userInfo;
                    if (mUserDetailCallback != null) {
                        String tankId = null;
                        try {
                            JSONObject object = new JSONObject(userInfo);
                            // optString returns "" for a missing key, and a parse failure leaves
                            // null. So {"huan_id":"42"} gives "42", {} gives "", and bad JSON
                            // gives null to the callback.
                            tankId = object.optString("huan_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mUserDetailCallback.callback(tankId);
                    }
                }
            }, APPID);
            if (mAutoGetUserInfo) {
                mService.getUserDetailInfo(APPID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs, and mService keeps its old value.
        Log.d(TAG, "onServiceDisconnected : " + name.getClassName());
    }

    public void setOnUserIdListener(UserDetailCallback callback) {
        mUserDetailCallback = callback;
    }

    /**
     * Uses the cache only, with no remote call. It returns true only when the cached JSON has a
     * non-empty huan_id, so an empty cache, bad JSON or a missing key all give false.
     */
    public boolean isLogin() {
        if (!TextUtils.isEmpty(mUserInfo)) {
            String tankId = null;
            try {
                JSONObject object = new JSONObject(mUserInfo);
                tankId = object.optString("huan_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return !TextUtils.isEmpty(tankId);
        }
        return false;
    }

    private LoginCallback mLoginCallback;

    /**
     * If the service is not yet bound, this fails at once. Otherwise the outcome comes through the
     * listener's onLoginSuccess or onLoginFail, and a second call before then replaces the stored
     * callback.
     */
    public void login(@NonNull LoginCallback callback) {
        Logger.d(TAG, "login");
        if (mService == null) {
            callback.onLoginFail();
            return;
        }
        mLoginCallback = callback;
        try {
            mService.userLogin(APPID, OttApplication.getContext().getPackageName(), false, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The field is cleared before reporting, so a later listener event cannot fire this
            // callback a second time.
            mLoginCallback = null;
            callback.onLoginFail();
        }
    }

    /**
     * tradeJsonStr is passed to the service unchanged. Success or failure is reported later to the
     * listener through onPaySuccess or onPayFail.
     */
    public void payOrder(String tradeJsonStr, TclServiceConnection.OrderPayListener listener) {
        Logger.d(TAG, "tradeJsonStr = ", tradeJsonStr);
        if (mService == null) {
            listener.onPayFail("找不到服务");
            return;
        }
        mListener = listener;
        try {
            mService.userPayAndLogin(APPID, tradeJsonStr, "", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public interface OrderPayListener {
        void onPaySuccess();

        void onPayFail(String msg);
    }

    /**
     * The id is the huan_id value taken from the user-detail JSON. It can be null or empty.
     */
    public interface UserDetailCallback {
        void callback(String id);
    }

    /**
     * Each callback registered through login gets at most one of these calls.
     */
    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginFail();
    }
}
