// Stand-in for the AdBuddiz ad SDK (defunct, not served by any registry): a rewarded video is there once it was
// fetched, and showing it reports it watched to the end; an interstitial shows nothing and reports it shown and
// closed. A test may set "unavailable" (of the video, or of AdBuddiz for interstitials) to make every call fail.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {
    public static boolean unavailable;
    private static AdBuddizDelegate delegate;

    private AdBuddiz() {
    }

    public static void setPublisherKey(String key) {
    }

    public static void setDelegate(AdBuddizDelegate d) {
        delegate = d;
    }

    public static void cacheAds(Activity activity) {
    }

    public static void showAd(Activity activity) {
        if (delegate != null) {
            if (unavailable) {
                delegate.didFailToShowAd(AdBuddizError.NO_MORE_AVAILABLE_ADS);
            } else {
                delegate.didShowAd();
                delegate.didHideAd();
            }
        }
    }

    public static final class RewardedVideo {
        public static boolean unavailable;
        private static AdBuddizRewardedVideoDelegate delegate;
        private static boolean fetched;

        private RewardedVideo() {
        }

        public static void setDelegate(AdBuddizRewardedVideoDelegate d) {
            delegate = d;
        }

        public static void fetch(Activity activity) {
            if (unavailable) {
                fail();
            } else {
                fetched = true;
                if (delegate != null) {
                    delegate.didFetch();
                }
            }
        }

        public static void show(Activity activity) {
            if (unavailable) {
                fail();
                return;
            }
            fetched = false;
            if (delegate != null) {
                delegate.didComplete();
            }
        }

        private static void fail() {
            if (delegate != null) {
                delegate.didFail(AdBuddizRewardedVideoError.NO_MORE_AVAILABLE_ADS);
            }
        }
    }
}
