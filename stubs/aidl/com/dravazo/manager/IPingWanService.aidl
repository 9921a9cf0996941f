// Stand-in for the box's system service contract registered in ServiceManager as
// "pingwanservice" (part of the device firmware): the calls PingManagerService makes.
package com.dravazo.manager;

import com.dravazo.manager.IPingWanListener;

interface IPingWanService {
    /** Returns the id of the registration, or -1. */
    int registerPingWanListener(IPingWanListener listener);
    int unregisterPingWanListener(int id);
    int getPingWanStatus();
    void sendPingBraodStatus(int status);
}
