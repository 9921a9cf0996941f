/*
 * Stand-in for the voice assistant SDK's Scene (the assistant is another program on voice devices;
 * its SDK is not available). The assistant is the host: while a scene is initialised it reaches
 * the app through broadcasts.
 *  - ACTION_EXECUTE ("com.telecom.speaker.action.EXECUTE", extras "_scene" and "_command"):
 *    the intent is handed to ISceneListener.onExecute.
 *  - ACTION_QUERY ("com.telecom.speaker.action.QUERY"): ISceneListener.onQuery is asked and its
 *    answer is set as the broadcast's result data (the assistant sends it as an ordered broadcast).
 * release() unregisters the receiver.
 */
package com.telecom.speaker.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class Scene {
    private static final String TAG = "Scene";
    public static final String ACTION_EXECUTE = "com.telecom.speaker.action.EXECUTE";
    public static final String ACTION_QUERY = "com.telecom.speaker.action.QUERY";

    private final Context mContext;
    private BroadcastReceiver mReceiver;

    public Scene(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void init(final ISceneListener listener) {
        release();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive " + intent.getAction());
                if (ACTION_EXECUTE.equals(intent.getAction())) {
                    listener.onExecute(intent);
                } else if (ACTION_QUERY.equals(intent.getAction())) {
                    String query = listener.onQuery();
                    if (isOrderedBroadcast()) {
                        setResultData(query);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_EXECUTE);
        filter.addAction(ACTION_QUERY);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void release() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
