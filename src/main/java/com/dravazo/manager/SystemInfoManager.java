/*
 * Keeps one lazily created instance wrapping the binder service registered as "SystemInfoService"
 * and exposes its device-information getters. Each getter returns null when the lookup failed;
 * otherwise it returns the service's string and lets RemoteException reach the caller.
 * getSoftwareInfo builds on getFirmwareVersion, mapping fields of the dot-separated version string
 * to a small integer code.
 */
package com.dravazo.manager;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class SystemInfoManager {

    private static final String TAG = "SystemInfoManager";

    private static SystemInfoManager sManager = null;
    /**
     * Looked up once in the private constructor and never retried, so a failed lookup makes every
     * getter return null.
     */
    private ISystemInfoService mSysService;

    /**
     * After the first call, this returns the same instance; ScreenManagerService obtains its
     * SystemInfoManager here as well.
     */
    public static SystemInfoManager getSystemInfoManager() {
        if (sManager != null) {
            return sManager;
        }
        sManager = new SystemInfoManager();
        return sManager;
    }

    private SystemInfoManager() {
        mSysService = ISystemInfoService.Stub.asInterface(ServiceManager.getService("SystemInfoService"));
    }
    
    public synchronized String getMacInfo() throws RemoteException {   
        Log.e(TAG, "------------------111");
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }
      
        return mSysService.getMacInfo();
    }


    public synchronized String getSnInfo() throws RemoteException {
        
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }

        return mSysService.getSnInfo();
    }
    
    public synchronized String getProductModel() throws RemoteException {

        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }

        return mSysService.getProductModel();
    }
    
    public synchronized String getFirmwareVersion() throws RemoteException {
        
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }

        return mSysService.getFirmwareVersion();
    }
    
    public synchronized String getBuildIncremental() throws RemoteException {
            
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }

        return mSysService.getBuildIncremental();
    }
    
    public synchronized String getAndroidVersion() throws RemoteException {
        
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }

        return mSysService.getAndroidVersion();
    }

	public synchronized String getScreenSize() throws RemoteException {
		if (mSysService == null){
			Log.e(TAG, "error, mSysService get fail!");
			return null;
		}

		return mSysService.getScreenSize();
	}
    /**
     * @descride:读取HW版本号
     */
    public synchronized String getHWVersion() throws RemoteException {
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }
        return mSysService.getHWVersion();
    }
    /**
     * @descride:读取网络mac
     */
    public synchronized String getWMacInfo() throws RemoteException {
        if (mSysService == null){
            Log.e(TAG, "error, mSysService get fail!");
            return null;
        }
        return mSysService.getWMacInfo();
    }    

    public synchronized int getSoftwareInfo() throws RemoteException {
        // dot-separated firmware version; fields 0 and 2 select the result
        
        String fVersion = getFirmwareVersion();
        // At least four fields are required. "PB.1.03" splits into three and returns -1, as does a
        // null version when the service is missing.
        if (fVersion != null && fVersion.split("\\.").length>3) {
            String[] versionArr = fVersion.split("\\.");

            // PB and FF map field 2 "03" to 1 and "31" to 0; DU and DF map "31" to 2. For example,
            // "DU.1.31.7" gives 2.
            if (versionArr[0].equals("PB")) {
                            
                if (versionArr[2].equals("03")) {
                    return 1;
                }
                else if (versionArr[2].equals("31")) {
                    return 0;
                }
            }
            else if (versionArr[0].equals("DU")) {
                if (versionArr[2].equals("31")) {
                    return 2;
                }
            }
            else if (versionArr[0].equals("FF")) {
                if (versionArr[2].equals("03")) {
                    return 1;
                }
                else if (versionArr[2].equals("31")) {
                    return 0;
                }
            }
            else if (versionArr[0].equals("DF")) {
                if (versionArr[2].equals("31")) {
                    return 2;
                }
            }

        } else {
            Log.e(TAG, "error, getSoftwareInfo fail!");
            return -1;
        }

        // Any unmatched prefix or field 2 ends here. "PB.1.05.7" and "XX.1.03.7" both give 0, the
        // same value as a PB version with "31".
        return 0;
    }
}
