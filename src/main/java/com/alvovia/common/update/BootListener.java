/*
 * Callback that AUpdateBootHandler invokes with the receiving context.
 */
package com.alvovia.common.update;

import android.content.Context;

public interface BootListener {
    void onBoot(Context context);
}
