package com.alvovia.advar;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.chartboost.sdk.Chartboost;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rewarded video through the SDK stand-ins: preloaded on init, played on the "watch video"
 * trigger (onAdClosed), its reward reported to the game; a network that fails gives way to the
 * next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedVideoTest extends AdTestBase {

    private static String videos(String parts) {
        return "{\"appId\":\"test\",\"keys\":{\"vu\":{\"key\":\"v\",\"minSdk\":10},\"cb\":{\"key\":\"c\",\"key2\":\"s\",\"minSdk\":10},"
                + "\"ab\":{\"key\":\"a\",\"minSdk\":10}},\"blocks\":{\"def_rv\":{\"probability\":100,\"type\":\"rewarded_video\",\"parts\":["
                + parts + "]}}}";
    }

    private void watchVideo() {
        rewardedVideoAd.init();
        rewardedVideoAd.onAdClosed();
        waitFor(() -> !shownResults.isEmpty(), 2000);
    }

    @Test
    public void aWatchedVideoGivesItsReward() {
        host.localConfigJson = videos("{\"adType\":\"vu\",\"weight\":1,\"reward\":25}");
        buildManagers();
        rewardedVideoAd.init();
        assertEquals(25, rewardedVideoAd.getReward2());
        rewardedVideoAd.onAdClosed();
        assertEquals("[def_rv vu 25 true]", shownResults.toString());
    }

    @Test
    public void aFailingNetworkGivesWayToTheNext() {
        VunglePub.unavailable = true;
        host.localConfigJson = videos("{\"adType\":\"vu\",\"weight\":5,\"reward\":10},{\"adType\":\"ab\",\"weight\":1,\"reward\":20}");
        buildManagers();
        watchVideo();
        assertEquals("[def_rv ab 20 true]", shownResults.toString());
    }

    @Test
    public void chartboostsVideoIsReportedThroughItsDelegate() {
        host.localConfigJson = videos("{\"adType\":\"cb\",\"weight\":1,\"reward\":35}");
        buildManagers();
        watchVideo();
        assertEquals("[def_rv cb 35 true]", shownResults.toString());
    }

    @Test
    public void aNetworkThatIsNotStartedCountsAsFailed() {
        // no key for AdBuddiz: its SDK is not started, so Chartboost plays instead
        host.localConfigJson = videos("{\"adType\":\"ab\",\"weight\":5,\"reward\":20},{\"adType\":\"cb\",\"weight\":1,\"reward\":35}")
                .replace(",\"ab\":{\"key\":\"a\",\"minSdk\":10}", "");
        buildManagers();
        watchVideo();
        assertEquals("[def_rv cb 35 true]", shownResults.toString());
    }

    @Test
    public void noVideoAnywhereGivesNothing() {
        VunglePub.unavailable = true;
        Chartboost.unavailable = true;
        host.localConfigJson = videos("{\"adType\":\"vu\",\"weight\":1,\"reward\":10},{\"adType\":\"cb\",\"weight\":1,\"reward\":35}");
        buildManagers();
        watchVideo();
        assertEquals("[]", shownResults.toString());
    }
}
