// Stand-in for the AdBuddiz ad SDK (defunct, not served by any registry): why an interstitial failed.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
    NO_MORE_AVAILABLE_ADS
}
