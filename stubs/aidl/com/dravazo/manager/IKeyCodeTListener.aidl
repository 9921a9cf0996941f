// Stand-in for the callback contract of the box's "KeyCodeService" (part of the device firmware):
// the service hands each key code to its registered listeners.
package com.dravazo.manager;

interface IKeyCodeTListener {
    void onKeyCodeTDown(int keyCode);
}
