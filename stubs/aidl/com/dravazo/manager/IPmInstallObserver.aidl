// Stand-in for the install callback contract of the box's "PmInstallService" (part of the device
// firmware): the service reports how an install ended (PmInstallManager.PM_INSTALL_* codes).
package com.dravazo.manager;

interface IPmInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
