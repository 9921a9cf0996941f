// Stand-in for the box's system service contract registered in ServiceManager as
// "screenservice" (part of the device firmware): the calls ScreenManagerService makes.
package com.dravazo.manager;

import com.dravazo.manager.IScreenServerObserver;

interface IScreenService {
    int setHomeShield(int homeMode);
    /** Returns the id of the registration, or -1. */
    int registerScreenServerCallback(IScreenServerObserver observer);
    int unregisterScreenServerCallback(int id);
}
