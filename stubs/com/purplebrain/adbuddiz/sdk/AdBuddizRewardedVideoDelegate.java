// Stand-in for the AdBuddiz ad SDK (defunct, not served by any registry): the rewarded-video callback.
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizRewardedVideoDelegate {
    void didFetch();

    void didFail(AdBuddizRewardedVideoError error);

    void didComplete();

    void didNotComplete();
}
