package com.alvovia.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvovia.common.ContextProvider;

/**
 * Asks the provider for a context on every call.
 */
public class ConnectivityNetworkMonitor implements NetworkMonitor {
    private ContextProvider contextProvider;

    public ConnectivityNetworkMonitor(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public boolean isUsable(NetworkType networkType) {
        // Every type except TYPE_NOT_CONNECTED counts as usable, TYPE_REACHABLE included.
        return networkType != NetworkType.TYPE_NOT_CONNECTED;
    }

    @Override
    public boolean isConnected() {
        return isConnected(contextProvider.getContext());
    }

    public boolean isConnected(Context context ) {
        return isUsable(detectNetworkType(context));
    }

    @Override
    public NetworkType getNetworkType() {
        return detectNetworkType(contextProvider.getContext());
    }

    public NetworkType detectNetworkType(Context context) {
        // Queried anew on each call; nothing is cached.
        ConnectivityManager connectivityManager = (ConnectivityManager)context .getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or a type other than Wi-Fi or mobile such as Ethernet, maps to
        // TYPE_NOT_CONNECTED.
        if (activeNetInfo != null) {
            if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.TYPE_WIFI;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.TYPE_MOBILE;
            }
        }
        return NetworkType.TYPE_NOT_CONNECTED;

    }
}
