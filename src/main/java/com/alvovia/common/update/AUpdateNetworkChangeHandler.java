/*
 * Broadcast receiver that forwards each broadcast's context to one process-wide
 * NetworkChangeListener, set or replaced through setListener. It logs at info level first and does
 * nothing else when no listener is set.
 */
package com.alvovia.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvovia.logging.LogDispatcher;

public class AUpdateNetworkChangeHandler extends BroadcastReceiver {

    public static NetworkChangeListener listener = null;

    public static void setListener(NetworkChangeListener listener) {
        AUpdateNetworkChangeHandler.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        LogDispatcher.getInstance().logInfo("AUpdateNetworkCH", "onReceive listener:" + listener);
        if (listener != null) {
            listener.onNetworkChanged(context);
        }
    }
}
