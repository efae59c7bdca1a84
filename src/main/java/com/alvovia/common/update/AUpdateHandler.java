/*
 * Broadcast receiver that hands each received context and intent to one process-wide
 * UpdateListener. setListener replaces the previous listener, and with none set nothing beyond a
 * debug log happens.
 */
package com.alvovia.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvovia.logging.LogDispatcher;

public class AUpdateHandler extends BroadcastReceiver {
    public static UpdateListener listener = null;

    public static void setListener(UpdateListener listener) {
        AUpdateHandler.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        LogDispatcher.getInstance().logDebug("AUpdateHandler: onReceive listener:" + listener);
        if (listener != null) {
            listener.onUpdate(context, i);
        }
    }
}
