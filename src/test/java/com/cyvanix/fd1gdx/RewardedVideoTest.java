package com.cyvanix.fd1gdx;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvovia.advar.core.BaseRewardedVideoManager;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.chartboost.sdk.Chartboost;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The rewarded video of the coins screen, through MainActivity's RewardedVideoManager and the ad
 * SDK stand-ins: the game adds the video's coins, and a network that fails gives way to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends AdAppTest {

    private boolean coinsReach(int expected) throws Exception {
        return host.framesUntil(() -> coins() == expected, 60);
    }

    /** The network of the video the manager preloaded for the next watch. */
    private AdNetwork preloadedNetwork() throws Exception {
        Field preloaded = BaseRewardedVideoManager.class.getDeclaredField("preloadedAd");
        preloaded.setAccessible(true);
        return ((AdPart) preloaded.get(app.rewardedVideoAd)).getAdType();
    }

    @Test
    public void aWatchedVideoGivesItsCoinsAndAFailingNetworkGivesWayToTheNext() throws Exception {
        startToMainMenu(true);
        long menuShown = System.currentTimeMillis();
        int coins = coins();
        tapTo("gift_bttn", "PromoGamesScreen");
        // The preload at the start, before the menu, found no video (the ad server's config came
        // after it); a watch within 10 s of it drops it, later ones load a video of their own.
        Thread.sleep(Math.max(0, menuShown + 10000 - System.currentTimeMillis()));

        tapTo("watch_video_bttn", "ConfirmDialog");
        tapTo("confirm_yes_bttn", "PromoGamesScreen");
        assertTrue(host.describe(), coinsReach(coins + 25));

        // the next video is preloaded; its network fails when it is to play
        AdNetwork failing = preloadedNetwork();
        VunglePub.unavailable = failing == AdNetwork.VUNGLE;
        Chartboost.unavailable = failing == AdNetwork.CHARTBOOST;
        AdBuddiz.RewardedVideo.unavailable = failing == AdNetwork.ADBUDDIZ;
        assertTrue(host.tap("watch_video_bttn"));
        assertTrue(host.describe(), coinsReach(coins + 50));
        assertNotEquals(failing, app.rewardedVideoAd.getShownAd().getAdType());
    }
}
