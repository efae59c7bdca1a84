// Stand-in for the AdBuddiz ad SDK (defunct, not served by any registry): the interstitial callback.
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
    void didShowAd();

    void didFailToShowAd(AdBuddizError error);

    void didHideAd();
}
