/*
 * Callback for network state: onPingChanged gets each dispatched status value.
 */
package com.dravazo.manager;

/**
 * Local listener of PingManagerService: receives each network (LAN) status the box's ping service
 * dispatches.
 */
public interface PingListener {
    void onPingChanged(int pingStatus);
}
