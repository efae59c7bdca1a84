// Stand-in for the Chartboost ad SDK (not served by any registry): a location has a rewarded video once it was
// cached; showing plays nothing and uses it up. A test may set "unavailable" so that no video is ever cached.
package com.chartboost.sdk;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    public static boolean unavailable;
    private static final Set<String> cached = new HashSet<>();

    private Chartboost() {
    }

    public static synchronized void cacheRewardedVideo(String location) {
        if (!unavailable) {
            cached.add(location);
        }
    }

    public static synchronized boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static synchronized void showRewardedVideo(String location) {
        cached.remove(location);
    }
}
