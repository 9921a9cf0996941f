// Stand-in for the server callback contract of the box's "PmInstallService" (part of the device
// firmware): the service reports each install or uninstall it carried out, with its result code.
package com.dravazo.manager;

interface IPmServerObserver {
    void onPmServerResult(String packageName, int returnCode);
}
