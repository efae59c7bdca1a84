// Stand-in for the Chartboost ad SDK (not served by any registry): a location has a rewarded video once it was
// cached; showing plays nothing, uses it up and tells the delegate the video was watched. Interstitials likewise:
// showing one tells the delegate it was dismissed. A test may set "unavailable" so that no ad is ever there
// (the delegate hears that loading failed).
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    public static boolean unavailable;
    private static final Set<String> cached = new HashSet<>();
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String id, String signature) {
    }

    public static synchronized void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * @return true if Back closed an ad on screen; nothing is ever on screen here
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static synchronized void cacheRewardedVideo(String location) {
        if (!unavailable) {
            cached.add(location);
        } else if (delegate != null) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static synchronized boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static synchronized void showRewardedVideo(String location) {
        cached.remove(location);
        if (delegate != null) {
            if (unavailable) {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                delegate.didCompleteRewardedVideo(location, 0);
            }
        }
    }

    public static synchronized void cacheInterstitial(String location) {
        if (!unavailable) {
            cachedInterstitials.add(location);
        } else if (delegate != null) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static synchronized void showInterstitial(String location) {
        cachedInterstitials.remove(location);
        if (delegate != null) {
            if (unavailable) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                delegate.didDismissInterstitial(location);
            }
        }
    }
}
