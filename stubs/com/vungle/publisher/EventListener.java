// Stand-in for the Vungle publisher SDK (defunct, not served by any registry): the ad events.
package com.vungle.publisher;

public interface EventListener {
    @Deprecated
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdStart();

    void onAdEnd(boolean wasSuccessfulView);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdUnavailable(String reason);
}
