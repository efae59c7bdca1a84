package com.alvovia.common.network;

/**
 * NetworkChangeReceiver calls this only when the detected type has changed.
 */
public interface NetworkTypeListener {
    void onNetworkTypeChanged(NetworkMonitor.NetworkType networkType);
}
