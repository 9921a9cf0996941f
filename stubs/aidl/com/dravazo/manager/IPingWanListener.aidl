// Stand-in for the callback contract of the box's "pingwanservice" (part of the device firmware):
// the service hands each network status change to its registered listeners.
package com.dravazo.manager;

interface IPingWanListener {
    void onPingWanChanged(int pingStatus);
}
