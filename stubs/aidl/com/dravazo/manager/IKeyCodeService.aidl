// Stand-in for the box's system service contract registered in ServiceManager as
// "KeyCodeService" (part of the device firmware): the calls KeyCodeManagerService makes.
package com.dravazo.manager;

import com.dravazo.manager.IKeyCodeTListener;

interface IKeyCodeService {
    /** Returns the id of the registration, or -1. */
    int registerKeyCodeListener(IKeyCodeTListener listener);
    int unregisterKeyCodeListener(int id);
    void sendKeyCodeDown(int keyCode);
}
