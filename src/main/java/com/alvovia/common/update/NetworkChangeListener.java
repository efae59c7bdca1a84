/*
 * Callback that AUpdateNetworkChangeHandler invokes with the receiving context.
 */
package com.alvovia.common.update;

import android.content.Context;

public interface NetworkChangeListener {
    public void onNetworkChanged(Context context);
}
