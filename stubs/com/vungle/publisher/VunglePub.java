// Stand-in for the Vungle publisher SDK (defunct, not served by any registry): playing an ad shows nothing and
// tells the listeners it started and ended as watched. A test may set "unavailable" to make every play fail.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    public static boolean unavailable;
    private final List<EventListener> listeners = new ArrayList<>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, String appId) {
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void addEventListeners(EventListener... add) {
        for (EventListener l : add) {
            listeners.add(l);
        }
    }

    public void playAd(AdConfig config) {
        for (EventListener l : new ArrayList<>(listeners)) {
            if (unavailable) {
                l.onAdUnavailable("No ad available");
            } else {
                l.onAdStart();
                l.onAdEnd(true);
            }
        }
    }
}
