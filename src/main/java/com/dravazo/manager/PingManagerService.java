/*
 * Tracks a network status value from the binder service "pingwanservice" and relays its changes to
 * locally registered listeners. Adding to an empty listener list registers one remote callback,
 * which turns each status change into a Message on a private HandlerThread. That thread's handler
 * takes the instance lock and calls onPingChanged on every listener. Removing the last listener
 * unregisters the remote callback by its returned id. getPingStatus reads the current value and
 * sendPingStatus pushes one into the service, each returning a default if the call throws.
 */
package com.dravazo.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * 类PingManagerService.java的实现描述：局域网的状态消息框架
 */
public class PingManagerService {
    private final String TAG = "PingManagerService";
    /**
     * Static, so every instance uses the handle fetched by the most recent constructor.
     */
    private static IPingWanService mPingWanService;
    private ArrayList<PingListener> mListeners = new ArrayList<PingListener>();

    private Handler mSendHandler;
    private int moduleId;
    private int regFlag;
    private HandlerThread handlerThread = new HandlerThread("PingHandler_thread");

    public PingManagerService() {
        Log.i(TAG,"Start new PingManagerService .....");
        // If the lookup fails, the handle stays null: registration then returns -1, and the query
        // methods fall back to their defaults.
        mPingWanService = IPingWanService.Stub.asInterface(ServiceManager.getService("pingwanservice"));
        if(mPingWanService == null) {
            Log.e(TAG,"----------------mPingWanService = "+mPingWanService);
        }
        // -1 and 0 mark that no remote callback is held yet.
        moduleId = -1;
        regFlag = 0;
        handlerThread.start();
        // The looper comes from the thread started just above; without start, getLooper would not
        // return this thread's looper.
        mSendHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The list walk shares its lock with the register and unregister methods, so other
                // threads cannot change the list mid-loop.
                synchronized (PingManagerService.this) {
                    for(int i = 0; i < mListeners.size(); i++) {
                        PingListener listener = mListeners.get(i);
                        // msg.what carries the status that PingWanListener received.
                        listener.onPingChanged(msg.what);
                    }
                }
            }
        };
    }
    /**
     *  注册监听事件
     * */
    private int registerTListener(Handler mh) {
        int interId;
        try {
            // Built before the null check, so it is discarded when the service is absent.
            PingWanListener remoteListener = new PingWanListener(mh);
            if(mPingWanService == null) {
                return -1;
            } else {
                interId = mPingWanService.registerPingWanListener(remoteListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            interId = -1;
        }
        return interId;
    }
    /**
     *  解注册监听事件
     * */
    private int unregisterTListener(int interId) {
        int ret;
        try {
            if(mPingWanService == null) {
                return -1;
            } else {
                ret = mPingWanService.unregisterPingWanListener(interId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     *  模块内注册callback事件
     * */
    public synchronized int regCallBackListener(PingListener listener) {
        if(listener == null) {
            Log.e(TAG,"error, Ping module register CallBack PingListener fail!");
            return -1;
        }
        if(mListeners.isEmpty()) {
            // Only the first listener triggers the remote registration; regFlag is set even when
            // the returned id is -1.
            moduleId = registerTListener(mSendHandler);
            regFlag = 1;
        }
        // Reference comparison; adding the same listener again returns -1 without changing the
        // list.
        for(int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i) == listener) {
                Log.e(TAG,"error, this PingListener is registered!");
                return -1;
            }
        }
        mListeners.add(listener);
        return 0;
    }

    /**
     *  模块内反注册callback事件
     * */
    public synchronized int unregCallBackListener(PingListener listener) {
        if(listener == null) {
            Log.e(TAG,"error, Ping module unregister CallBack PingListener fail!");
            return -1;
        }
        // A listener that is not present is ignored and 0 is still returned.
        mListeners.remove(listener);
        // All three conditions must hold, so a failed registration (id -1) is never unregistered.
        if (mListeners.isEmpty() && (moduleId != -1) && (regFlag == 1)) {
            unregisterTListener(moduleId);
            moduleId = -1;
            regFlag = 0;
        }
        return 0;
    }

    /**
     * 接口
     *  获得网络状态（局域网状态）
     * */
    public synchronized int getPingStatus() {
        try {
            // A null handle throws here and falls through to the -1 below.
            return  mPingWanService.getPingWanStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 signals that the query failed rather than reporting a status from the service.
        return -1;
    }
    /**
     *  发送局域网状态
     * */
    public synchronized void sendPingStatus(int status) {
        try {
            // Exceptions are printed and swallowed, so the caller cannot tell whether the status
            // was sent.
            mPingWanService.sendPingBraodStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  接收Service分发过来的网络状态，并转发给mSendHandler
     * */
    private class PingWanListener extends IPingWanListener.Stub {
        private final Handler mh;
        public PingWanListener(Handler mh) {
            this.mh = mh;
        }

        @Override
        public void onPingWanChanged(int pingStatus) throws RemoteException {
            // Runs on a binder thread; the Message hands the status to the handler thread, so a
            // status of 1 reaches listeners as onPingChanged(1).
            if (mh != null) {
                Message newMsg = Message.obtain();
                newMsg.what = pingStatus;
                mh.sendMessage(newMsg);
            }
        }
    }
}
