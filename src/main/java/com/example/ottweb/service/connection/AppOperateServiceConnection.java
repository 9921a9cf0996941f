/*
 * Wraps a bound AppOperateAidl service behind Observables. onServiceConnected stores the binder
 * interface and runs any pending callback. appUpdateCheck answers at once when the binder is
 * already there, or otherwise parks a callback that answers once the connection arrives.
 * appOperate sends a fixed UPDATE request built by getAppOperateRequestJson and emits the reply's
 * description. Each Observable emits one value and never calls onComplete.
 */
package com.example.ottweb.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.example.ottweb.OttApplication;
import com.example.ottweb.R;
import com.example.ottweb.utils.Logger;
import com.ihome.android.market2.aidl.AppOperateAidl;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOperateServiceConnection implements ServiceConnection {

    private static final String TAG = "AppOperateServiceConnection";

    /**
     * Stays set after onServiceDisconnected, which only logs.
     */
    private AppOperateAidl mService = null;
    /**
     * Holds at most one pending request: a second appUpdateCheck subscribed before connection
     * replaces the first. The callback is never cleared, so a later onServiceConnected runs it
     * again.
     */
    private ConnectionCallback mConnectionCallback;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d(TAG, "onServiceConnected name = ", name.getClassName());
        mService = AppOperateAidl.Stub.asInterface(service);
        if (mConnectionCallback != null) {
            mConnectionCallback.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.d(TAG, "onServiceDisconnected name = ", name.getClassName());
    }

    public Observable<Boolean> appUpdateCheck() {
        Logger.d(TAG, "appUpdateCheck");

        return Observable.create(emitter -> {
            if (mService != null) {
                // A RemoteException here reaches the subscriber as onError through
                // Observable.create, while the deferred path below turns it into false.
                emitter.onNext(mService.appUpdateCheck());
            } else {
                // Runs on the thread that delivers onServiceConnected, Android's main thread,
                // whatever scheduler the subscriber chose.
                mConnectionCallback = () -> {
                    boolean isAvailable;
                    try {
                        isAvailable = mService.appUpdateCheck();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        isAvailable = false;
                    }
                    emitter.onNext(isAvailable);
                };
            }
        });
    }

    public Observable<String> appOperate() {

        return Observable.create(emitter -> {
            String requestJson = getAppOperateRequestJson();
            // Needs mService already set, since this method does not wait for the connection;
            // exceptions from these two lines go to onError through Observable.create.
            String result = mService.appOperate(requestJson);
            Logger.d(TAG, "appOperate result = ", result);
            String description = null;
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A reply that is not valid JSON yields the fixed fallback text; valid JSON without a
            // description key yields "" from optString.
            if (null == jsonObj) {
                description = "\u66f4\u65b0\u5931\u8d25";
            } else {
                description = jsonObj.optString("description");
            }

            emitter.onNext(description);
        });
    }

    /**
     * Request fields: a fixed appId, the app label from resources, this package's name and the
     * operation UPDATE.
     */
    private String getAppOperateRequestJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("appId", "YOUR_APP_ID");
        jsonObject.put("appName", OttApplication.getContext().getString(R.string.app_name));
        jsonObject.put("packageName", OttApplication.getContext().getPackageName());
        jsonObject.put("operate", "UPDATE");

        String requestJson = jsonObject.toString();
        Logger.d(TAG, "App operate request json : " + requestJson);

        return requestJson;
    }

    private interface ConnectionCallback {
        void onServiceConnected();
    }

}
