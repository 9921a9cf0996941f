/*
 * Callback for key presses: onKeyCodeDown gets each dispatched key code.
 */
package com.dravazo.manager;

/**
 * Local listener of KeyCodeManagerService: receives each key code the box's key code service
 * dispatches.
 */
public interface KeyCodeListener {
    void onKeyCodeDown(int keyCode);
}
