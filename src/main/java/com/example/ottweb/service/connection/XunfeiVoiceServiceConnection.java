/*
 * Binds to a voice service over AIDL and wraps its speak call in an RxJava Observable.
 * onServiceConnected stores the service interface. Each subscription to the Observable from speak
 * makes a task id, starts speech with it, and emits that id when the service reports that the task
 * ended, or an error when it failed. Events for other task ids are ignored.
 */
package com.example.ottweb.service.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.example.ottweb.utils.Logger;
import com.iflytek.xiri.aidl.CommonFunction;
import com.iflytek.xiri.aidl.NotifyCallback;

import io.reactivex.Observable;

public class XunfeiVoiceServiceConnection implements ServiceConnection {
    private static final String TAG = XunfeiVoiceServiceConnection.class.getSimpleName();
    private CommonFunction mService = null;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d(TAG, "onServiceConnected name = " + name.getClassName());
        mService = CommonFunction.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected = " + name.getClassName());
    }

    public Observable<String> speak(String content) {
        Logger.d(TAG, "speak content = ", content);
        // Observable.create defers the work until subscription, so each subscriber starts its own
        // speech request. Only onNext or onError is ever sent, never onComplete.
        return Observable.create(emitter ->
        {
            // The id is "ott" plus the current milliseconds, for example "ott12345" at 12345 ms.
            // Two subscriptions in the same millisecond get the same id.
            String taskId = "ott" + System.currentTimeMillis();
            mService.speak(new NotifyCallback.Stub() {
                @Override
                public void onSpeakEnd(final String endedTaskId) {
                    Logger.d(TAG, "speak onSpeakEnd taskId = ", endedTaskId);
                    // Matching on the task id keeps end events from other speech requests from
                    // reaching this subscriber.
                    if (TextUtils.equals(taskId, endedTaskId)) {
                        emitter.onNext(endedTaskId);
                    }
                }

                @Override
                public void onSpeakError(final String failedTaskId) {
                    Logger.d(TAG, "speak onSpeakError taskId = ", failedTaskId);
                    if (TextUtils.equals(taskId, failedTaskId)) {
                        emitter.onError(new Throwable("onSpeakError"));
                    }
                }

                @Override
                public void onSpeakInterrupt(String interruptedTaskId) {
                    // An interruption is only logged, so the subscriber receives nothing.
                    Logger.d(TAG, "speak onSpeakInterrupt taskId = ", interruptedTaskId);
                }
            }, content, taskId);
        });
    }
}
