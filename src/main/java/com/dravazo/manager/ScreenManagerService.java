/*
 * Forwards screen calls to the binder service registered as "screenservice". Each constructor call
 * looks the service up again and stores it in a static field, so the newest instance's lookup is
 * the one every instance uses. The two callback methods check for a missing service and return -1.
 * setHomeShield instead relies on its catch-all, which also turns a NullPointerException from a
 * failed lookup into -1. setLastFrameMode only writes the mode to the log.
 */
package com.dravazo.manager;

import android.media.MediaPlayer;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class ScreenManagerService{

    private final String TAG = "ScreenManagerService";
    private SystemInfoManager mInfoManager;
    /**
     * Static, so it is shared by all instances and replaced, possibly with null, whenever a new
     * instance is constructed.
     */
    private static IScreenService mScreenService;
    
	public ScreenManagerService(){
		Log.i(TAG, "Start new ScreenManagerService .....");
        mInfoManager = SystemInfoManager.getSystemInfoManager();
        mScreenService =  IScreenService.Stub.asInterface(ServiceManager.getService("screenservice"));
        if(null == mScreenService ){
           Log.e(TAG, "----------------mScreenService = " +mScreenService);
        }

	}

	public synchronized void setLastFrameMode(MediaPlayer mp, int SetStopMode) {		
		try {
			Log.d("cwm", "no stop mode =============> SetStopMode = " + SetStopMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized int setHomeShield(int HomeMode) {		
		try {
			// There is no null check; if the lookup failed, the NullPointerException is caught
			// below and -1 is returned.
			return mScreenService.setHomeShield(HomeMode);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
    /**
	 * @descride:调用系统监听
	 */
	public synchronized int registerScreenServerCallback(IScreenServerObserver obser) {
	    if (mScreenService == null){
            Log.e(TAG, "error, mScreenService get fail!");
            return -1;
        }
        try {
            return mScreenService.registerScreenServerCallback(obser);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
	}

	
    /**
	 * @descride:取消系统监听
	 */
	public synchronized int unregisterScreenServerCallback(int obserId) {
	    if (mScreenService == null){
            Log.e(TAG, "error, mScreenService get fail!");
            return -1;
        }
        try {
            return mScreenService.unregisterScreenServerCallback(obserId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
	}
}
