/*
 * Bound service that exposes an IMusicService binder. A client first registers a listener with
 * setServiceListener, which is the service's only state. Each later checkResource call answers
 * that listener at once with true and the three arguments joined into one string.
 */
package com.example.ottweb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.example.ottweb.utils.Logger;
import com.iflytek.service.IMusicService;
import com.iflytek.service.IMusicServiceListener;

public class XunFeiSearchMusicService extends Service {

    private static final String TAG = "XunFeiSearchMusicService";
    private IMusicServiceListener mIMusicServiceListener = null;

    private IMusicService.Stub mBinder = new IMusicService.Stub() {
        @Override
        public void setServiceListener(IMusicServiceListener listener) {
            Log.e(TAG, "setServiceListener");
            mIMusicServiceListener = listener;
        }

        @Override
        public void checkResource(String resource, String songName, String extend) throws RemoteException {
            Logger.d(TAG, " checkResource " + resource + ", songName = " + songName + ", extend = " +extend);
            // Reports every resource as found; for example, "a", "b" and "c" give the text "abc",
            // and a null argument contributes "null".
            mIMusicServiceListener.onCheckResult(true, resource + songName + extend);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
