// Stand-in for the AdBuddiz ad SDK (defunct, not served by any registry): why a rewarded video failed.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizRewardedVideoError {
    NO_MORE_AVAILABLE_ADS
}
