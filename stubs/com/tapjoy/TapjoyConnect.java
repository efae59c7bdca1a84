// Stand-in for the Tapjoy SDK (not served by any registry): connecting only logs the keys.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {
    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.i("TapjoyConnect", "connect " + appId);
    }
}
