/*
 * Broadcast receiver that passes each broadcast's context to one process-wide BootListener.
 * setListener replaces any previous listener, and with none set the broadcast is only logged.
 */
package com.alvovia.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvovia.logging.LogDispatcher;

public class AUpdateBootHandler extends BroadcastReceiver {
    public static BootListener listener = null;

    public static void setListener(BootListener listener) {
        AUpdateBootHandler.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        LogDispatcher.getInstance().logDebug("AUpdateBootHandler: onReceive listener:" + listener);
        if (listener != null) {
            listener.onBoot(context);
        }
    }
}
