/*
 * Wraps the binder service registered as "hardwareservice" and exposes its hardware feature checks
 * and port counts as synchronized calls. The constructor looks the service up and stores the
 * handle in a static field, so every instance shares whichever handle was fetched last. Each query
 * forwards to that handle. On any exception it prints the trace and returns a default: false for
 * the feature checks, -1 for the slot counts.
 */
package com.dravazo.manager;

import android.os.ServiceManager;
import android.util.Log;

public class HardwareManagerService {
    private final String TAG = "HardwareManagerService";
    /**
     * Static, so constructing another instance replaces the handle that all instances use.
     */
    private static IHardwareService mHardwareService;

    public HardwareManagerService() {
        Log.i(TAG,"Start new HardwareManagerService .....");
        // asInterface wraps the raw binder; if getService finds nothing, the field stays null and
        // only an error is logged.
        mHardwareService = IHardwareService.Stub.asInterface(ServiceManager.getService("hardwareservice"));
        if(mHardwareService == null) {
            Log.e(TAG,"----------------mHardwareService = "+mHardwareService);
        }
    }
    /**
     *  is Dolby hardware(return:true is dolby, false is not dolby)
     * */
    public synchronized boolean isHardwareDolby() {
        // With a null handle this line throws NullPointerException, which the catch absorbs, so
        // the caller gets false instead of an exception.
        try {
            return mHardwareService.isHardwareDolby();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  is dtv hardware(return:true is dtv, false is not dtv)
     * */
    public synchronized boolean isHardwareDTV() {
        try {
            return mHardwareService.isHardwareDTV();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  is atv hardware(return:true is atv, false is not atv)
     * */
    public synchronized boolean isHardwareATV() {
        try {
            return mHardwareService.isHardwareATV();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取硬件USB插槽的数量
     */
    public synchronized int getProductUsbSlot() {
        // The service's count is passed through unchanged.
        try {
            return mHardwareService.getProductUsbSlot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 cannot be a real slot count, so callers can tell a failed query from a port count of
        // zero.
        return -1;
    }

    /**
     * 获取硬件HDMI插槽的数量
     */
    public synchronized int getProductHdmiSlot() {
        try {
            return mHardwareService.getProductHdmiSlot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取硬件AV插槽的数量
     */
    public synchronized int getProductAvSlot() {
        try {
            return mHardwareService.getProductAvSlot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
