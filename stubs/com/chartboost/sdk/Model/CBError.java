// Stand-in for the Chartboost ad SDK (not served by any registry): why an ad failed.
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
