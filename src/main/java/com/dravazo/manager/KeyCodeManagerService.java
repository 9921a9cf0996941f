/*
 * Relays remote-control key codes between this process and the binder service "KeyCodeService",
 * fanning each incoming code out to locally registered listeners. Adding to an empty listener list
 * registers one remote callback, which turns each event into a Message on a private HandlerThread.
 * That thread's handler takes the instance lock and calls onKeyCodeDown on every listener in
 * order. Removing the last listener unregisters the remote callback by the id the service
 * returned. sendKeyCodeDown goes the other way and pushes a code into the service.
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
 * 类KeyCodeManagerService.java的实现描述：遥控器的按键管理消息框架
 */
public class KeyCodeManagerService {
    private final String TAG = "KeyCodeManagerService";
    private static IKeyCodeService mKeyCodeService;
    /**
     * Local listeners in registration order, guarded by this instance's monitor, which the
     * register methods and the dispatch handler all take.
     */
    private ArrayList<KeyCodeListener> mListeners = new ArrayList<KeyCodeListener>();

    private Handler mSendHandler;
    /**
     * Id the service returned for the single remote callback; -1 while none is held.
     */
    private int moduleId;
    /**
     * Set to 1 once a remote registration has been attempted, and reset to 0 when it is undone.
     */
    private int regFlag;
    private HandlerThread handlerThread = new HandlerThread("KeyCodeHandler_thread");

    public KeyCodeManagerService() {
        Log.i(TAG, "Start new KeyCodeManagerService .....");
        mKeyCodeService = IKeyCodeService.Stub.asInterface(
                ServiceManager.getService("KeyCodeService"));
        moduleId = -1;
        regFlag = 0;
        // The thread must be running before getLooper, so the handler binds to its looper and
        // remote events are handled on this thread rather than on a binder thread.
        handlerThread.start();
        mSendHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Holding the same lock as regCallBackListener and unregCallBackListener stops
                // another thread from changing the list mid-loop.
                synchronized (KeyCodeManagerService.this) {
                    for(int i = 0; i < mListeners.size(); i++) {
                        KeyCodeListener listener = mListeners.get(i);
                        listener.onKeyCodeDown(msg.what);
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
            // The stub is built before the null check, so it is dropped unused when the service is
            // missing.
            KeyCodeTListener remoteListener = new KeyCodeTListener(mh);
            if(mKeyCodeService == null) {
                return -1;
            } else {
                // The returned id is the value unregisterTListener later needs.
                interId = mKeyCodeService.registerKeyCodeListener(remoteListener);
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
            if(mKeyCodeService == null) {
                return -1;
            } else {
                ret = mKeyCodeService.unregisterKeyCodeListener(interId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
    /**
     *  向service 分发KeyCode
     * */
    public synchronized void sendKeyCodeDown(int keyCode) {
        try {
            // Any exception, including one from a null handle, is printed and swallowed; the
            // caller gets no failure signal.
            mKeyCodeService.sendKeyCodeDown(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  接收到Service中分发过来的KeyCode，执行相应的功能
     * */
    private class KeyCodeTListener extends IKeyCodeTListener.Stub {

        private final Handler mh;
        public KeyCodeTListener(Handler mh) {
            this.mh = mh;
        }

        @Override
        public void onKeyCodeTDown(int keyCode) throws RemoteException {
            // Called on a binder thread; posting a Message moves delivery to the handler thread.
            // For example, key code 23 arrives there as msg.what 23.
            if (mh != null) {
                Message newMsg = Message.obtain();
                newMsg.what = keyCode;
                mh.sendMessage(newMsg);
            }
        }
    }
    /**
     *  模块内注册callback事件
     * */
    public synchronized int regCallBackListener(KeyCodeListener listener) {
        if(listener == null) {
            Log.e(TAG,"error, Keycode module register CallBack KeyCodeListener fail!");
            return -1;
        }
        // The remote callback is registered only when the list is empty, and before the duplicate
        // check; regFlag becomes 1 even if registration returned -1.
        if(mListeners.isEmpty()) {
            moduleId = registerTListener(mSendHandler);
            regFlag = 1;
        }
        // Duplicates are found by reference; a repeat returns -1 and leaves the list unchanged.
        for(int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i) == listener) {
                Log.e(TAG,"error, this KeyCodeListener is registered!");
                return -1;
            }
        }
        mListeners.add(listener);
        return 0;
    }

    /**
     *  模块内反注册callback事件
     * */
    public synchronized int unregCallBackListener(KeyCodeListener listener) {
        if(listener == null) {
            Log.e(TAG,"error, Keycode module unregister CallBack KeyCodeListener fail!");
            return -1;
        }
        // Removing a listener that was never added changes nothing and still returns 0.
        mListeners.remove(listener);
        // The remote callback is dropped only when the last listener leaves and a valid id is
        // held; after a failed registration (id -1) this is skipped.
        if (mListeners.isEmpty() && (moduleId != -1) && (regFlag == 1)) {
            unregisterTListener(moduleId);
            moduleId = -1;
            regFlag = 0;
        }
        return 0;
    }
}
