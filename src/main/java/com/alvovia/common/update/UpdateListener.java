/*
 * Callback that AUpdateHandler invokes with the context and received intent.
 */
package com.alvovia.common.update;

import android.content.Context;
import android.content.Intent;

public interface UpdateListener {
    void onUpdate(Context context, Intent intent);
}
