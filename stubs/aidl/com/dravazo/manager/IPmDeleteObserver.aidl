// Stand-in for the uninstall callback contract of the box's "PmInstallService" (part of the device
// firmware): the service reports how an uninstall ended (PmInstallManager.PM_DELETE_* codes).
package com.dravazo.manager;

interface IPmDeleteObserver {
    void packageDeleted(String packageName, int returnCode);
}
