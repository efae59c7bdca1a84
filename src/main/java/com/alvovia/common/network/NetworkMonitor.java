package com.alvovia.common.network;

/**
 * Classifies the active connection; ConnectivityNetworkMonitor never returns TYPE_REACHABLE.
 */
public interface NetworkMonitor {

    enum NetworkType {
        TYPE_NOT_CONNECTED,
        TYPE_WIFI,
        TYPE_MOBILE,
        TYPE_REACHABLE,
        ;
    }

    boolean isUsable(NetworkType networkType);

    boolean isConnected();

    NetworkType getNetworkType();
}
