package com.alvovia.common.network;

/**
 * Same signature as NetworkTypeListener; NetworkChangeReceiver accepts only the listener.
 */
public interface NetworkTypeCallback {
    public void onNetworkTypeChanged(NetworkMonitor.NetworkType networkType);
}
