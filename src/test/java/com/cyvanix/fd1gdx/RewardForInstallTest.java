/*
 * Drives three install offers from the UI: the exit promo, the main menu banner and the coins
 * screen's app list. Each checks the reward waiting for SPOT_IT and the store intent, then
 * installs the app while away and waits for the coins.
 */
package com.cyvanix.fd1gdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvovia.advar.core.AnalyticsSink;
import com.alvovia.coins.RewardData;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Rewards for installing a promoted app, through MainActivity's promo managers: a yes or a tap
 * queues the reward and opens the store; the game adds the coins once the package manager
 * (PackageInfoReader) has the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardForInstallTest extends AdAppTest {

    private void assertStoreOpenedFor(String packageName) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void theExitPromosYesQueuesItsRewardAndOpensTheStore() throws Exception {
        startToMainMenu(true);
        // Back on the main menu asks to confirm leaving; the yes leads to the exit promo rather
        // than ending at once.
        host.back();
        waitFor("ConfirmDialog");
        tapTo("confirm_yes_bttn", "PromoDialogScreen");
        assertTrue(host.describe(), host.describe().contains("Get 50 coins! | Install Spot It and get 50 coins."));

        assertTrue(host.tap("promo_yes_bttn"));

        // The waiting reward is keyed by package name and carries its coins and the place that
        // offered it.
        RewardData.RewardAppData waiting = app.coinsStore.getRewardData().getWaiting().get(SPOT_IT);
        assertEquals(50, waiting.getReward());
        assertEquals("eg_td", waiting.getWhere());
        assertStoreOpenedFor(SPOT_IT);
        // and the game ends, as the user asked
        assertTrue(app.isFinishing());
    }

    @Test
    public void aBannersRewardComesOnceTheAppIsInstalled() throws Exception {
        startToMainMenu(true);
        int coins = coins();
        List<String> stats = new ArrayList<String>();
        // Records each stat as "event ACTION" or "failure ACTION", so stats.get(0) shows whether
        // the start of the wait was logged as an event.
        app.coinsStore.setStatListener(new AnalyticsSink() {
            @Override
            public void logEvent(String feature, String action, String value) {
                stats.add("event " + action);
            }

            @Override
            public void logFailure(String feature, String action, String value) {
                stats.add("failure " + action);
            }
        });
        // Taps the banner on every frame for up to 300 frames, since it may not be shown yet; the
        // && stops only once a tap landed and a reward is waiting.
        assertTrue(host.framesUntil(() ->
                host.tap("promo_banner") && !app.coinsStore.getRewardData().getWaiting().isEmpty(), 300));
        assertEquals("the wait is an event", "event " + SPOT_IT, stats.get(0));
        assertEquals(30, app.coinsStore.getRewardData().getWaiting().get(SPOT_IT).getReward());
        assertStoreOpenedFor(SPOT_IT);

        // back from the store without the app: nothing yet
        host.away(() -> { });
        // Coming back without the app adds nothing, and the reward stays waiting.
        assertEquals(coins, coins());

        host.away(() -> host.install(SPOT_IT, "Spot It"));
        // With c coins before, the install brings c + 30 within 60 frames.
        assertTrue(host.framesUntil(() -> coins() == coins + 30, 60));
        assertEquals("You received 30 coins!", ShadowToast.getTextOfLatestToast());
        assertEquals("Spot It", app.coinsStore.getRewardData().getRewarded().get(SPOT_IT).getTitle());
        // and the banner promotes it no more
        assertNotEquals("b_spot", app.adManager.selectAd(PlacementId.GAME_DEFAULT_BANNER, null, ResizeMode.SKIP,
                false, 1f, 1f, null, null).getId());

        // given once
        host.away(() -> { });
        // A second return with the app already installed leaves c + 30, so the reward is paid only
        // once.
        assertEquals(coins + 30, coins());
    }
    @Test
    public void anAppForCoinsOpensItsStorePageAndItsInstallPaysTheReward() throws Exception {
        startToMainMenu(true);
        int coins = coins();
        tapTo("power_bttn", "PromoGamesScreen");
        assertTrue(host.tap("promo_item"));
        assertStoreOpenedFor(SPOT_IT);

        host.away(() -> host.install(SPOT_IT, "Spot It"));
        // The app list pays 50 for the same package that the banner paid 30 for.
        assertTrue(host.framesUntil(() -> coins() == coins + 50, 60));
    }
}
