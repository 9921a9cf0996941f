/*
 * Keeps one process-wide instance that forwards install, uninstall and callback-registration calls
 * to the binder service registered as "PmInstallService". Before installing, it reads the package
 * name out of the archive using the PackageManager taken from the last non-null context given to
 * getPmInstallManager, so that call must receive a context before pmInstall can succeed. Each
 * forwarding method returns -1 when the service lookup failed. The callback methods also turn
 * RemoteException into -1, while pmInstall and pmUninstall let it reach the caller.
 */
package com.dravazo.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.io.File;

public class PmInstallManager {

    private static final String TAG = "PmInstallManager";

    /**
     * Looked up once in the constructor and never retried, so a null here makes every later
     * forwarding call return -1 for the life of the singleton.
     */
    private IPmInstallService mPmInstallService;
    /**
     * Static and overwritten by each getPmInstallManager call with a non-null context; apkInfo
     * returns null while it is still null.
     */
    private static PackageManager mPM;
    private static PmInstallManager pManager = null;
    
    /**
     * The methods in this class never return these constants themselves; they pass back the
     * service's int or -1.
     */
    public static final int PM_INSTALL_SUCCEEDED              = 0xA001;
    public static final int PM_INSTALL_FAILED_INSUFFICIENT_STORAGE = 0xA002;
    public static final int PM_INSTALL_FAILED                 = 0xA003;
    public static final int PM_INSTALL_FAILED_VERSION_DOWNGRADE = 0xA004;

    public static final int PM_DELETE_SUCCEEDED              = 0xA010;
    public static final int PM_DELETE_FAILED                 = 0xA011;

    /**
     * The PackageManager is refreshed before the singleton check, so a later call with a different
     * context replaces it even though the same instance comes back; a null context keeps the
     * previous one.
     */
    public static PmInstallManager getPmInstallManager(Context context) {

        if (context != null) {
            Log.e("huxing", "-----------mPM != null");
                mPM = context.getPackageManager();
        }
        else {
            Log.e("huxing", "-----------mPM == null");
        }

        if (pManager != null) {
            return pManager;
        }

        pManager = new PmInstallManager();
        return pManager;
    }

    private PmInstallManager() {
        mPmInstallService = IPmInstallService.Stub.asInterface(ServiceManager.getService("PmInstallService"));
    }

    /*
     *	@param path: absolute path of app installation package
     *  @param observer: interface of callback function
     *
     *  @return result of the service call; -1 if the service or the package name is unavailable
     */
    public synchronized int pmInstall(String path, IPmInstallObserver observer) throws RemoteException {
        if (mPmInstallService == null){
            Log.e(TAG, "error, mPmInstallService get fail!");
            return -1;
        }
        
        if (path == null) {
            return -1;
        }
        
        // The package name comes from parsing the archive locally; an unreadable file or a missing
        // PackageManager yields null, and the service is then not contacted.
        String packageName = apkInfo(path);
        if (packageName == null) {
            Log.e(TAG, "error, pmInstall no found packagename!");
            return -1;
        }
        else {
            // The path, the observer and the locally derived package name go to the service
            // together; its int result is returned unchanged.
            return mPmInstallService.pmInstall(path, observer,packageName);
        }
    }

    /*
     *	@param appName: app's package name
     *  @param observer: interface of callback function
     *
     *  @return result of the service call; -1 if the service is unavailable
     */
    public synchronized int pmUninstall(String appName, IPmDeleteObserver observer) throws RemoteException {
        if (mPmInstallService == null){
            Log.e(TAG, "error, mPmInstallService get fail!");
            return -1;
        }
        return mPmInstallService.pmUninstall(appName, observer);
    }

    public synchronized int registerPmServerCallback(IPmServerObserver obser){
        if (mPmInstallService == null){
            Log.e(TAG, "error, mPmInstallService get fail!");
            return -1;
        }
        try {           
        	Log.e(TAG, "---registerPmServerCallback----obser = "+obser);
        	Log.e(TAG, "-----------------------registerPmServerCallback---3232");
        	// The service's int result is passed back as is; unregisterPmServerCallback takes an
        	// int id instead of the observer object.
        	return mPmInstallService.registerPmServerCallback(obser);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public synchronized int unregisterPmServerCallback(int obserId){
        if (mPmInstallService == null){
            Log.e(TAG, "error, mPmInstallService get fail!");
            return -1;
        }
        try {
        	return mPmInstallService.unregisterPmServerCallback(obserId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the package name declared in the archive at absPath, or null when absPath is null,
     * no PackageManager has been captured, or the archive cannot be parsed.
     */
    public String apkInfo(String absPath) {
        if (absPath == null) {
            return null;
        }
        File file = new File(absPath);
        Log.e("huxing", "==========archiveFilePath"+absPath);
        // A path that is not a regular file is only logged; parsing is still attempted and returns
        // null in that case.
        if (!file.isFile()) {
            Log.e("huxing", "--------------not file");
        }
        if (mPM == null) {
            Log.e("huxing", "------111-----mPM == null");
            return null;
        }
        // getPackageArchiveInfo returns null for a file it cannot parse, which leaves packageName
        // null below.
        PackageInfo pkgInfo = mPM.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        
        Log.e("huxing", "==========pkgInfo = "+pkgInfo);
        String   packageName = null;

        if(pkgInfo != null) {
            packageName = pkgInfo.applicationInfo.packageName;
        }

        return packageName;
    }

}
