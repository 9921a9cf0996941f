// Stand-in for the callback contract of the box's "screenservice" (part of the device firmware):
// the service reports screen state changes to its registered observers.
package com.dravazo.manager;

interface IScreenServerObserver {
    void onScreenStateChanged(int state);
}
