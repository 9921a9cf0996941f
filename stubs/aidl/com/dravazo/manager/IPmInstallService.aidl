// Stand-in for the box's system service contract registered in ServiceManager as
// "PmInstallService" (part of the device firmware): the calls PmInstallManager makes.
package com.dravazo.manager;

import com.dravazo.manager.IPmInstallObserver;
import com.dravazo.manager.IPmDeleteObserver;
import com.dravazo.manager.IPmServerObserver;

interface IPmInstallService {
    int pmInstall(String path, IPmInstallObserver observer, String packageName);
    int pmUninstall(String packageName, IPmDeleteObserver observer);
    /** Returns the id of the registration, or -1. */
    int registerPmServerCallback(IPmServerObserver observer);
    int unregisterPmServerCallback(int id);
}
