package com.alvovia.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvovia.common.ContextProvider;
import com.alvovia.logging.LogDispatcher;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener is shared by all receiver instances; setListener replaces it.
     */
    private static NetworkTypeListener listener;

    public static void setListener(NetworkTypeListener listener) {
        NetworkChangeReceiver.listener = listener;
    }

    public static void clearListener(NetworkTypeListener callback) {
        // Clears only if callback is still the current listener, so an older caller cannot remove
        // a newer one.
        if(NetworkChangeReceiver.listener == callback) NetworkChangeReceiver.setListener(null);
    }
    private NetworkMonitor monitor;
    NetworkMonitor.NetworkType previousType = null;
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Created on the first broadcast and keeps that broadcast's context.
        if(monitor == null) monitor = new ConnectivityNetworkMonitor(new ContextProvider() {
            @Override
            public Context getContext() {
                return context;
            }
        });

        NetworkMonitor.NetworkType curNetworkType = monitor.getNetworkType();
        LogDispatcher.getInstance().logInfo("NetworkChangeReceiver status:" + curNetworkType);

        // An unchanged type is logged but not forwarded; previousType is held per receiver
        // instance.
        if(previousType == curNetworkType) {
            LogDispatcher.getInstance().logInfo("NetworkChangeReceiver same status:" + curNetworkType + " == prevNetworkType:" + previousType);
        } else {
            previousType = curNetworkType;
            if(listener != null) listener.onNetworkTypeChanged(curNetworkType);
        }
    }
}
